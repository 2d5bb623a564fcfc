/*
 * Loads bitmaps from the app's bundled assets and offers a shortcut for the default news
 * thumbnail, whose path is relative to the assets root.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
    public final static String IMAGE_DIR = "image";
    public final static String IMAGE_DEFAULT_THUMBNAIL = "image/default-thumbnail_ejn.jpg";

    /**
     * Get bitmap from assets image directory
     */
    public static Bitmap getImageBitmap(Context context, String filepath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        // try-with-resources closes the stream. A missing file is logged and gives null, and
        // decodeStream also returns null for data it cannot decode, so callers must handle null.
        try (InputStream stream = assetManager.open(filepath)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap getDefaultThumbnail(Context context) {
        return AssetHelper.getImageBitmap(context, IMAGE_DEFAULT_THUMBNAIL);
    }
}
