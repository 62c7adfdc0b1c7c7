// Stand-in for the Google Mobile Ads SDK's ad listener (com.google.android.gms.ads.AdListener).
// No ad is ever served here, so nothing calls these; callers override them.
package com.google.android.gms.ads;

public class AdListener {
    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** A full-screen ad was closed. */
    public void onAdClosed() {
    }
}
