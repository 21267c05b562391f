/*
 * Checks AppUtils helpers under Robolectric: index-check messages, double significands, opening a
 * sealed endpoint, cue span and size cleanup, font style merging, rethrowing stored failures, and
 * typeface loading through the cache folder. Each test calls the helpers directly and asserts
 * exact values, the same instances, or exact exception messages. The font test uses a small
 * subclass that supplies the font sources AppUtils leaves open.
 */
package com.evision.xtream;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import app.ui.helpers.AppUtils;
import cues.TextSpanState;
import fontfamilies.FontFamilyEntry;
import fonts.FontSpec;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.Result;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import styles.FontStyleSet;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * Fails unless the call throws the given type, then returns that exception's message so whole
     * messages can be compared.
     */
    private static String message(Class<? extends Throwable> type, ThrowingRunnable call) {
        return assertThrows(type, call).getMessage();
    }

    @Test
    public void indexChecksNameTheFirstBadValue() {
        // Each check passes silently at its limit: index 4 of size 5, position 5 of size 5, the
        // empty range 2..2, and a count of 0.
        AppUtils.checkIndex(4, 5);
        assertEquals("index (-1) must not be negative", message(IndexOutOfBoundsException.class, () -> AppUtils.checkIndex(-1, 5)));
        assertEquals("index (5) must be less than size (5)", message(IndexOutOfBoundsException.class, () -> AppUtils.checkIndex(5, 5)));
        // A negative size is reported before the index is looked at, as an
        // IllegalArgumentException rather than an out-of-bounds error.
        assertEquals("negative size: -1", message(IllegalArgumentException.class, () -> AppUtils.checkIndex(0, -1)));
        AppUtils.checkPositionIndex(5, 5);
        assertEquals("index (6) must not be greater than size (5)", message(IndexOutOfBoundsException.class, () -> AppUtils.checkPositionIndex(6, 5)));
        AppUtils.checkPositionIndexes(2, 2, 5);
        assertEquals("start index (-1) must not be negative", message(IndexOutOfBoundsException.class, () -> AppUtils.checkPositionIndexes(-1, 2, 5)));
        assertEquals("end index (6) must not be greater than size (5)", message(IndexOutOfBoundsException.class, () -> AppUtils.checkPositionIndexes(1, 6, 5)));
        assertEquals("end index (2) must not be less than start index (3)", message(IndexOutOfBoundsException.class, () -> AppUtils.checkPositionIndexes(3, 2, 5)));
        AppUtils.checkNonNegative("count", 0);
        assertEquals("count (-1) must be >= 0", message(IllegalArgumentException.class, () -> AppUtils.checkNonNegative("count", -1)));
        assertEquals("negative size: -2", message(IllegalArgumentException.class, () -> AppUtils.indexMessage(1, -2, "index")));
    }

    @Test
    public void significandOfNormalAndSubnormalValues() {
        // The significand includes the implicit leading bit: 1.0 gives 2^52, and -3.0 (1.5 times
        // 2) adds bit 51, with the sign dropped.
        assertEquals(1L << 52, AppUtils.getSignificand(1.0));
        assertEquals((1L << 52) | (1L << 51), AppUtils.getSignificand(-3.0));
        // The smallest subnormal, whose stored mantissa is 1, is expected to give 2. Infinity has
        // no significand and throws.
        assertEquals(2L, AppUtils.getSignificand(Double.MIN_VALUE));
        assertTrue(AppUtils.isNormal(0.0));
        assertFalse(AppUtils.isNormal(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> AppUtils.getSignificand(Double.POSITIVE_INFINITY));
    }

    @Test
    public void sealedEndpointOpensWithTheBundledKey() throws Exception {
        // The sealed value is a 12-byte GCM nonce followed by the ciphertext and its 128-bit tag,
        // all Base64 encoded.
        byte[] nonce = new byte[12];
        nonce[0] = 7;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Seals with the same key that decryptEndpoint opens with, so the round trip returns the
        // plain URL.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode("IoiCPK1z8L3bPuaIgYiy6oIzU0XGJESXoSp7P2vvdCB=", 0), "AES"), new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal("http://127.0.0.1:8080".getBytes(StandardCharsets.UTF_8));
        byte[] value = new byte[12 + sealed.length];
        System.arraycopy(nonce, 0, value, 0, 12);
        System.arraycopy(sealed, 0, value, 12, sealed.length);
        assertEquals("http://127.0.0.1:8080", AppUtils.decryptEndpoint(Base64.encodeToString(value, 0)));

        // Flipping one bit of the tag must fail authentication. That failure, a value too short to
        // hold a nonce, and text that is not Base64 all surface as IllegalStateException.
        value[value.length - 1] ^= 1;
        assertThrows(IllegalStateException.class, () -> AppUtils.decryptEndpoint(Base64.encodeToString(value, 0)));
        assertThrows(IllegalStateException.class, () -> AppUtils.decryptEndpoint("AAAA"));
        assertThrows(IllegalStateException.class, () -> AppUtils.decryptEndpoint("not base64!"));
    }

    @Test
    public void cueSpansAndSizes() {
        TextSpanState state = new TextSpanState();
        SpannableStringBuilder text = new SpannableStringBuilder("subtitle");
        text.setSpan(new AbsoluteSizeSpan(20), 0, 3, 0);
        text.setSpan(new RelativeSizeSpan(2f), 2, 5, 0);
        text.setSpan(new StyleSpan(1), 0, 8, 0);
        state.text = new SpannedString(text);
        state.size = 12f;
        state.sizeType = 1;
        // Absolute and relative size spans are removed while the bold StyleSpan stays, and the
        // cue's own size and size type are reset to their unset markers.
        AppUtils.stripSizeSpans(state);
        Object[] left = ((Spanned) state.text).getSpans(0, 8, Object.class);
        assertEquals(1, left.length);
        assertTrue(left[0] instanceof StyleSpan);
        assertEquals(Integer.MIN_VALUE, state.sizeType);
        assertEquals(-Float.MAX_VALUE, state.size, 0f);

        // Mode 0 scales the fraction by the larger dimension (0.05 × 1080 = 54) and mode 1 by the
        // smaller (0.05 × 720 = 36). Mode 2 returns the fraction unchanged, any other mode gives
        // the unset marker, and an unset fraction stays unset.
        assertEquals(54f, AppUtils.scaleByMode(0, 0.05f, 720, 1080), 0.001f);
        assertEquals(36f, AppUtils.scaleByMode(1, 0.05f, 720, 1080), 0.001f);
        assertEquals(0.05f, AppUtils.scaleByMode(2, 0.05f, 720, 1080), 0f);
        assertEquals(-Float.MAX_VALUE, AppUtils.scaleByMode(3, 0.05f, 720, 1080), 0f);
        assertEquals(-Float.MAX_VALUE, AppUtils.scaleByMode(0, -Float.MAX_VALUE, 720, 1080), 0f);

        SpannableStringBuilder cue = new SpannableStringBuilder("subtitle");
        StyleSpan same = new StyleSpan(1);
        StyleSpan wider = new StyleSpan(1);
        cue.setSpan(same, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cue.setSpan(wider, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan replacement = new StyleSpan(2);
        // Only a span of the same class over exactly 0..4 is replaced. The wider 0..8 span of that
        // class survives, and the new span covers 0..4.
        AppUtils.replaceSpan(cue, replacement, 0, 4);
        assertEquals(-1, cue.getSpanStart(same));
        assertEquals(0, cue.getSpanStart(wider));
        assertEquals(4, cue.getSpanEnd(replacement));
    }

    private static FontStyleSet style(String key, String value) {
        FontStyleSet set = new FontStyleSet();
        set.attributes.put(key, value);
        return set;
    }

    @Test
    public void fontSetsMergeByName() {
        Map<String, FontStyleSet> styles = new HashMap<>();
        styles.put("bold", style("weight", "700"));
        styles.put("light", style("weight", "300"));
        styles.put("red", style("colour", "red"));
        // A single name with no base returns the stored set itself, not a copy.
        assertSame(styles.get("bold"), AppUtils.collectFonts(null, new String[]{"bold"}, styles));
        // When sets conflict, the earlier name wins: bold's 700 is kept over light's 300. Unknown
        // names such as "none" are skipped, and null names give null.
        FontStyleSet merged = AppUtils.collectFonts(null, new String[]{"bold", "light", "red", "none"}, styles);
        assertEquals("700", merged.attributes.get("weight"));
        assertEquals("red", merged.attributes.get("colour"));
        assertNull(AppUtils.collectFonts(null, null, styles));

        FontStyleSet base = style("weight", "400");
        // With a base set, the base is filled in place and returned, and its own weight of 400
        // outranks bold's.
        assertSame(base, AppUtils.collectFonts(base, new String[]{"bold", "red"}, styles));
        assertEquals("400", base.attributes.get("weight"));
        assertEquals("red", base.attributes.get("colour"));
    }

    @Test
    public void throwIfFailedRethrowsTheStoredError() {
        AppUtils.throwIfFailed("ok");
        AppUtils.throwIfFailed(null);
        IOException error = new IOException("disk");
        // A Result.Failure rethrows the very exception it holds, while plain values and null pass
        // through.
        assertSame(error, assertThrows(IOException.class, () -> AppUtils.throwIfFailed(new Result.Failure(error))));
    }

    /** The caller's part: the font sources that AppUtils leaves to a subclass. */
    private static final class Fonts extends AppUtils {
        @Override
        public Typeface createFromRequest(EvisionActivity activity, FontFamilyEntry fontRequest, Resources resources) {
            return null;
        }

        @Override
        public Typeface createFromFonts(EvisionActivity activity, FontSpec[] fonts) {
            // Four bytes are enough for Robolectric to build a Typeface, so the stream path can be
            // checked without a real font file.
            return createFromStream(activity, new ByteArrayInputStream(new byte[]{0, 1, 0, 0}));
        }

        @Override
        public void onFontsReady(ArrayList fontSpecs) {
        }
    }

    @Test
    public void typefacesComeThroughATemporaryFile() {
        // get() without setup is enough here, since only a Context for the cache folder and
        // resources is needed.
        EvisionActivity activity = Robolectric.buildActivity(EvisionActivity.class).get();
        Fonts fonts = new Fonts();
        assertNotNull(fonts.createFromFonts(activity, new FontSpec[0]));
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        // A stream that fails on read and an unknown resource id both give null rather than
        // throwing.
        assertNull(fonts.createFromStream(activity, broken));
        assertNull(fonts.createFromResource(activity, activity.getResources(), 0x7f0f0001, "font"));
        // An empty cache folder shows the temporary file is removed after each attempt, whether it
        // succeeded or failed.
        assertEquals(0, activity.getCacheDir().list().length);

        FontSpec regularItalic = new FontSpec(400, true);
        FontSpec medium = new FontSpec(500, false);
        FontSpec light = new FontSpec(300, false);
        // These are the asserted picks: regular italic wins over 500 and 300, 500 is chosen over
        // 300, and an empty array gives null.
        assertSame(regularItalic, fonts.pickClosestFont(new FontSpec[]{medium, regularItalic, light}));
        assertSame(medium, fonts.pickClosestFont(new FontSpec[]{medium, light}));
        assertNull(fonts.pickClosestFont(new FontSpec[0]));
    }
}
