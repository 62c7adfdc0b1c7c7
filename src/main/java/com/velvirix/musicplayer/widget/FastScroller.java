/*
 * Item decoration and touch listener in one, registered on the list by its constructor. dragging
 * and dragY are shared by both halves: a down inside the hit zone starts a drag, every down or
 * move runs scrollTo, which stores dragY and sectionTitle, and up or cancel ends it. While
 * dragging, onDrawOver places the thumb under the finger and adds the bubble; otherwise the thumb
 * follows the list's scroll offset.
 */
package com.velvirix.musicplayer.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Draws the thumb and the bubble of a FastScrollRecyclerView over its rows, and turns a drag of
 * the thumb into a scroll to the item at the same fraction of the list.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Adapters that name the section of a position, shown in the bubble while dragging.
     */
    public interface FastScrollSectionIndexer {
        String getSectionTitle(int position);
    }

    private RecyclerView recyclerView;
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Sizes are dp times density: at density 2 the thumb is 12 by 80, the extra grab width is 60
     * and the bubble is 112 square.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int touchWidth;
    private int bubbleWidth;
    private int bubbleHeight;
    private boolean bubbleVisible = true;

    /**
     * True from a down in the hit zone until up or cancel.
     */
    private boolean dragging = false;
    private float dragY;
    /**
     * Kept after a drag ends; getBubbleText hides it by checking dragging.
     */
    private String sectionTitle;

    public FastScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        thumbWidth = (int) (6 * density);
        thumbHeight = (int) (40 * density);
        touchWidth = (int) (30 * density);
        bubbleWidth = (int) (56 * density);
        bubbleHeight = (int) (56 * density);
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        recyclerView.invalidate();
    }

    public void setBubbleSize(int width, int height) {
        bubbleWidth = width;
        bubbleHeight = height;
        recyclerView.invalidate();
    }

    public void setBubbleVisibility(boolean visible) {
        bubbleVisible = visible;
        recyclerView.invalidate();
    }

    public void setBubbleTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        recyclerView.invalidate();
    }

    public String getBubbleText() {
        return dragging && bubbleVisible ? sectionTitle : null;
    }

    private int trackTop() {
        return paddingTop;
    }

    private int trackBottom() {
        return recyclerView.getHeight() - paddingBottom;
    }

    /**
     * Nothing is drawn or grabbed for an empty list or for one whose content fits without
     * scrolling.
     */
    private boolean canScroll() {
        return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    /**
     * Top of the thumb: under the finger while dragging, else at the list's scrolled fraction.
     */
    private float thumbTop() {
        // Room for the thumb's top to travel; it is negative when the track is shorter than the
        // thumb, and is then used as 0.
        int room = trackBottom() - trackTop() - thumbHeight;
        float fraction;
        if (dragging) {
            // Centers the thumb on the finger: track 0 to 1000, thumb 80, room 920 and dragY 500
            // give (500 - 40) / 920 = 0.5, so the top is 460.
            fraction = (dragY - trackTop() - thumbHeight / 2f) / room;
        } else {
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // A range of 0 would divide by zero; e.g. an offset of 300 in a range of 1200 gives
            // 0.25.
            fraction = range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
        }
        return trackTop() + Math.max(0f, Math.min(1f, fraction)) * Math.max(0, room);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!canScroll()) {
            return;
        }
        float right = parent.getWidth() - paddingRight;
        float top = thumbTop();
        rect.set(right - thumbWidth, top, right, top + thumbHeight);
        canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        String text = getBubbleText();
        if (text != null) {
            float bubbleRight = right - thumbWidth - paddingLeft;
            float bubbleTop = top + thumbHeight / 2f - bubbleHeight / 2f;
            // Keeps the bubble inside the track even when the thumb sits at an end.
            bubbleTop = Math.max(trackTop(), Math.min(bubbleTop, trackBottom() - bubbleHeight));
            rect.set(bubbleRight - bubbleWidth, bubbleTop, bubbleRight, bubbleTop + bubbleHeight);
            canvas.drawRoundRect(rect, bubbleWidth / 2f, bubbleHeight / 2f, bubblePaint);
            textPaint.setTextSize(bubbleHeight / 2f);
            // ascent is negative, so this puts the baseline where the glyphs are centered in the
            // bubble.
            float baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, rect.centerX(), baseline, textPaint);
        }
    }

    /**
     * Scrolls to the item at the fraction of the list that y is along the track, and takes the
     * adapter's section title of that item for the bubble.
     */
    private void scrollTo(float y) {
        dragY = y;
        int count = recyclerView.getAdapter().getItemCount();
        // Unlike thumbTop, the whole track counts here, without the thumb height; Math.max(1, ...)
        // avoids dividing by zero on an empty track.
        float fraction = (y - trackTop()) / Math.max(1, trackBottom() - trackTop());
        fraction = Math.max(0f, Math.min(1f, fraction));
        // With 8 items, fraction 1.0 gives 8, which is capped to 7, and 0.5 gives 4.
        int position = Math.min((int) (fraction * count), count - 1);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // LinearLayoutManager brings the item to the top; other managers only scroll it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // Without an indexer the title is null and no bubble is drawn.
        if (recyclerView.getAdapter() instanceof FastScrollSectionIndexer) {
            sectionTitle = ((FastScrollSectionIndexer) recyclerView.getAdapter()).getSectionTitle(position);
        } else {
            sectionTitle = null;
        }
        recyclerView.invalidate();
    }

    private void handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollTo(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recyclerView.invalidate();
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float right = rv.getWidth() - paddingRight;
            // The hit zone is the thumb plus the grab width to the left of the right inset, across
            // the track's height; at width 1080, no padding and density 2 that is x 1008 to 1080.
            dragging = canScroll() && e.getX() >= right - thumbWidth - touchWidth && e.getX() <= right
                    && e.getY() >= trackTop() && e.getY() <= trackBottom();
            if (dragging && rv.getParent() != null) {
                // Stops ancestors from intercepting the rest of the gesture.
                rv.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // RecyclerView hands a listener the first event after the down here, not to onTouchEvent.
        if (dragging) {
            handle(e);
        }
        // Returning true makes RecyclerView send the rest of the gesture to onTouchEvent instead
        // of scrolling.
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handle(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
