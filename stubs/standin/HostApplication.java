/*
 * The host's application under Robolectric: installs the keystore stand-in, which a device has
 * built in, before the activity starts.
 */
package standin;

import android.app.Application;

import java.security.Security;

public final class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }
}
