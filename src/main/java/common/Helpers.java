/*
 * File helpers for AppUtils: a temporary file in the cache folder, copies into it from a
 * stream or a raw resource (false on any failure).
 */
package common;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Helpers {
    public static File tempFile(Context context) {
        try {
            return File.createTempFile("font", ".tmp", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            ByteStreams.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        try {
            return copyStreamToFile(file, resources.openRawResource(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
