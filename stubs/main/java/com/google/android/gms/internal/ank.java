// Stand-in for the Google Mobile Ads SDK's internal ad-view state (obfuscated name ank), as
// ads/c/b.java calls it: it holds the listener, the ad sizes and the ad unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.d;

public final class ank {
    private AdListener listener;
    private d[] sizes;
    private String adUnitId;

    public AdListener b() {
        return listener;
    }

    public d c() {
        return sizes != null && sizes.length > 0 ? sizes[0] : null;
    }

    public String e() {
        return adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(d[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
