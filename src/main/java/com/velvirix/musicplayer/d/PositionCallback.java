package com.velvirix.musicplayer.d;

/**
 * Receives a position chosen by the user.
 */
public interface PositionCallback {
    void onPositionSelected(int position);
}
