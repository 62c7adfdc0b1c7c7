package com.velvirix.musicplayer.d;

/**
 * OK calls onConfirm and Cancel calls onCancel; closing the alert by an outside touch calls
 * neither.
 */
public interface ConfirmCallback {
    void onConfirm();
    void onCancel();
}
