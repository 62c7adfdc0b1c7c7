package com.velvirix.musicplayer.d;

/**
 * Told of each playback change; the status is 0, or 1 when a file cannot be played, or 2 when it
 * is missing.
 */
public interface PositionCallback {
    void onPlaybackChanged(int status);
}
