/*
 * Closes its dialog and then shares either one image or the activity's pending list, depending on
 * the choice value it was built with.
 */
package app.ui;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.ixnenix.addwatermark.AddWatermarkMain;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int code;
    public final AddWatermarkMain activity;
    public final Dialog dialog;
    /**
     * A choice of 1 shares the single uri; any other value shares addWatermarkMain.pendingUris as
     * read at click time, and uri is then not used.
     */
    public final int choice;
    public final Uri uri;

    public ChoiceClickListener(AddWatermarkMain addWatermarkMain, Dialog dialog, int choice, Uri uri, int code) {
        this.code = code;
        this.activity = addWatermarkMain;
        this.dialog = dialog;
        this.choice = choice;
        this.uri = uri;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Uri uri = this.uri;
        AddWatermarkMain addWatermarkMain = this.activity;
        int choice = this.choice;
        Dialog dialog = this.dialog;
        // Both code branches run the same steps, so the code value does not change what a click
        // does.
        switch (this.code) {
            case 0:
                // Dismissing first means the dialog is already closed when the share is handed
                // off, and a null or hidden dialog is simply skipped.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (choice == 1) {
                    addWatermarkMain.shareImage(uri);
                    break;
                } else {
                    addWatermarkMain.shareImages(addWatermarkMain.pendingUris);
                    break;
                }
            default:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (choice == 1) {
                    addWatermarkMain.shareImage(uri);
                    break;
                } else {
                    addWatermarkMain.shareImages(addWatermarkMain.pendingUris);
                    break;
                }
        }
    }
}
