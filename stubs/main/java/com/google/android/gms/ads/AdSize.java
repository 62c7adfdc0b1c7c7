// Stand-in for the Google Mobile Ads SDK's ad size (com.google.android.gms.ads.AdSize): a size in
// dp, read back in px for a screen. A width of FULL_WIDTH means the screen's width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int widthDp;
    private final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return widthDp == FULL_WIDTH ? metrics.widthPixels : Math.round(widthDp * metrics.density);
    }
}
