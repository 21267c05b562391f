/*
 * A click handler with three roles chosen by mode: toggling a channel's favourite status from a
 * dialog, opening a channel's stream from a list row, and reading the login fields to start
 * sign-in. The types of target and payload depend on the mode, so a listener built with the wrong
 * pair fails on its casts.
 */
package app.ui.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evision.xtream.EvisionActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class ChannelClickListener implements View.OnClickListener {
    public final EvisionActivity activity;
    public final KeyEvent.Callback target;
    public final Object payload;
    public final int mode;

    public ChannelClickListener(EvisionActivity activity, KeyEvent.Callback target, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((Dialog) target).dismiss();
                CategoryItem channel = (CategoryItem) payload;
                boolean channelFavourite = activity.isChannelFavourite(channel.id);
                HashSet<String> entries = activity.favouriteChannelEntries();
                // Stored entries are id, name and icon joined by tabs. Matching on id plus a tab
                // removes every entry for this channel but not ids that only share a prefix, so id
                // "12" leaves "123\t..." alone. The loop walks a copy so the set can be changed
                // safely.
                String prefix = channel.id + "\t";
                for (String entry : new HashSet<>(entries)) {
                    if (entry.startsWith(prefix)) entries.remove(entry);
                }
                // Old entries are removed first in both cases, so adding leaves exactly one fresh
                // entry and removing leaves none.
                if (!channelFavourite)
                    entries.add(channel.id + "\t" + channel.name + "\t" + channel.icon);
                activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putStringSet("channels", entries).apply();
                ArrayList<CategoryItem> favouriteChannels = activity.loadFavouriteChannels();
                if (!channelFavourite) {
                    // When adding, older list entries with the same id are removed walking
                    // backwards, so a removal never shifts indexes still to be visited; the
                    // channel is then appended last in the saved order.
                    for (int i = favouriteChannels.size() - 1; i >= 0; --i) {
                        if (favouriteChannels.get(i).id.equals(channel.id))
                            favouriteChannels.remove(i);
                    }
                    favouriteChannels.add(channel);
                }
                activity.saveChannelOrder(favouriteChannels);
                activity.showToast(channelFavourite ? "Removed from favourites" : "Added to favourites");
                // Reloads favourites after the change when that view is showing; otherwise it
                // shows the full live list.
                activity.showCatalog(activity.liveFavouritesSelected ? activity.loadFavouriteChannels() : activity.liveChannels);
                return;
            case 1:
                // The row is marked as the selected panel and focused before its stream is opened.
                GradientDrawable panelBackground = activity.createPanelBackground(true);
                LinearLayout linearLayout = (LinearLayout) target;
                linearLayout.setBackground(panelBackground);
                linearLayout.requestFocus();
                activity.openStream((CategoryItem) payload, false);
                return;
            default:
                // The username is trimmed but the password is used as typed. Both are stored on
                // the activity before the check, and login starts only when neither is empty.
                activity.username = ((EditText) target).getText().toString().trim();
                activity.password = ((EditText) payload).getText().toString();
                if (activity.username.isEmpty() || activity.password.isEmpty())
                    activity.showToast("Enter username and password");
                else activity.loginInBackground();
        }
    }
}
