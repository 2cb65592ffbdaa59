/*
 * Click handler for the general options screen, with one instance per button and an action code
 * fixed at construction. Some codes copy a checkbox state or a fixed code into a field of
 * OptionsGeneral. The rest navigate: several open the about screen, two save preferences and open
 * the history screen, two start the export and import launchers, and one opens the store page.
 * Code 28 and unknown codes close the activity.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.OptionsHistory;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OptionsActionListener implements View.OnClickListener {

    public final OptionsGeneral activity;
    public final int action;

    public OptionsActionListener(final OptionsGeneral activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(final View view) {
        switch (action) {
            case 0:
                // Maps the checkbox to an int rather than a boolean: checked gives 1 and unchecked
                // gives 0.
                if (this.activity.shareMenuCheckBox.isChecked()) {
                    this.activity.shareMenuOption = 1;
                    break;
                } else {
                    this.activity.shareMenuOption = 0;
                    break;
                }
            case 1:
                this.activity.shareMenuConfirmOption = this.activity.shareMenuConfirmCheckBox.isChecked();
                break;
            case 2:
                // Cases 2 and 3 store folder type 1 or 2; this listener never sets it to 0.
                this.activity.targetFolderType = 1;
                break;
            case 3:
                this.activity.targetFolderType = 2;
                break;
            case 4:
                this.activity.useExifRotation = this.activity.useExifRotationCheckBox.isChecked();
                break;
            case 5:
                this.activity.targetExifEnabled = this.activity.exifEnabledCheckBox.isChecked();
                break;
            case 6:
                // Codes 6 to 9 and 11 to 18 all open the about screen, whichever view was clicked.
                this.activity.openAbout();
                break;
            case 7:
                this.activity.openAbout();
                break;
            case 8:
                this.activity.openAbout();
                break;
            case 9:
                this.activity.openAbout();
                break;
            case 10:
                this.activity.watermarkType = 1;
                break;
            case 11:
                this.activity.openAbout();
                break;
            case 12:
                this.activity.openAbout();
                break;
            case 13:
                this.activity.openAbout();
                break;
            case 14:
                this.activity.openAbout();
                break;
            case 15:
                this.activity.openAbout();
                break;
            case 16:
                this.activity.openAbout();
                break;
            case 17:
                this.activity.openAbout();
                break;
            case 18:
                this.activity.openAbout();
                break;
            case 19:
                // Codes 19 and 20 behave the same: savePreferences runs before OptionsHistory is
                // started. This activity is not finished, so going back returns to it.
                this.activity.savePreferences();
                this.activity.startActivity(new Intent(this.activity, OptionsHistory.class));
                break;
            case 20:
                this.activity.savePreferences();
                this.activity.startActivity(new Intent(this.activity, OptionsHistory.class));
                break;
            case 21:
                this.activity.watermarkType = 2;
                break;
            case 22:
                // Cases 22 to 24 pick one of three file format codes: 0, 1 or 2.
                this.activity.targetFileFormat = 0;
                break;
            case 23:
                this.activity.targetFileFormat = 1;
                break;
            case 24:
                this.activity.targetFileFormat = 2;
                break;
            case 25:
                // The suggested name is AW_Settings_ followed by fourteen digits for year, month,
                // day, hour, minute and second, then .awbp. That is the extension the import in
                // SettingsBackupCallback requires.
                this.activity.exportSettingsLauncher.launch("AW_Settings_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".awbp");
                break;
            case 26: {
                // Any MIME type is allowed and only openable documents are offered. Whether the
                // chosen file is a backup is decided later, by its .awbp name.
                final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                this.activity.importSettingsLauncher.launch(intent);
            }
            break;
            case 27:
                try {
                    // Opens this app's own store listing. The activity finishes only if
                    // startActivity returns; a failure, such as no handler for the market scheme,
                    // is ignored and leaves the screen open.
                    final Uri uri = Uri.parse("market://details?id=" + this.activity.getPackageName());
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    this.activity.finish();
                } catch (Exception ex) {
                }
                break;
            case 28:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
