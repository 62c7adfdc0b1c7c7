// Stand-in for the Google Mobile Ads SDK's full-screen ad (com.google.android.gms.ads.InterstitialAd).
// No ad is ever loaded: isLoaded() and isLoading() stay false, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Empty here; the real InterstitialAd fetches an ad, then calls the listener's onAdLoaded.
     */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Whether an ad is loading. */
    public boolean isLoading() {
        return false;
    }

    /** Shows the loaded ad; there never is one. */
    public void show() {
    }
}
