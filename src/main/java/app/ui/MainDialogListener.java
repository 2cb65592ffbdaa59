/*
 * Handles button presses in the main activity's dialogs, with caseId naming the choice and
 * ignoring which. The processing choices set flags on AddWatermarkMain and then run a new
 * WatermarkTask only when storage permission is granted, showing an error instead when it is not.
 * The other choices reload and redraw the images, open the app's store page or finish the
 * activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final int caseId;
    public final AddWatermarkMain activity;

    public MainDialogListener(AddWatermarkMain activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AddWatermarkMain a = activity;
        switch (caseId) {

            case 0: {
                break;
            }

            case 1: {
                // Batch run: autoProcessEnabled is cleared and multipleSources set before the
                // task, and pendingProcessing stays true even when permission is missing.
                a.autoProcessEnabled = false;
                a.multipleSources = true;
                a.pendingProcessing = true;
                if (!a.storagePermissionGranted) {
                    a.showErrorDialog(a.getString(R.string.access_not_granted));
                    break;
                }
                // Unlike cases 3 and 5, this batch run does not save preferences.
                new WatermarkTask(a).execute("");
                break;
            }

            // Single-source reload, which unlike case 4 and default also calls updateControls.
            case 2: {
                a.autoProcessEnabled = false;
                a.multipleSources = false;
                a.loadSourceImage();
                a.loadWatermarkImage();
                a.redrawPreview();
                a.updateControls();
                break;
            }

            case 3: {
                // Cases 3 and 5 are the same: they keep the current multipleSources and save
                // preferences only after execute is called.
                a.pendingProcessing = true;
                if (!a.storagePermissionGranted) {
                    a.showErrorDialog(a.getString(R.string.access_not_granted));
                } else {
                    new WatermarkTask(a).execute("");
                    a.savePreferences();
                }
                break;
            }

            case 4: {
                a.autoProcessEnabled = false;
                a.multipleSources = false;
                a.loadSourceImage();
                a.loadWatermarkImage();
                a.redrawPreview();
                break;
            }

            case 5: {
                a.pendingProcessing = true;
                if (!a.storagePermissionGranted) {
                    a.showErrorDialog(a.getString(R.string.access_not_granted));
                } else {
                    new WatermarkTask(a).execute("");
                    a.savePreferences();
                }
                break;
            }

            case 6: {
              /* open the store page */
                Uri uri = Uri.parse("market://details?id=" + a.getPackageName());
                // finish follows startActivity, so the activity closes as the store page opens,
                // and case 8 does the same.
                a.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                a.finish();
                break;
            }

            case 7: {
                a.finish();
                break;
            }

            case 8: {
              /* open the store page */
                Uri uri = Uri.parse("market://details?id=" + a.getPackageName());
                a.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                a.finish();
                break;
            }

            // Every other id ends here and does what case 4 does.
            default: {
                a.autoProcessEnabled = false;
                a.multipleSources = false;
                a.loadSourceImage();
                a.loadWatermarkImage();
                a.redrawPreview();
                break;
            }

        }
    }

}
