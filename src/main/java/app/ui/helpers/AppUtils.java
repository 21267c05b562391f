/*
 * Static helpers of several kinds live here: index checks with readable messages, a significand
 * extractor for doubles, span and font-size clean-up for cue text, font-set merging, and AES-GCM
 * sealing of login details. Credentials follow one path: loadCredentials reads the sealed
 * preference, re-seals any plain "u"/"p" entries through saveCredentials, and both use the AES key
 * that getOrCreateKey keeps in the Android keystore. Both credential methods are synchronized on
 * the class, so a load that re-seals and a save cannot interleave. The instance methods build a
 * Typeface from a stream or resource by way of a temporary file, and subclasses supply the other
 * font sources.
 */
package app.ui.helpers;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;

import com.evision.xtream.EvisionActivity;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Result;

import org.json.JSONArray;

public abstract class AppUtils {
    public AppUtils() {
    }

    /**
     * getSpans returns every overlapping span of the same class, so the bounds and flag checks
     * narrow removal to spans covering exactly start..end with SPAN_EXCLUSIVE_EXCLUSIVE;
     * same-class spans with other bounds or flags stay alongside the new one.
     */
    public static void replaceSpan(SpannableStringBuilder spannable, Object span, int start, int end) {
        for (Object existing : spannable.getSpans(start, end, span.getClass())) {
            if (spannable.getSpanStart(existing) == start && spannable.getSpanEnd(existing) == end) {
                if (spannable.getSpanFlags(existing) == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) spannable.removeSpan(existing);
            }
        }
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Valid when 0 <= start <= end <= size. The message names the first bad value: start=-1 gives
     * "start index (-1) must not be negative", while start=3, end=2, size=5 passes both range
     * tests and reports that end must not be less than start.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) throw new IndexOutOfBoundsException((start < 0 || start > size) ? indexMessage(start, size, "start index") : (end < 0 || end > size) ? indexMessage(end, size, "end index") : Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start));
    }
    /**
     * Math.getExponent returns -1023 for zero and subnormals, so those keep only the masked low
     * bits shifted left once; normal values get the extra bit from the second constant added
     * instead.
     */
    public static long getSignificand(double d) {
        if (!isNormal(d)) throw new IllegalArgumentException("not a normal value");
        int exponent = Math.getExponent(d);
        long bits = Double.doubleToRawLongBits(d) & 4503599627370495L;
        return exponent == Double.MIN_EXPONENT - 1 ? bits << 1 : bits | 4503599627370496L;
    }
    /**
     * Math.getExponent returns 1024 only for NaN and infinity, so only those fail; zero and
     * subnormals count as normal here.
     */
    public static boolean isNormal(double d) {
        return Math.getExponent(d) <= Double.MAX_EXPONENT;
    }
    /**
     * The Base64 input must hold a 12-byte GCM nonce followed by ciphertext and its 128-bit tag,
     * and it is opened with a key decoded from a bundled constant. Bad Base64, input shorter than
     * the nonce or a failed tag check all surface as IllegalStateException.
     */
    public static String decryptEndpoint(String sealedEndpoint) {
        try {
            byte[] sealed = Base64.decode(sealedEndpoint, Base64.DEFAULT);
            byte[] key = Base64.decode("IosYLU5i5S9hUyiJpOtk6gJcF8MNVNMPfBo7N9ibxQQ=", Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The nonce is read in place from the first 12 bytes, and doFinal decrypts everything
            // after them.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid bundled endpoint", e);
        }
    }
    /**
     * Returns {user, pass}, or {"", ""} when nothing is stored or any step fails, including a
     * missing key, a value without a colon or a tag mismatch.
     */
    public static synchronized String[] loadCredentials(SharedPreferences preferences) {
        try {
            String sealed = preferences.getString("sealed_login_v1", "");
            // Plain entries are re-sealed before being returned; if that save fails, empty strings
            // come back even though "u" and "p" are still present.
            if (sealed.isEmpty()) {
                String user = preferences.getString("u", "");
                String pass = preferences.getString("p", "");
                if (!user.isEmpty() && saveCredentials(preferences, user, pass)) return new String[]{user, pass};
                return new String[]{"", ""};
            }
            // The stored form is Base64(IV) + ":" + Base64(ciphertext), as written by
            // saveCredentials; a limit of 2 keeps any further colons in the second part.
            String[] parts = sealed.split(":", 2);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Passing false means loading never creates a key; when none exists the null key makes
            // init throw, and the catch returns empty strings.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(false), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.DEFAULT)));
            JSONArray values = new JSONArray(new String(cipher.doFinal(Base64.decode(parts[1], Base64.DEFAULT)), StandardCharsets.UTF_8));
            return new String[]{values.getString(0), values.getString(1)};
        } catch (Exception ignored) {
            return new String[]{"", ""};
        }
    }
    /**
     * ENCRYPT_MODE with no IV supplied lets the keystore cipher pick a fresh IV, read
     * back through getIV. Wrapping user and pass in a JSON array keeps separators inside either
     * value intact.
     */
    public static synchronized boolean saveCredentials(SharedPreferences preferences, String user, String pass) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(true));
            byte[] ciphertext = cipher.doFinal(new JSONArray().put(user).put(pass).toString().getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps line breaks out of both parts. The sealed value is
            // written and the plain "u"/"p" keys are removed in one synchronous commit, whose
            // result is returned.
            return preferences.edit().putString("sealed_login_v1", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(ciphertext, Base64.NO_WRAP)).remove("u").remove("p").commit();
        } catch (Exception ignored) {
            return false;
        }
    }
    /**
     * Returns null when the alias is absent and createIfMissing is false. Otherwise it generates a
     * 256-bit AES/GCM/NoPadding key whose purposes allow both encryption and decryption.
     */
    public static SecretKey getOrCreateKey(boolean createIfMissing) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded before keys can be read; it takes no stream or
        // password.
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey("evision-login-v1", null);
        if (key != null || !createIfMissing) return key;
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("evision-login-v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return generator.generateKey();
    }
    /**
     * Resets the size fields to sentinels, and -Float.MAX_VALUE is the same "no
     * size" value that scaleByMode passes through. It then removes every absolute and relative
     * size span.
     */
    public static void stripSizeSpans(cues.TextSpanState fitState) {
        fitState.sizeType = Integer.MIN_VALUE;
        fitState.size = -Float.MAX_VALUE;
        if (!(fitState.text instanceof Spanned)) return;
        // Text that is Spanned but not Spannable is replaced by a SpannableString copy so its
        // spans can be removed; plain text has no spans and returns earlier.
        if (!(fitState.text instanceof Spannable)) fitState.text = SpannableString.valueOf(fitState.text);
        Spannable spannable = (Spannable) fitState.text;
        int length = spannable.length();
        for (Object span : spannable.getSpans(0, length, Object.class)) {
            if (span instanceof AbsoluteSizeSpan || span instanceof RelativeSizeSpan) spannable.removeSpan(span);
        }
    }
    /**
     * With no base set, an array of one returns the map's own entry rather than a copy, an array
     * of several merges into a new set, and a null or empty array returns null. With a base set,
     * every named entry is merged into it in place and that set is returned.
     */
    public static styles.FontStyleSet collectFonts(styles.FontStyleSet base, String[] names, Map<String, styles.FontStyleSet> map) {
        if (base == null) {
            if (names == null) return null;
            if (names.length == 1) return map.get(names[0]);
            if (names.length > 0) {
                styles.FontStyleSet merged = new styles.FontStyleSet();
                for (String name : names) merged.merge(map.get(name));
                return merged;
            }
        } else if (names == null || names.length != 1) { if (names != null && names.length > 0) { for (String name : names) base.merge(map.get(name)); } } else {
            base.merge(map.get(names[0]));
            return base;
        }
        return base;
    }
    /**
     * Mode 0 scales by viewHeight and mode 1 by rawHeight; mode 2 returns size unchanged, and any
     * other mode gives the sentinel. For example, mode 0 with size 0.05 and viewHeight 1080 gives
     * 54.0.
     */
    public static float scaleByMode(int scaleMode, float size, int rawHeight, int viewHeight) {
        if (size == -Float.MAX_VALUE) return -Float.MAX_VALUE;
        float factor;
        if (scaleMode != 0) {
            if (scaleMode != 1) {
                if (scaleMode != 2) return -Float.MAX_VALUE;
                return size;
            }
            factor = rawHeight;
        } else {
            factor = viewHeight;
        }
        return size * factor;
    }
    /**
     * Only a failed Kotlin Result throws, and its stored exception is thrown unchanged through
     * rethrow even when it is a checked exception. Any other value, null included, returns
     * normally.
     */
    public static final void throwIfFailed(Object result) {
        if (result instanceof Result.Failure) throw rethrow(((Result.Failure) result).exception);
    }
    /**
     * Typeface.createFromFile needs a path, so the stream is copied to a temporary file first.
     * Null means no temp file, a failed copy or a RuntimeException from loading.
     */
    public Typeface createFromStream(EvisionActivity activity, InputStream inputStream) {
        File file = common.Helpers.tempFile(activity);
        if (file == null) return null;
        try {
            if (!common.Helpers.copyStreamToFile(file, inputStream)) return null;
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            // Runs on every exit after the file exists, including a failed copy, so no temporary
            // file is left behind.
            file.delete();
        }
    }
    public abstract Typeface createFromRequest(EvisionActivity activity, fontfamilies.FontFamilyEntry fontRequest, Resources resources);
    public abstract Typeface createFromFonts(EvisionActivity activity, fonts.FontSpec[] fonts);
    public abstract void onFontsReady(ArrayList fontSpecs);

    /**
     * The score is 2 * |weight - 400| plus 1 for italic, and the lowest wins, with ties going to
     * the earliest font. Weight 400 italic scores 1 and beats weight 500 upright at 200; the
     * italic point only decides between equal weight distances. An empty array yields null.
     */
    public fonts.FontSpec pickClosestFont(fonts.FontSpec[] fonts) {
        fonts.FontSpec closestFont = null;
        int closestScore = Integer.MAX_VALUE;
        for (fonts.FontSpec font : fonts) {
            int score = 2 * Math.abs(font.weight - 400) + (font.italic ? 1 : 0);
            if (closestFont == null || closestScore > score) {
                closestFont = font;
                closestScore = score;
            }
        }
        return closestFont;
    }

    /**
     * Works like createFromStream but copies the resource with the given id into the temp file, deleting
     * it on every exit.
     */
    public Typeface createFromResource(EvisionActivity activity, Resources resources, int id, String str) {
        File file = common.Helpers.tempFile(activity);
        if (file == null) return null;
        try {
            if (!common.Helpers.copyResourceToFile(file, resources, id)) return null;
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            file.delete();
        }
    }
    /**
     * A negative index is reported before the size is checked. A negative size with a non-negative
     * index throws IllegalArgumentException instead of returning text. For example, (7, 5,
     * "index") gives "index (7) must not be greater than size (5)".
     */
    public static String indexMessage(int index, int size, String desc) {
        if (index < 0) return Strings.lenientFormat("%s (%s) must not be negative", desc, index);
        if (size < 0) throw new IllegalArgumentException("negative size: " + size);
        return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
    }
    /**
     * The upper bound is exclusive, unlike checkPositionIndex, so size 0 rejects every index. A
     * negative size is reported as IllegalArgumentException only when the index itself is
     * non-negative.
     */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            if (index >= 0 && size < 0) throw new IllegalArgumentException("negative size: " + size);
            throw new IndexOutOfBoundsException((index < 0) ? Strings.lenientFormat("%s (%s) must not be negative", "index", index) : Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size));
        }
    }
    /**
     * Zero passes; the message shows the name and the rejected value.
     */
    public static void checkNonNegative(String name, long value) {
        if (value < 0) throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
    }
    /**
     * Accepts index == size, a position after the last element, which checkIndex would reject.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) throw new IndexOutOfBoundsException(indexMessage(index, size, "index"));
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
