package com.evision.xtream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.helpers.AppUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.ProviderServer;

/** What the host does around the activity: the stand-in server, the looper, and finding views by their text. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ProviderServer server;

    /** Starts the stand-in server on a free port and points the activity's endpoint fields at it. */
    @Before
    public void startServer() throws Exception {
        server = new ProviderServer(0);
        String base = server.base();
        EvisionActivity.defaultHost = base;
        EvisionActivity.providerListUrl = base + "/dns";
        EvisionActivity.providerListBase64Url = base + "/dns.b64";
        EvisionActivity.providerSignatureUrl = base + "/dns.sig";
        EvisionActivity.providerSignatureBase64Url = base + "/dns.sig.b64";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the activity with this login saved, as after an earlier sign-in. */
    static ActivityController<EvisionActivity> startWithLogin(String username, String password) {
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("session", 0);
        AppUtils.saveCredentials(session, username, password);
        return Robolectric.buildActivity(EvisionActivity.class).setup();
    }

    /** Starts the activity with the account's login saved and waits for the home menu. */
    EvisionActivity signedIn() {
        EvisionActivity activity = startWithLogin(server.username(), server.password()).get();
        awaitText(activity, "LIVE TV");
        return activity;
    }

    static void press(EvisionActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitText(EvisionActivity activity, String text) {
        try {
            await(() -> find(root(activity), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + " in " + texts(root(activity)));
        }
    }

    /** The showing dialog's views, else the activity's. */
    static View root(EvisionActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** The first shown TextView whose text, or hint when empty, is the given text. */
    static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && label((TextView) view).equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view that handles clicks for the shown text: the text itself or the row holding it. */
    static void click(EvisionActivity activity, String text) {
        View view = find(root(activity), text);
        if (view == null) throw new AssertionError("not shown: " + text + " in " + texts(root(activity)));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static void longClick(EvisionActivity activity, String text) {
        View view = find(root(activity), text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
    }

    static void type(EvisionActivity activity, String hint, String text) {
        ((EditText) find(root(activity), hint)).setText(text);
    }

    /** The shown texts, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) texts.add(label((TextView) view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String label(TextView view) {
        return view.getText().length() == 0 && view.getHint() != null ? view.getHint().toString() : view.getText().toString();
    }
}
