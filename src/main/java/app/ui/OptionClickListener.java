/*
 * Turns a tap into one of the main activity's actions, chosen by the integer code fixed at
 * construction, so one class serves many buttons and dialogs. Most codes first dismiss the dialog
 * they were built with, then open a tutorial, launch image pickers after a storage permission
 * check, reload the first history entry, commit alignment, margin, size, transparency or rotation
 * typed into the activity's fields, or open another screen. Numeric settings are written into
 * activity fields and then shown through updateControls and redrawPreview.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.OptionsHistory;
import com.ixnenix.addwatermark.R;

import java.text.DecimalFormat;

public final class OptionClickListener implements View.OnClickListener {
    /**
     * Any value not listed below, such as 23 or -1, takes the default branch, which does the same
     * as 22.
     */
    public final int code;
    public final AddWatermarkMain activity;
    /**
     * May be null; each dismissal checks for null and for isShowing before closing it.
     */
    public final Dialog dialog;

    public OptionClickListener(AddWatermarkMain addWatermarkMain, Dialog dialog, int code) {
        this.code = code;
        this.activity = addWatermarkMain;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AddWatermarkMain addWatermarkMain = this.activity;
        Dialog dialog = this.dialog;
        switch (this.code) {
            // The calling dialog is closed before the full-screen tutorial opens, so the two are
            // not shown together.
            case 0:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Full-screen tutorial: tapping it closes it, the video link opens the tutorial video
                Dialog tutorialDialog = new Dialog(addWatermarkMain, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // Window features must be requested before setContentView,
                // so this call has to stay ahead of it.
                tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                tutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                tutorialDialog.setContentView(R.layout.dialog_tutorial);
                // A touch outside the content also closes the tutorial, besides the tap handled by
                // code 16.
                tutorialDialog.setCanceledOnTouchOutside(true);
                // Code 16 only dismisses the dialog it is given, so a tap anywhere on the
                // tutorial's root view closes it.
                tutorialDialog.findViewById(R.id.tutorial_master_view).setOnClickListener(new OptionClickListener(addWatermarkMain, tutorialDialog, 16));
                // Code 17 opens the video and then dismisses this tutorial dialog.
                tutorialDialog.findViewById(R.id.video_link_1).setOnClickListener(new OptionClickListener(addWatermarkMain, tutorialDialog, 17));
                tutorialDialog.show();
                break;
            // Codes 1, 15, 16, 18 and 19 only close the dialog.
            case 1:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 2:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The picker opens only if storagePermissionGranted is already true right after
                // this call; otherwise the tap ends with the dialog closed and nothing launched.
                addWatermarkMain.requestStoragePermission();
                if (addWatermarkMain.storagePermissionGranted) {
                    // OPEN_DOCUMENT with the OPENABLE category limits choices to documents that
                    // can be opened as a stream; the chosen image comes back through
                    // pickSourceLauncher's result callback.
                    Intent pickImageIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    pickImageIntent.addCategory("android.intent.category.OPENABLE");
                    pickImageIntent.setType("image/*");
                    addWatermarkMain.pickSourceLauncher.launch(pickImageIntent);
                    break;
                }
                break;
            // Code 3 repeats code 2 step for step.
            case 3:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.requestStoragePermission();
                if (addWatermarkMain.storagePermissionGranted) {
                    Intent pickImageIntentAlt = new Intent("android.intent.action.OPEN_DOCUMENT");
                    pickImageIntentAlt.addCategory("android.intent.category.OPENABLE");
                    pickImageIntentAlt.setType("image/*");
                    addWatermarkMain.pickSourceLauncher.launch(pickImageIntentAlt);
                    break;
                }
                break;
            // Codes 4 and 5 both close the dialog and hand off to takePhoto, with no permission
            // check in this class.
            case 4:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.takePhoto();
                break;
            case 5:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.takePhoto();
                break;
            // Codes 6 and 7 match codes 2 and 3, but allow several images to be picked at once and
            // deliver the result through pickFontLauncher.
            case 6:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.requestStoragePermission();
                if (addWatermarkMain.storagePermissionGranted) {
                    Intent pickImagesIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    pickImagesIntent.addCategory("android.intent.category.OPENABLE");
                    pickImagesIntent.setType("image/*");
                    int watermarkType = AddWatermarkMain.watermarkType;
                    // ALLOW_MULTIPLE lets the picker return several URIs, usually in the result's
                    // ClipData, rather than a single data URI.
                    pickImagesIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    addWatermarkMain.pickFontLauncher.launch(pickImagesIntent);
                    break;
                }
                break;
            case 7:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.requestStoragePermission();
                if (addWatermarkMain.storagePermissionGranted) {
                    Intent pickImagesIntentAlt = new Intent("android.intent.action.OPEN_DOCUMENT");
                    pickImagesIntentAlt.addCategory("android.intent.category.OPENABLE");
                    pickImagesIntentAlt.setType("image/*");
                    int type = AddWatermarkMain.watermarkType;
                    pickImagesIntentAlt.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    addWatermarkMain.pickFontLauncher.launch(pickImagesIntentAlt);
                    break;
                }
                break;
            // Codes 8, 9, 20 and 21 reload the first history entry as the source image; they
            // assume both historyFileUris and historyFileNames hold an element at index 0.
            case 8:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Index 0 is taken for both the URI and the file name, so the two history
                // structures have to stay in matching order.
                addWatermarkMain.sourceFileUri = (Uri) addWatermarkMain.historyFileUris.get(0);
                addWatermarkMain.sourceFileName = addWatermarkMain.historyFileNames[0];
                // sourceRotation is static, so this reset to 0 applies class-wide before the save
                // and reload that follow.
                AddWatermarkMain.sourceRotation = 0;
                // Preferences are saved only after the new URI, name and rotation are set; the
                // image is then loaded, and only after that is the preview redrawn and the
                // controls refreshed.
                addWatermarkMain.savePreferences();
                addWatermarkMain.loadSourceImage();
                addWatermarkMain.redrawPreview();
                addWatermarkMain.updateControls();
                break;
            case 9:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.sourceFileUri = (Uri) addWatermarkMain.historyFileUris.get(0);
                addWatermarkMain.sourceFileName = addWatermarkMain.historyFileNames[0];
                AddWatermarkMain.sourceRotation = 0;
                addWatermarkMain.savePreferences();
                addWatermarkMain.loadSourceImage();
                addWatermarkMain.redrawPreview();
                addWatermarkMain.updateControls();
                break;
            // Code 10 commits the pending selectedAlignment and selectedMargin to the values the
            // watermark uses, closes the dialog, sets the matching alignment icon and redraws.
            case 10:
                addWatermarkMain.watermarkAlignment = addWatermarkMain.selectedAlignment;
                addWatermarkMain.watermarkMargin = addWatermarkMain.selectedMargin;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Alignment values 1 to 9 each pick their own icon, and 0 or any other value shows
                // the none icon; for example, 5 shows ic_btn_align_mr.
                switch (addWatermarkMain.watermarkAlignment) {
                    case 1:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_mm);
                        break;
                    case 2:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_tl);
                        break;
                    case 3:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_tm);
                        break;
                    case 4:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_tr);
                        break;
                    case 5:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_mr);
                        break;
                    case 6:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_br);
                        break;
                    case 7:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_bm);
                        break;
                    case 8:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_bl);
                        break;
                    case 9:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_ml);
                        break;
                    default:
                        addWatermarkMain.alignmentButton.setImageResource(R.drawable.ic_btn_align_none);
                        break;
                }
                // The redraw comes after both fields are committed, so the preview uses the new
                // alignment and margin together.
                addWatermarkMain.redrawPreview();
                break;
            // Code 11 writes only selectedMargin; watermarkMargin keeps its old value until code
            // 10 runs.
            case 11:
                String text = addWatermarkMain.marginEditText.getText().toString();
                // Empty text skips parsing, and text that fails to parse or a value outside 0 to
                // 10 leaves selectedMargin unchanged; the dialog closes in every case.
                if (text.length() > 0) {
                    try {
                        float value = Float.parseFloat(text);
                        if (value >= 0.0f && value <= 10.0f) {
                            addWatermarkMain.selectedMargin = value;
                        }
                    } catch (Exception e) {
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                TextView textView = addWatermarkMain.marginLabel;
                StringBuilder sb = new StringBuilder();
                // The label shows at most one decimal and the seek bar works in tenths: a margin
                // of 2.5 gives the label 2.5% and progress 25, and 10 gives 10% and progress 100.
                sb.append(new DecimalFormat("#.#").format(addWatermarkMain.selectedMargin));
                sb.append("%");
                textView.setText(sb.toString());
                // The int cast truncates the tenths value rather than rounding it.
                addWatermarkMain.marginSeekBar.setProgress((int) (addWatermarkMain.selectedMargin * 10.0f));
                break;
            // Codes 12, 13 and 14 follow one pattern: parse the field, accept only an in-range
            // whole number, close the dialog, then refresh the controls and the preview. Size
            // accepts 1 to 100.
            case 12:
                String sizeText = addWatermarkMain.sizeEditText.getText().toString();
                if (sizeText.length() > 0) {
                    try {
                        int size = Integer.parseInt(sizeText);
                        if (size >= 1 && size <= 100) {
                            addWatermarkMain.relativeSize = size;
                        }
                    } catch (Exception e) {
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.updateControls();
                addWatermarkMain.redrawPreview();
                break;
            // Transparency accepts 0 to 100 inclusive; an entry of 101 or of 12.5 is ignored and
            // the old value stays.
            case 13:
                String transparencyText = addWatermarkMain.transparencyEditText.getText().toString();
                if (transparencyText.length() > 0) {
                    try {
                        int transparency = Integer.parseInt(transparencyText);
                        if (transparency >= 0 && transparency <= 100) {
                            addWatermarkMain.watermarkTransparency = transparency;
                        }
                    } catch (Exception e) {
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.updateControls();
                addWatermarkMain.redrawPreview();
                break;
            // Rotation accepts -180 to 180, the same range ToolbarClickListener's step buttons
            // keep dialogRotation within.
            case 14:
                String rotationText = addWatermarkMain.rotationEditText.getText().toString();
                if (rotationText.length() > 0) {
                    try {
                        int rotation = Integer.parseInt(rotationText);
                        if (rotation >= -180 && rotation <= 180) {
                            addWatermarkMain.watermarkRotation = rotation;
                        }
                    } catch (Exception e) {
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.updateControls();
                addWatermarkMain.redrawPreview();
                break;
            case 15:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 16:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            // Code 17 first tries the video app's own URI scheme; if starting that activity
            // throws, for example when no app handles the scheme, the web address is opened
            // instead, and the dialog is dismissed afterwards.
            case 17:
                Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:pN3vr-W1HOA"));
                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=pN3vr-W1HOA"));
                try {
                    addWatermarkMain.startActivity(appIntent);
                } catch (Exception e) {
                    addWatermarkMain.startActivity(webIntent);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 18:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 19:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            // Same steps as codes 8 and 9.
            case 20:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.sourceFileUri = (Uri) addWatermarkMain.historyFileUris.get(0);
                addWatermarkMain.sourceFileName = addWatermarkMain.historyFileNames[0];
                AddWatermarkMain.sourceRotation = 0;
                addWatermarkMain.savePreferences();
                addWatermarkMain.loadSourceImage();
                addWatermarkMain.redrawPreview();
                addWatermarkMain.updateControls();
                break;
            case 21:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.sourceFileUri = (Uri) addWatermarkMain.historyFileUris.get(0);
                addWatermarkMain.sourceFileName = addWatermarkMain.historyFileNames[0];
                AddWatermarkMain.sourceRotation = 0;
                addWatermarkMain.savePreferences();
                addWatermarkMain.loadSourceImage();
                addWatermarkMain.redrawPreview();
                addWatermarkMain.updateControls();
                break;
            // Code 22 and the default both close the dialog and open the OptionsHistory screen as
            // a separate activity.
            case 22:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.startActivity(new Intent(addWatermarkMain, OptionsHistory.class));
                break;
            default:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                addWatermarkMain.startActivity(new Intent(addWatermarkMain, OptionsHistory.class));
                break;
        }
    }
}
