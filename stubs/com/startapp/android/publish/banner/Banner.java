package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the second ad SDK (not rebuilt): a banner that stays empty.
 */
public class Banner extends View {
    /**
     * Never loads or shows an ad, unlike the SDK's banner.
     */
    public Banner(Context context) {
        super(context);
    }
}
