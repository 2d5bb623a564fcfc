/*
 * Copies a URL's bytes into a local file, either on the calling thread or on a new thread that
 * runs the same method synchronously. Errors are logged, not thrown, so a caller can only tell
 * whether the download worked by checking the file.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.content.Context;

import com.velnelia.app.nhknewsreader2.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadHelper {
    /**
     * Fetches url into the file path, making its folder; on a new thread when isAsync. A failure
     * is only logged.
     */
    public static void download(final Context context, final String url, final String path, boolean isAsync) {
        if (isAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Calls itself again with isAsync false, so the copy below runs on the new
                    // thread.
                    download(context, url, path, false);
                }
            }).start();
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        // FileOutputStream creates or truncates the file before any byte arrives, so a failure
        // midway leaves a partial file; both streams close automatically.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.error(e.getMessage(), e);
        }
    }
}
