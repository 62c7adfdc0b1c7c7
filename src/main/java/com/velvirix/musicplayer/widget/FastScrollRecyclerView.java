/*
 * The three-argument constructor, which the other two chain to, creates the FastScroller, so every
 * instance has one from the start; each public method forwards straight to it, and the setters
 * make it redraw.
 */
package com.velvirix.musicplayer.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView with a FastScroller: a thumb on the right edge that can be dragged to scroll,
 * and a bubble with the adapter's section title while dragging.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private FastScroller fastScroller;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // FastScroller adds itself as item decoration and touch listener in its constructor, so
        // nothing here registers it again.
        fastScroller = new FastScroller(this);
    }

    /**
     * Insets of the scroll bar: right from the right edge, top and bottom of its track, left
     * between the bubble and the thumb.
     */
    public void setFastScrollPadding(int left, int top, int right, int bottom) {
        fastScroller.setPadding(left, top, right, bottom);
    }

    /**
     * In pixels; the default is 56 dp square.
     */
    public void setBubbleSize(int width, int height) {
        fastScroller.setBubbleSize(width, height);
    }

    /**
     * Hiding the bubble also makes getBubbleText return null; the thumb still draws.
     */
    public void setBubbleVisibility(boolean visible) {
        fastScroller.setBubbleVisibility(visible);
    }

    public void setBubbleTextTypeface(Typeface typeface) {
        fastScroller.setBubbleTextTypeface(typeface);
    }

    /**
     * The text the bubble shows now: the section title of the position the thumb was dragged to,
     * or null when no drag is going on, the bubble is hidden or the adapter has no sections.
     */
    public String getBubbleText() {
        return fastScroller.getBubbleText();
    }
}
