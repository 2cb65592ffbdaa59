/*
 * Closes its dialog if it is showing, then asks the system to show the given image URI in an
 * external viewer app.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.ixnenix.addwatermark.AddWatermarkMain;

public final class ViewImageClickListener implements View.OnClickListener {
    public final AddWatermarkMain activity;
    public final Dialog dialog;
    public final Uri uri;

    public ViewImageClickListener(AddWatermarkMain addWatermarkMain, Dialog dialog, Uri uri) {
        this.activity = addWatermarkMain;
        this.dialog = dialog;
        this.uri = uri;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The dialog is dismissed before the viewer starts and stays dismissed even if starting
        // the viewer fails.
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // setDataAndType is needed because setData and setType each clear the other's value,
            // so calling them one after the other would lose one of them.
            intent.setDataAndType(this.uri, "image/*");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Read permission on the URI is granted only below API 29. If no viewer is found,
                // the exception is ignored.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            this.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
