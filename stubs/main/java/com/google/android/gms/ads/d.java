// Stand-in for the Google Mobile Ads SDK's ad size (obfuscated name d): a size in dp, read back
// in px for a screen. A width of FULL_WIDTH means the screen's width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class d {
    public static final int FULL_WIDTH = -1;

    private final int widthDp;
    private final int heightDp;

    public d(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Height in px. */
    public int a(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    /** Width in px. */
    public int b(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return widthDp == FULL_WIDTH ? metrics.widthPixels : Math.round(widthDp * metrics.density);
    }
}
