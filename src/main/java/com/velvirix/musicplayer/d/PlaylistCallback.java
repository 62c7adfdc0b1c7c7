package com.velvirix.musicplayer.d;

/**
 * Results of the playlist dialog: a new id above zero, the trimmed new name, or a cancel.
 */
public interface PlaylistCallback {
    void onPlaylistCreated(int id);
    void onPlaylistRenamed(String name);
    /**
     * Called only from Cancel; a successful OK closes the dialog without this call.
     */
    void onDialogDismissed();
}
