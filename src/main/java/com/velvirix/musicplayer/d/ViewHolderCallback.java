package com.velvirix.musicplayer.d;

import android.support.v7.widget.RecyclerView;

/**
 * Called with the holder that a drag should start for.
 */
public interface ViewHolderCallback {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
