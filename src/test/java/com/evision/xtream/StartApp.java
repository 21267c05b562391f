package com.evision.xtream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, not a test: runs Media Hub under Robolectric against the stand-in server and signs in through the form. */
public class StartApp extends AppHarness {
    @Test
    public void start() {
        EvisionActivity activity = Robolectric.buildActivity(EvisionActivity.class).setup().get();
        awaitText(activity, "SIGN IN");
        System.out.println("Sign-in screen: " + texts(root(activity)));
        type(activity, "Username", server.username());
        type(activity, "Password", server.password());
        click(activity, "SIGN IN");
        awaitText(activity, "LIVE TV");
        System.out.println("Home menu: " + texts(root(activity)));
    }
}
