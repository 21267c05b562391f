/*
 * Covers getting a session: the sign-in form with empty, wrong and space-padded input, start-up
 * with saved credentials and the dialogs when they fail, and whether a signed provider list is
 * accepted. Saved state lives in the session and remote_dns preferences, which later steps inspect
 * or clear. The static EvisionActivity fields set in the last test redirect where the provider
 * list and its signature are fetched.
 */
package com.evision.xtream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.ui.helpers.AppUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppHarness {
    private EvisionActivity openForm() {
        EvisionActivity activity = Robolectric.buildActivity(EvisionActivity.class).setup().get();
        awaitText(activity, "SIGN IN");
        return activity;
    }

    @Test
    public void signsInFromTheForm() {
        EvisionActivity activity = openForm();
        click(activity, "SIGN IN");
        // Empty fields are refused with a toast.
        assertEquals("Enter username and password", toast());

        type(activity, "Username", server.username());
        type(activity, "Password", "wrong");
        click(activity, "SIGN IN");
        // A wrong password gives the failure toast and leaves the form on screen.
        await(() -> "Unable to activate. Check login and connection.".equals(toast()));
        awaitText(activity, "SIGN IN");

        // The username is padded with spaces, yet the saved credentials must hold the bare name.
        // The Done action on the password field then signs in like the button.
        type(activity, "Username", " " + server.username() + " ");
        EditText password = (EditText) find(root(activity), "Password");
        password.setText(server.password());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitText(activity, "LIVE TV");
        SharedPreferences session = activity.getSharedPreferences("session", 0);
        assertArrayEquals(new String[]{server.username(), server.password()}, AppUtils.loadCredentials(session));
        // The stored preferences must not contain the password as plain text, while
        // loadCredentials still returns it.
        assertFalse(session.getAll().toString().contains(server.password()));
        // The first provider by priority does not answer, so the second one is kept.
        assertEquals(server.base(), activity.getSharedPreferences("remote_dns", 0).getString("last_host", ""));
    }

    @Test
    public void startsWithSavedLoginAndOffersRetryWhenItFails() {
        EvisionActivity activity = signedIn();
        assertNull(find(root(activity), "SIGN IN"));

        // A start with a changed password shows Unable to connect. Its positive button leads to
        // another dialog, whose negative button must finish the activity.
        activity = startWithLogin(server.username(), "changed").get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect", shadowOf(failed).getTitle().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void providerListIsUsedOnlyWhenItsSignatureHolds() {
        // defaultHost is emptied so that sign-in depends on the provider list.
        EvisionActivity.defaultHost = "";
        String base = server.base();
        // The list's first source is gone: its Base64 copy is read instead.
        EvisionActivity.providerListUrl = base + "/gone";
        EvisionActivity activity = openForm();
        type(activity, "Username", server.username());
        type(activity, "Password", server.password());
        click(activity, "SIGN IN");
        awaitText(activity, "LIVE TV");
        SharedPreferences dns = activity.getSharedPreferences("remote_dns", 0);
        // After a verified list has been read, its contents are stored under verified_dns.
        assertFalse(dns.getString("verified_dns", "").isEmpty());

        // A signature that does not match: the cached verified list still gives the hosts.
        EvisionActivity.providerSignatureUrl = base + "/dns.b64";
        EvisionActivity.providerSignatureBase64Url = base + "/dns.b64";
        // last_host is removed so that the host must come from the cached verified list.
        dns.edit().remove("last_host").commit();
        activity = startWithLogin(server.username(), server.password()).get();
        awaitText(activity, "LIVE TV");

        // Without the cache nothing verifies and no host is known.
        dns.edit().clear().commit();
        // The session is cleared too, so the form appears instead of a saved login.
        activity.getSharedPreferences("session", 0).edit().clear().commit();
        activity = openForm();
        type(activity, "Username", server.username());
        type(activity, "Password", server.password());
        click(activity, "SIGN IN");
        await(() -> "Unable to activate. Check login and connection.".equals(toast()));
    }
}
