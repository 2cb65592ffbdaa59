/*
 * Runnable that closes the stored dialog when it runs, and does nothing if the dialog is null or
 * no longer showing.
 */
package app.ui;

import android.app.Dialog;

import com.ixnenix.addwatermark.AddWatermarkMain;

/**
 * Closes the result dialog when its display time is over.
 */
public final class AutoDismissRunnable implements Runnable {
    public final AddWatermarkMain activity;
    public final Dialog dialog;

    public AutoDismissRunnable(AddWatermarkMain addWatermarkMain, Dialog dialog) {
        this.activity = addWatermarkMain;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Dialog dialog = this.dialog;
        // The isShowing check skips a dialog the user has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
