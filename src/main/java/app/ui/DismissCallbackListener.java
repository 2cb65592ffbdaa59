/*
 * Cancels a handler's queued posts of one runnable when a dialog is dismissed, so that callback
 * cannot fire after the dialog has closed.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final Runnable callback;

    public DismissCallbackListener(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.callback = runnable;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.handler.removeCallbacks(this.callback);
    }
}
