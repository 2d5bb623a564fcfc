/*
 * A ProgressDialog preset with the app's loading message; callers still show and dismiss it
 * themselves.
 */
package com.velnelia.app.nhknewsreader2.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.velnelia.app.nhknewsreader2.R;

/**
 * The progress dialog shown while a task loads.
 */
public class AppProgressDialog extends ProgressDialog {
    public AppProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
    }
}
