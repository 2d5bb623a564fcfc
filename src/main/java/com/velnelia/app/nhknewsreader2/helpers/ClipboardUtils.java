/*
 * Puts a labelled plain-text value on the given clipboard as its primary clip, replacing the
 * current one.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;

public class ClipboardUtils {
    public static void copy(ClipboardManager clipboardManager, String label, String value){
        ClipData clip = ClipData.newPlainText(label, value);
        clipboardManager.setPrimaryClip(clip);
    }

}
