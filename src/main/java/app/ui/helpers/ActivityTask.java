/*
 * Runnable that dispatches on a mode number to small activity actions: toasts, screen changes,
 * hiding overlays, restoring focus, and two background jobs. Modes 8 and 19 do network work and
 * must run off the UI thread; mode 15 starts mode 8 on a new Thread. Both report back by posting
 * another ActivityTask or a UiUpdateTask through runOnUiThread. Mode 19 is the sign-in chain: it
 * refreshes the provider host list, tries each host, and posts mode 20, 21 or 22. Mode 3 consumes
 * the typed channel-number buffer, and any unlisted mode, including 22, shows a storage-error
 * toast.
 */
package app.ui.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evision.xtream.EvisionActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import media.PlaybackItem;
import org.json.JSONArray;
import org.json.JSONObject;
import sorting.PriorityComparator;
import tasks.DelayedPost;

public final class ActivityTask implements Runnable {
    public final EvisionActivity activity;

    public final int mode;

    public ActivityTask(EvisionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Locals shared by individual modes: index stays -1 unless mode 3 parses a number, and the
        // text is the fallback mode 8 reports when the expiry date is missing.
        int index = -1;
        String expirationText = "Not available";
        switch (mode) {
            case 0: {
                activity.finish();
                break;
            }

            case 1: {
                activity.showToast("Unable to load categories");
                activity.showSettings();
                break;
            }
            case 2: {
                activity.showToast("Unable to load series details");
                break;
            }
            case 3: {
                // The buffer is read and cleared first so the next typed digit starts a fresh
                // number; the on-screen number fades over 160 ms and mode 10 hides it when the
                // fade ends.
                String rawNumber = activity.digitBuffer;
                activity.digitBuffer = "";
                if (activity.channelNumberView != null && activity.channelNumberView.getVisibility() == View.VISIBLE) {
                    activity.channelNumberView.animate().alpha(0f).setDuration(160)
                            .withEndAction(new ActivityTask(activity, 10)).start();
                }

                try {
                    // Typed numbers are 1-based: entering 5 selects liveChannels index 4. An empty
                    // or non-numeric buffer leaves index at -1, which falls through to the
                    // not-in-category toast.
                    index = Integer.parseInt(rawNumber) - 1;
                } catch (Exception ignored) {
                }

                if (index >= 0 && index < activity.liveChannels.size()) {
                    CategoryItem channel = (CategoryItem) activity.liveChannels.get(index);
                    // On the live list screen switchChannel does the whole change. Elsewhere the
                    // channel is remembered in the session preferences and, if a player exists,
                    // played directly from a .ts URL built from host, account and stream id.
                    if (activity.screen.equals("LIVE_LIST")) {
                        activity.switchChannel(channel);
                    } else {
                        activity.lastLiveChannel = channel.id;
                        activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                                .putString("last_live_channel", activity.lastLiveChannel)
                                .putString("last_live_category", activity.currentCategory).apply();
                        if (activity.player != null) {
                            String videoUrl = activity.host + "/live/" + activity.username + "/"
                                    + activity.password + "/" + channel.id + ".ts";
                            activity.player.setMediaItem(PlaybackItem.fromUri(Uri.parse(videoUrl)));
                            activity.player.prepare();
                            activity.player.play();
                            activity.showLiveBanner(channel);
                        }
                    }
                } else {
                    activity.showToast("Channel " + rawNumber + " is not in this category");
                }
                break;
            }
            case 4: {
                if (activity.playerControls != null)
                    activity.playerControls.setVisibility(View.GONE);
                break;
            }
            case 5: {
                // Once channelPicked is set this does nothing, so the no-signal state only appears
                // for the last channel when no channel has been picked.
                if (!activity.channelPicked && activity.lastChannel != null)
                    activity.showNoSignal(activity.lastChannel);
                break;
            }
            case 6: {
                View banner = activity.signalBanner;
                // The pulse animation and any running banner animation are cancelled before the
                // 280 ms fade so they do not compete over alpha; the banner is handed to a
                // DelayedPost in mode 19 when the fade ends.
                if (activity.pulseAnimator != null) activity.pulseAnimator.cancel();
                if (banner != null && banner.getVisibility() == View.VISIBLE) {
                    banner.animate().cancel();
                    banner.animate().alpha(0f).setDuration(280).withEndAction(new DelayedPost(activity, banner, 19))
                            .start();
                }
                break;
            }
            case 7: {
                if (activity.channelList != null) {
                    // Focuses the first rendered row whose tag string equals lastLiveChannel; a
                    // null tag compares as the text "null", and lastLiveChannel must be non-null
                    // or equals throws.
                    for (int i = 0; i < activity.channelList.getChildCount(); i++) {
                        View row = activity.channelList.getChildAt(i);
                        if (activity.lastLiveChannel.equals(String.valueOf(row.getTag()))) {
                            row.requestFocus();
                            break;
                        }
                    }
                }
                break;
            }
            case 8: {
                try {
                    // The response to the empty action is searched for user_info; without it the
                    // stored username is shown with no status, and expiry keeps the fallback text.
                    JSONObject root = new JSONObject(activity.fetchApi(""));
                    JSONObject account = root.optJSONObject("user_info");
                    String name = account == null ? activity.username
                            : account.optString("username", activity.username);
                    String expires = account == null ? "" : account.optString("exp_date");
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                        // exp_date is read as Unix seconds, hence the multiplication by 1000
                        // (1700000000 becomes 1700000000000 ms), and is formatted as day, full
                        // month name and year in the device locale. An empty or non-numeric value
                        // keeps "Not available".
                        expirationText = formatter.format(new Date(Long.parseLong(expires) * 1000));
                    } catch (Exception ignored) {
                    }
                    String premium = account == null ? "" : account.optString("status");
                    activity.runOnUiThread(new UiUpdateTask(activity, name, expirationText, premium, 2));
                } catch (Exception error) {
                    // Any fetch or parse failure shows the account screen through mode 17 with the
                    // same fallback texts.
                    activity.runOnUiThread(new ActivityTask(activity, 17));
                }
                break;
            }
            case 9: {
                activity.refreshCatalog("LIVE");
                break;
            }
            case 10: {
                if (activity.channelNumberView != null)
                    activity.channelNumberView.setVisibility(View.GONE);
                break;
            }
            case 11: {
                activity.refreshCatalog("MOVIES");
                break;
            }
            case 12: {
                activity.restorePreview();
                break;
            }
            case 13: {
                activity.refreshCatalog("SERIES");
                break;
            }
            case 14: {
                activity.screen = "SIGN_IN";
                activity.showActivation();
                break;
            }
            case 15: {
                // Builds a placeholder screen whose loading text fills the remaining height
                // (height 0, weight 1), then loads the account on a new thread; mode 8 posts the
                // result back.
                LinearLayout root = activity.createRootColumn();
                activity.addVipHeader(root);
                TextView loading = activity.createTextView("Loading account information...", 20, Color.WHITE, true);
                loading.setGravity(Gravity.CENTER);
                root.addView(loading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                activity.setContentView(root);
                new Thread(new ActivityTask(activity, 8)).start();
                break;
            }
            case 16: {
                activity.showSettings();
                break;
            }
            case 17: {
                activity.showAccount(activity.username, "Not available", "");
                break;
            }
            case 18: {
                activity.loginInBackground();
                break;
            }
            case 19: {
                try {
                    // Provider list and signature: primary source, then the alternate one, then the last verified copy.
                    String listUrl = EvisionActivity.providerListUrl;
                    String encodedListUrl = EvisionActivity.providerListBase64Url;
                    String response = "";
                    try {
                        response = EvisionActivity.httpGet(listUrl);
                    } catch (Exception ignored) {
                        response = "";
                    }
                    // An exception and an empty body are treated alike: both move on to the
                    // Base64-encoded fallback for the list, and the signature below follows the
                    // same pattern independently.
                    if (response.isEmpty()) response = EvisionActivity.fetchBase64Content(encodedListUrl);
                    String signatureUrl = EvisionActivity.providerSignatureUrl;
                    String encodedSignatureUrl = EvisionActivity.providerSignatureBase64Url;
                    String signature = "";
                    try {
                        signature = EvisionActivity.httpGet(signatureUrl);
                    } catch (Exception ignored) {
                        signature = "";
                    }
                    if (signature.isEmpty()) signature = EvisionActivity.fetchBase64Content(encodedSignatureUrl);
                    // If the pair does not verify, both list and signature are re-read from the
                    // fallback sources together, so the retried pair comes from the same source.
                    if (!activity.verifySignature(response, signature)) {
                        response = EvisionActivity.fetchBase64Content(encodedListUrl);
                        signature = EvisionActivity.fetchBase64Content(encodedSignatureUrl);
                    }
                    if (!activity.verifySignature(response, signature)) {
                        // The last resort is the pair saved after the last successful
                        // verification; if that also fails, hosts keeps its current value.
                        SharedPreferences cache = activity.getSharedPreferences("remote_dns", Context.MODE_PRIVATE);
                        response = cache.getString("verified_dns", "");
                        signature = cache.getString("verified_dns_signature", "");
                    }
                    if (activity.verifySignature(response, signature)) {
                        JSONObject root = new JSONObject(response);
                        JSONArray providers = root.optJSONArray("providers");
                        if (providers != null) {
                            ArrayList<StreamOption> loaded = new ArrayList<StreamOption>();
                            for (int i = 0; i < providers.length(); i++) {
                                JSONObject entry = providers.optJSONObject(i);
                                // Only active entries with an http or https host are kept.
                                // Trailing slashes are trimmed so later path joins avoid double
                                // slashes. A missing name becomes "Provider" plus the 1-based
                                // position, and a missing priority defaults to 9999.
                                if (entry != null && entry.optBoolean("active", false)) {
                                    String host = entry.optString("host", "").trim().replaceAll("/+$", "");
                                    String title = entry.optString("name", "Provider " + (i + 1));
                                    int priority = entry.optInt("priority", 9999);
                                    if (host.startsWith("http://") || host.startsWith("https://"))
                                        loaded.add(new StreamOption(priority, title, host));
                                }
                            }
                            // The list is ordered by PriorityComparator. It replaces hosts and is
                            // cached only when at least one usable provider remains, so an empty
                            // result never wipes the previous hosts or the cached copy.
                            Collections.sort(loaded, new PriorityComparator(17));
                            if (!loaded.isEmpty()) {
                                activity.hosts = loaded;
                                activity.getSharedPreferences("remote_dns", Context.MODE_PRIVATE).edit()
                                        .putString("verified_dns", response)
                                        .putString("verified_dns_signature", signature)
                                        .apply();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                StringBuilder attempted = new StringBuilder();
                // Each host is tried in order by setting activity.host and calling the API. The
                // first response containing "auth":1 wins: its host is stored as last_host,
                // credentials are saved, and mode 20 opens the home menu. If every host fails,
                // activity.host stays at the last one tried and mode 21 runs.
                for (StreamOption candidate : (ArrayList<StreamOption>) activity.hosts) {
                    if (attempted.length() > 0) attempted.append(", ");
                    attempted.append(candidate.title);
                    try {
                        activity.host = candidate.value;
                        String response = activity.fetchApi("");
                        if (response.contains("\"auth\":1")) {
                            activity.getSharedPreferences("remote_dns", Context.MODE_PRIVATE).edit()
                                    .putString("last_host", activity.host).apply();
                            // A failed credential save queues the mode 22 toast but does not stop
                            // sign-in.
                            if (!AppUtils.saveCredentials(activity.getSharedPreferences("session", Context.MODE_PRIVATE), activity.username,
                                    activity.password))
                                activity.runOnUiThread(new ActivityTask(activity, 22));
                            activity.runOnUiThread(new ActivityTask(activity, 20));
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                activity.runOnUiThread(new ActivityTask(activity, 21));
                break;
            }
            case 20: {
                activity.showHomeMenu();
                break;
            }
            case 21: {
                // The failure handling is skipped when the activity is finishing or destroyed,
                // since a dialog cannot be shown on a finished activity.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                String[] saved = AppUtils.loadCredentials(activity.getSharedPreferences("session", Context.MODE_PRIVATE));
                // With no first saved credential, a toast appears; the preferences are then read a
                // second time, and login is retried only if a credential is now present, otherwise
                // activation opens.
                if (saved[0].isEmpty()) {
                    activity.showToast("Unable to activate. Check login and connection.");
                    if (!AppUtils.loadCredentials(activity.getSharedPreferences("session", Context.MODE_PRIVATE))[0].isEmpty())
                        activity.loginInBackground();
                    else
                        activity.showActivation();
                } else {
                    // With a saved login, a non-cancelable dialog offers retry or closing the app
                    // through ActionClickListener modes 0 and 1, keeping the login instead of
                    // returning to activation.
                    new AlertDialog.Builder(activity).setTitle("Unable to connect")
                            .setMessage("Your saved login is kept. Check your internet connection or subscription, then retry. To replace the login, use Android Settings > Apps > Media Hub > Clear data.")
                            .setPositiveButton("RETRY", new ActionClickListener(activity, 0))
                            .setNegativeButton("CLOSE APP", new ActionClickListener(activity, 1)).setCancelable(false)
                            .show();
                }
                break;
            }
            default: {
                // Reached for mode 22, which mode 19 posts when saving credentials fails, and for
                // any other unlisted mode.
                activity.showToast("Unable to save login. Check device storage.");
                break;
            }
        }
    }
}
