/*
 * Dispatches clicks from the main screen and from the dialogs it opens, with caseId picking the
 * action. Cases that build a dialog wire its views to new listeners, of this class or of
 * OptionClickListener, SaveAcceptListener, CheckBoxClickListener and FileFormatSelectedListener,
 * so later clicks come back with other ids. State is shared through AddWatermarkMain fields: the
 * alignment dialog edits selectedAlignment and selectedMargin, and the margin number dialog edits
 * dialogMargin. The steppers edit dialogSize and dialogTransparency and write them to edit texts
 * held on the activity. The remaining cases open activities or call the activity's own dialog
 * methods.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.DialogAbout;
import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;


import java.io.File;
import java.text.DecimalFormat;

public final class MainClickListener implements View.OnClickListener {

    /**
     * Ids 0 to 28 have their own cases, and every other id, negative ones included, runs the
     * transparency minus step in default.
     */
    public final int caseId;
    public final AddWatermarkMain activity;

    public MainClickListener(AddWatermarkMain activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AddWatermarkMain a = activity;
        switch (caseId) {

            // Icon and label of each menu entry get consecutive ids (2/3, 4/5, 6/7, 8/9), so
            // either view fires its own case of OptionClickListener.
            case 0: {
                // Source menu: the load, camera, select-multiple and reopen entries map to
                // OptionClickListener ids 2 to 9, all sharing this dialog.
                Dialog dialog = new Dialog(a);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_menu_open);
                // Being cancelable, the menu can be closed with the back key without making a
                // choice.
                dialog.setCancelable(true);
                dialog.findViewById(R.id.main_ib_menu_load)
                        .setOnClickListener(new OptionClickListener(a, dialog, 2));
                dialog.findViewById(R.id.main_tv_menu_load)
                        .setOnClickListener(new OptionClickListener(a, dialog, 3));
                dialog.findViewById(R.id.main_ib_menu_camera)
                        .setOnClickListener(new OptionClickListener(a, dialog, 4));
                dialog.findViewById(R.id.main_tv_menu_camera)
                        .setOnClickListener(new OptionClickListener(a, dialog, 5));
                dialog.findViewById(R.id.main_ib_menu_select_multiple)
                        .setOnClickListener(new OptionClickListener(a, dialog, 6));
                dialog.findViewById(R.id.main_tv_menu_select_multiple)
                        .setOnClickListener(new OptionClickListener(a, dialog, 7));
                dialog.findViewById(R.id.main_ib_menu_reopen)
                        .setOnClickListener(new OptionClickListener(a, dialog, 8));
                dialog.findViewById(R.id.main_tv_menu_reopen)
                        .setOnClickListener(new OptionClickListener(a, dialog, 9));
                dialog.show();
                break;
            }

            case 1: {
                a.showImageDetails();
                break;
            }

            case 2: {
                // Cycles the source rotation through 0, 90, 180, 270 and back, since 270 + 90 =
                // 360 resets to 0. The field is static, so one value is shared by every instance.
                AddWatermarkMain.sourceRotation += 90;
                if (AddWatermarkMain.sourceRotation >= 360)
                    AddWatermarkMain.sourceRotation = 0;
                // Any value other than 90, 180 or 270 shows the 0 degree icon.
                switch (AddWatermarkMain.sourceRotation) {
                    case 90:
                        a.rotationButton.setImageResource(R.drawable.ic_btn_rotation_90);
                        break;
                    case 180:
                        a.rotationButton.setImageResource(R.drawable.ic_btn_rotation_180);
                        break;
                    case 270:
                        a.rotationButton.setImageResource(R.drawable.ic_btn_rotation_270);
                        break;
                    default:
                        a.rotationButton.setImageResource(R.drawable.ic_btn_rotation_0);
                        break;
                }
                // Preferences are saved first, then both images reload and the preview redraws.
                a.savePreferences();
                a.loadSourceImage();
                a.loadWatermarkImage();
                a.redrawPreview();
                break;
            }

            case 3: {
                // Alignment dialog: the nine grid buttons and the margin controls are stored in
                // activity fields, with the grid buttons wired to cases 13 to 21 and the margin
                // label to case 22.
                Dialog dialog = new Dialog(a, R.style.number_dialog);
                dialog.setContentView(R.layout.dialog_align);
                dialog.setTitle(R.string.dialog_align_title);
                dialog.setCancelable(true);
                // The dialog edits working copies. The alignment buttons below write only
                // selectedAlignment, and watermarkAlignment and watermarkMargin are not touched here.
                a.selectedAlignment = a.watermarkAlignment;
                a.selectedMargin = a.watermarkMargin;
                dialog.findViewById(R.id.ib_accept)
                        .setOnClickListener(new OptionClickListener(a, dialog, 10));
                a.alignTopLeftButton = dialog.findViewById(R.id.btn_align_tl);
                a.alignTopLeftButton.setOnClickListener(new MainClickListener(a, 13));
                a.alignTopMiddleButton = dialog.findViewById(R.id.btn_align_tm);
                a.alignTopMiddleButton.setOnClickListener(new MainClickListener(a, 14));
                a.alignTopRightButton = dialog.findViewById(R.id.btn_align_tr);
                a.alignTopRightButton.setOnClickListener(new MainClickListener(a, 15));
                a.alignMiddleLeftButton = dialog.findViewById(R.id.btn_align_ml);
                a.alignMiddleLeftButton.setOnClickListener(new MainClickListener(a, 16));
                a.alignCenterButton = dialog.findViewById(R.id.btn_align_mm);
                a.alignCenterButton.setOnClickListener(new MainClickListener(a, 17));
                a.alignMiddleRightButton = dialog.findViewById(R.id.btn_align_mr);
                a.alignMiddleRightButton.setOnClickListener(new MainClickListener(a, 18));
                a.alignBottomLeftButton = dialog.findViewById(R.id.btn_align_bl);
                a.alignBottomLeftButton.setOnClickListener(new MainClickListener(a, 19));
                a.alignBottomMiddleButton = dialog.findViewById(R.id.btn_align_bm);
                a.alignBottomMiddleButton.setOnClickListener(new MainClickListener(a, 20));
                a.alignBottomRightButton = dialog.findViewById(R.id.btn_align_br);
                a.alignBottomRightButton.setOnClickListener(new MainClickListener(a, 21));
                a.marginLabel = dialog.findViewById(R.id.dialog_align_tv_margin);
                // The "#.#" format keeps at most one decimal, so 2.5 shows "2.5%" and 3.0 shows
                // "3%".
                a.marginLabel.setText(new DecimalFormat("#.#").format(a.watermarkMargin) + "%");
                // Tapping the margin label opens the number dialog of case 22.
                a.marginLabel.setOnClickListener(new MainClickListener(a, 22));
                a.marginSeekBar = dialog.findViewById(R.id.dialog_align_sb_margin);
                a.marginSeekBar.setMax(100);
                // The bar counts tenths of a percent, so max 100 spans 0 to 10 percent. A margin
                // of 2.5 sets progress 25, and the int cast truncates 2.57 to 25.
                a.marginSeekBar.setProgress((int) (a.watermarkMargin * 10f));
                a.marginSeekBar.setOnSeekBarChangeListener(a.marginSeekBarListener);
                // Called once all nine button fields have been assigned.
                a.updateAlignmentButtons();
                dialog.show();
                break;
            }

            case 4: {
                // Save dialog, made full screen when fullscreenPreferred is set.
                Dialog dialog = new Dialog(a, R.style.theme_appcompat_light_no_actionbar);
                dialog.setContentView(R.layout.dialog_save);
                dialog.setCancelable(true);
                if (a.fullscreenPreferred) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                EditText targetText = dialog.findViewById(R.id.dialog_save_et_target);
                TextView sourcePathText = dialog.findViewById(R.id.dialog_save_tv_sourcepath);
                ImageButton browseButton = dialog.findViewById(R.id.dialog_save_ib_browse);
                TextView sourceSizeText = dialog.findViewById(R.id.dialog_save_tv_sourcesize);
                CheckBox resizeBox = dialog.findViewById(R.id.dialog_save_cb_resize);
                CheckBox autoShareBox = dialog.findViewById(R.id.dialog_save_cb_autoshare);
                EditText downsizeText = dialog.findViewById(R.id.dialog_save_et_downsizeto);
                a.extensionSpinner = dialog.findViewById(R.id.dialog_save_spn_extension);
                View resizeLayout = dialog.findViewById(R.id.dialog_save_layout_resize);
                View trialWarning = dialog.findViewById(R.id.dialog_save_trial_warning);
                View aboutButton = dialog.findViewById(R.id.dialog_save_ib_about);
                // Hides the trial warning and enables every save option before the fields are
                // filled.
                trialWarning.setVisibility(View.GONE);
                resizeBox.setEnabled(true);
                autoShareBox.setEnabled(true);
                downsizeText.setEnabled(true);
                a.extensionSpinner.setEnabled(true);
                resizeLayout.setVisibility(View.VISIBLE);
                // Permission is only requested here, and the dialog is built and shown whether or
                // not it is granted.
                if (!a.storagePermissionGranted) {
                    a.requestStoragePermission();
                }
                // Defaults for when nothing better is found: directory "[?]", extension ".jpg" and
                // base name "sample".
                a.targetDirectory = "[?]";
                a.targetExtension = ".jpg";
                String fileName = "sample";
                // With a loaded source, its full path is displayed and also becomes the start of
                // the proposed target name.
                if (a.sourceLoaded) {
                    sourcePathText.setText(a.sourceFileName);
                    try {
                        a.sourceFileName.lastIndexOf("/");
                        // "/sdcard/a.jpg" gives fileName "/sdcard/a" and sourceExtension ".jpg".
                        // targetDirectory is emptied because fileName already holds the directory.
                        // With no dot, fileName is the whole name, and the extension substring
                        // throws, so sourceExtension keeps its previous value.
                        int dotIndex = a.sourceFileName.lastIndexOf(".");
                        a.targetDirectory = "";
                        fileName = a.sourceFileName.substring(0, dotIndex < 0 ? a.sourceFileName.length() : dotIndex);
                        a.sourceExtension = a.sourceFileName.substring(dotIndex, a.sourceFileName.length());
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        // Without a source, an addwatermark folder under external storage is
                        // created if absent and used as the directory. If anything here throws,
                        // "[?]" stays.
                        File dir = new File(Environment.getExternalStorageDirectory() + "/addwatermark");
                        dir.mkdirs();
                        a.targetDirectory = dir.getAbsolutePath();
                        a.sourceExtension = ".jpg";
                    } catch (Exception e) {
                    }
                    // The path label shows that directory, or "[?]" when creating it threw.
                    sourcePathText.setText(a.targetDirectory);
                }
                // Adds a trailing slash, so the empty directory from a loaded source becomes "/"
                // and "[?]" becomes "[?]/".
                if (!a.targetDirectory.endsWith("/")) {
                    a.targetDirectory = a.targetDirectory + "/";
                }
                // The name field gets the base name plus nameAddition, so "sample" with "_wm"
                // gives "sample_wm".
                targetText.setText(new StringBuilder(fileName).append(a.nameAddition).toString());
                String bitDepth = a.use32BitsForBitmaps ? "32" : "24";
                // Shows text such as "(4000x3000, 24bit)", and the depth reads 32 only when
                // use32BitsForBitmaps is set.
                sourceSizeText.setText("(" + a.sourceWidth + "x" + a.sourceHeight + ", " + bitDepth + "bit)");
                a.extensionAdapter = new ArrayAdapter<>(a, android.R.layout.simple_spinner_item);
                a.extensionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                a.extensionSpinner.setAdapter(a.extensionAdapter);
                // Item order fixes the meaning of targetFileFormat: 0 "(auto)", 1 ".jpg", 2 ".png".
                // The adapter is filled before setSelection so the saved index exists.
                a.extensionAdapter.add("(auto)");
                a.extensionAdapter.add(".jpg");
                a.extensionAdapter.add(".png");
                a.extensionSpinner.setSelection(a.targetFileFormat);
                a.extensionSpinner.setOnItemSelectedListener(new FileFormatSelectedListener(a));
                // Accept passes the downsize field, the name field and the dialog to
                // SaveAcceptListener.
                dialog.findViewById(R.id.ib_accept)
                        .setOnClickListener(new SaveAcceptListener(a, downsizeText, targetText, dialog));
                // Both checkbox states come from targetResized and targetAfterSaveOption on the
                // activity.
                resizeBox.setChecked(a.targetResized);
                // Both checkboxes share CheckBoxClickListener, with resize as id 0 and auto-share
                // as id 1.
                resizeBox.setOnClickListener(new CheckBoxClickListener(a, resizeBox, 0));
                // Checked only for targetAfterSaveOption 2; every other value shows unchecked.
                autoShareBox.setChecked(a.targetAfterSaveOption == 2);
                autoShareBox.setOnClickListener(new CheckBoxClickListener(a, autoShareBox, 1));
                downsizeText.setText("" + a.targetDownsizeTo);
                // The about button returns here as case 25, which opens DialogAbout.
                aboutButton.setOnClickListener(new MainClickListener(a, 25));
                dialog.show();
                break;
            }

            case 5: {
                // Watermark type 1 opens the text options and type 2 the image options, while any
                // other type does nothing.
                int type = AddWatermarkMain.watermarkType;
                if (type == 1) {
                    a.startActivity(new Intent(a, OptionsText.class));
                } else if (type == 2) {
                    a.startActivity(new Intent(a, OptionsImage.class));
                }
                break;
            }

            case 6: {
                a.startActivity(new Intent(a, OptionsGeneral.class));
                break;
            }

            case 7: {
                // Cases 7 and 8 both open the size dialog, as 9 and 10 do for transparency and 11
                // and 12 for rotation.
                a.showSizeDialog();
                break;
            }

            case 8: {
                a.showSizeDialog();
                break;
            }

            case 9: {
                a.showTransparencyDialog();
                break;
            }

            case 10: {
                a.showTransparencyDialog();
                break;
            }

            case 11: {
                a.showRotationDialog();
                break;
            }

            case 12: {
                a.showRotationDialog();
                break;
            }

            /* alignment codes: 1 = centre, 2..9 clockwise starting top left */
            case 13: {
                // Each grid case only sets selectedAlignment and refreshes the buttons, and
                // watermarkAlignment is not touched.
                a.selectedAlignment = 2;
                a.updateAlignmentButtons();
                break;
            }

            case 14: {
                a.selectedAlignment = 3;
                a.updateAlignmentButtons();
                break;
            }

            case 15: {
                a.selectedAlignment = 4;
                a.updateAlignmentButtons();
                break;
            }

            case 16: {
                // Middle left is 9, closing the clockwise ring that starts at 2 in the top left.
                a.selectedAlignment = 9;
                a.updateAlignmentButtons();
                break;
            }

            case 17: {
                a.selectedAlignment = 1;
                a.updateAlignmentButtons();
                break;
            }

            case 18: {
                a.selectedAlignment = 5;
                a.updateAlignmentButtons();
                break;
            }

            case 19: {
                // The bottom row runs right to left, from 6 at bottom right to 8 at bottom left,
                // because the numbering goes clockwise.
                a.selectedAlignment = 8;
                a.updateAlignmentButtons();
                break;
            }

            case 20: {
                a.selectedAlignment = 7;
                a.updateAlignmentButtons();
                break;
            }

            case 21: {
                a.selectedAlignment = 6;
                a.updateAlignmentButtons();
                break;
            }

            case 22: {
                // Margin number dialog, opened from the margin label: plus and minus come back as
                // cases 23 and 24, and accept goes to OptionClickListener id 11.
                Dialog dialog = new Dialog(a, R.style.number_dialog);
                dialog.setContentView(R.layout.dialog_margin_number);
                dialog.setCancelable(true);
                // The number dialog edits its own copy dialogMargin, leaving selectedMargin unchanged
                // here.
                a.dialogMargin = a.selectedMargin;
                a.marginEditText = dialog.findViewById(R.id.dialog_et_number);
                // Shows the float as it is, so 2.5 appears as "2.5".
                a.marginEditText.setText("" + a.dialogMargin);
                dialog.findViewById(R.id.dialog_ib_plus)
                        .setOnClickListener(new MainClickListener(a, 23));
                dialog.findViewById(R.id.dialog_ib_minus)
                        .setOnClickListener(new MainClickListener(a, 24));
                dialog.findViewById(R.id.ib_accept)
                        .setOnClickListener(new OptionClickListener(a, dialog, 11));
                dialog.show();
                break;
            }

            case 23: {
                // Steps up by 0.1, and an overshoot such as 9.95 to 10.05 is clamped to 10.
                if (a.dialogMargin < 10) {
                    a.dialogMargin += 0.1f;
                }
                if (a.dialogMargin > 10) a.dialogMargin = 10;
                // The text is rewritten after clamping, so it never shows a value above 10.
                a.marginEditText.setText("" + a.dialogMargin);
                break;
            }

            case 24: {
                // Steps down by 0.1 and clamps at 0, so 0.05 becomes 0 rather than -0.05.
                if (a.dialogMargin > 0) a.dialogMargin -= 0.1f;
                if (a.dialogMargin < 0) a.dialogMargin = 0;
                a.marginEditText.setText("" + a.dialogMargin);
                break;
            }

            case 25: {
                a.startActivity(new Intent(a, DialogAbout.class));
                break;
            }

            case 26: {
                // Steps by whole percents within 1 to 100, the same range MainSeekBarListener
                // clamps relativeSize to.
                if (a.dialogSize < 100) a.dialogSize++;
                // The text is rewritten on each press, even when the value is already at its
                // limit.
                a.sizeEditText.setText("" + a.dialogSize);
                break;
            }

            case 27: {
                // Stops at 1, so this button never brings the size to 0.
                if (a.dialogSize > 1) a.dialogSize--;
                a.sizeEditText.setText("" + a.dialogSize);
                break;
            }

            case 28: {
                // Transparency steps within 0 to 100, with case 28 raising it and default lowering
                // it.
                if (a.dialogTransparency < 100) a.dialogTransparency++;
                a.transparencyEditText.setText("" + a.dialogTransparency);
                break;
            }

            default: {
                // Reached by every unlisted id, not only the minus button.
                if (a.dialogTransparency > 0) a.dialogTransparency--;
                a.transparencyEditText.setText("" + a.dialogTransparency);
                break;
            }

        }
    }

}
