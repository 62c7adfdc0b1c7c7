/*
 * A ViewGroup that sizes and centers a single ad child view and passes its listener, size and unit
 * id to and from adState. Measuring uses the first child when it is present and not GONE,
 * otherwise the configured AdSize in pixels, and layout then centers that same child in whatever
 * size the parent granted. The getters and setters do no work of their own, so they all share
 * whatever adState keeps.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.ank;
import com.google.android.gms.internal.bbh;
import com.google.android.gms.internal.ig;

@bbh
public final class BaseAdView extends ViewGroup {
    /**
     * The only holder the listener, size and unit id accessors touch; this view keeps no copy of
     * them.
     */
    private ank adState;

    protected BaseAdView() {
        super(null);
    }

    public final AdListener getAdListener() {
        return this.adState.b();
    }

    public final AdSize getAdSize() {
        return this.adState.c();
    }

    public final String getAdUnitId() {
        return this.adState.e();
    }

    // Centers the first child inside this view.
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // A gone child is neither laid out nor measured, and the first child is the only one ever
        // placed.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Offsets are half the spare space on each axis, relative to this view; e.g. 320 wide
            // with a 300-wide child gives left = (320 - 300) / 2 = 10.
            right = (right - left) - measuredWidth;
            bottom = (bottom - top) - measuredHeight;
            right /= 2;
            bottom /= 2;
            childAt.layout(right, bottom, measuredWidth + right, measuredHeight + bottom);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        View childAt = getChildAt(0);
        int width;
        // The child is measured with this view's own specs, so its size drives this one; e.g. a
        // 320x50 child makes width 320 and height 50 before the minimum and the parent's spec are
        // applied.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        } else {
            AdSize adSize;
            // A NullPointerException from getAdSize() is logged and treated as no size, which
            // leaves width and height at 0.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ig.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            // With no visible child, the configured size converted to pixels for this view's
            // context gives the room this view asks for.
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                width = 0;
            }
        }
        // Never smaller than the suggested minimum; resolveSize then fits that to the parent's
        // spec.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final void setAdListener(AdListener listener) {
        this.adState.a(listener);
    }

    public final void setAdSize(AdSize adSize) {
        // A single size is wrapped in a one-element array.
        this.adState.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.adState.a(adUnitId);
    }
}
