package com.velvirix.musicplayer.g;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.marjitcreations.mmusicplayer.R;

public class TouchBlocker {

    /**
     * A system-level window of zero size. TYPE_SYSTEM_ERROR requires the overlay permission.
     */
    private static class OverlayDialog extends AlertDialog {
        public OverlayDialog(final Activity activity) {
            super(activity, R.style.OverlayDialog);

            final WindowManager.LayoutParams WMLP = getWindow().getAttributes();
            WMLP.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            WMLP.dimAmount = 0;
            WMLP.width = 0;
            WMLP.height = 0;
            WMLP.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(WMLP);
            // The 0xFFFFFF mask clears every other flag in that range, so only these two flags
            // stay set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    0xFFFFFF);

            setOwnerActivity(activity);
            // The back key cannot close it; only dismiss() or dismissAndNotify() can.
            setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(final MotionEvent ME) {
            // Consumes every touch that reaches this window.
            return true;
        }
    }

    public interface OverlayListener {
        void onVisibilityChanged(final boolean visible);
    }

    private OverlayDialog dialog;
    private OverlayListener listener;

    public TouchBlocker() {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Calling this again while a dialog exists does nothing. The activity must implement
     * OverlayListener, or the cast throws after the dialog is already shown.
     */
    public void show(final Activity ACTIVITY) {
        if (dialog == null) {
            dialog = new OverlayDialog(ACTIVITY);
            dialog.show();
            listener = (OverlayListener) ACTIVITY;
        }
    }

    /**
     * Unlike dismiss(), this tells the listener, but only when a dialog was actually showing.
     */
    public void dismissAndNotify() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            if (listener != null) {
                listener.onVisibilityChanged(false);
            }
        }
    }


}
