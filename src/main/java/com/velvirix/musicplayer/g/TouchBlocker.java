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

            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.dimAmount = 0;
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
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
        public final boolean dispatchTouchEvent(final MotionEvent event) {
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
    public void show(final Activity activity) {
        if (dialog == null) {
            dialog = new OverlayDialog(activity);
            dialog.show();
            listener = (OverlayListener) activity;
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
