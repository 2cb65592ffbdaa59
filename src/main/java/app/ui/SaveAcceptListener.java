/*
 * Click handler of the save dialog's accept button. It reads the downsize size, closes the dialog,
 * asks for storage permission and puts the current source alone into the source lists. With
 * permission, a WatermarkTask saves it under the typed target name and the preferences are
 * written; without it, an error dialog appears.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

/**
 * Accept button of the save dialog: takes the downsize value and the target name, then processes
 * the current source.
 */
public final class SaveAcceptListener implements View.OnClickListener {
    public final AddWatermarkMain activity;
    public final EditText downsizeText;
    public final EditText targetText;
    public final Dialog dialog;

    public SaveAcceptListener(AddWatermarkMain addWatermarkMain, EditText downsizeText, EditText targetText, Dialog dialog) {
        this.activity = addWatermarkMain;
        this.downsizeText = downsizeText;
        this.targetText = targetText;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AddWatermarkMain a = this.activity;
        try {
            // A value that does not parse keeps the previous downsize size.
            a.targetDownsizeTo = Integer.parseInt(this.downsizeText.getText().toString());
        } catch (Exception e) {
        }
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        a.requestStoragePermission();
        // The lists are cleared so only the current source is processed, even after a batch.
        a.sourceUris.clear();
        a.sourceNames.clear();
        a.sourceUris.add(a.sourceFileUri);
        // With no source loaded, an empty name makes the task save the bundled sample.
        a.sourceNames.add(a.sourceLoaded ? a.sourceFileName : "");
        // Marked pending before the permission check, so the flag stays set when the error dialog
        // is shown instead.
        a.pendingProcessing = true;
        if (!a.storagePermissionGranted) {
            a.showErrorDialog(a.getString(R.string.access_not_granted));
        } else {
            WatermarkTask task = new WatermarkTask(a);
            // The target name is taken from the field as typed, with no trimming or check here.
            task.targetName = this.targetText.getText().toString();
            task.execute("");
            a.savePreferences();
        }
    }
}
