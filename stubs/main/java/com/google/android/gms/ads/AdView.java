// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads.AdView).
// Layouts inflate it; it never loads an ad, so its listener is never called and it keeps the
// visibility the layout gives it. With no ad it takes no space unless the layout fixes its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Does nothing here; the real AdView requests an ad, shows it and reports to the AdListener.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
