/*
 * Handles the results of two document picks, with index choosing the branch: index 0 takes one
 * source image, and any other index takes a batch of them. Both branches act only on RESULT_OK
 * with a non-null result intent, and then write the source fields of main. The single branch
 * leaves batch mode, saves preferences, reloads the source and watermark images, then refreshes
 * the preview and controls. The batch branch refills main's URI and name lists, makes the last
 * pick the current source, and asks with a yes/no dialog whether to process all picks. Exceptions
 * from either branch are caught and stop the remaining steps.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

import java.util.ArrayList;

public final class AddWatermarkResultListener implements ActivityResultCallback {

    /**
     * Branch selector: 0 means a single pick, and every other value, negative ones included, means
     * a batch pick.
     */
    public final int index;

    public final AddWatermarkMain main;

    public AddWatermarkResultListener(AddWatermarkMain main, int index) {
        this.index = index;
        this.main = main;
    }

    /**
     * Both branches cast obj to ActivityResult before their try block, so a result of another type
     * throws ClassCastException out of this method.
     */
    @Override
    public final void onActivityResult(Object obj) {
        switch (this.index) {
            case 0:
                ActivityResult result = (ActivityResult) obj;
                int watermarkType = AddWatermarkMain.watermarkType;
                // A cancelled pick or a null result intent leaves every field unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        try {
                            // Clearing both flags takes main out of batch mode, and the rotation
                            // is reset for the new image.
                            main.autoProcessEnabled = false;
                            main.multipleSources = false;
                            main.sourceFileUri = uri;
                            main.sourceFileName = main.getFileName(uri);
                            AddWatermarkMain.sourceRotation = 0;
                            // If a step from getFileName onward throws, the catch skips the rest,
                            // and the fields already set stay set. For example, if loadSourceImage
                            // fails, the new URI is kept but nothing is redrawn.
                            main.savePreferences();
                            main.loadSourceImage();
                            main.loadWatermarkImage();
                            main.redrawPreview();
                            main.updateControls();
                            return;
                        } catch (Exception unused) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                ActivityResult result2 = (ActivityResult) obj;
                ArrayList<String> names = main.sourceNames;
                ArrayList<Uri> uris = main.sourceUris;
                if (result2.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result2.getData();
                    if (intent != null) {
                        // A multi-item pick arrives as ClipData. Otherwise the single URI from
                        // getData is used, and it is added even when it is null.
                        ClipData clipData = intent.getClipData();
                        ArrayList<Uri> newUris = new ArrayList<>();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                newUris.add(clipData.getItemAt(i).getUri());
                            }
                        } else {
                            newUris.add(intent.getData());
                        }
                        try {
                            // The lists are cleared and refilled in place, so main keeps the same
                            // list objects, and names stay index-aligned with uris.
                            uris.clear();
                            names.clear();
                            uris.addAll(newUris);
                            // The loop reads newUris by the same index as uris, which holds the
                            // same items, so each name matches its URI.
                            for (int i = 0; i < uris.size(); i++) {
                                names.add(main.getFileName(newUris.get(i)));
                            }
                            main.multipleSources = true;
                            // The last pick becomes the current source: with three picks, index 2.
                            // With zero ClipData items, get(-1) throws and the catch returns,
                            // leaving both lists already emptied.
                            main.sourceFileUri = uris.get(uris.size() - 1);
                            main.sourceFileName = names.get(names.size() - 1);
                            AddWatermarkMain.sourceRotation = 0;
                            if (uris.size() > 0) {
                                String strMsg;
                                // A targetAfterSaveOption of 2 selects the sharing wording, and
                                // the image count fills the format's placeholder.
                                if (main.targetAfterSaveOption != 2) {
                                    strMsg = String.format(main.getString(R.string.auto_processing_confirm_images), uris.size());
                                } else {
                                    strMsg = String.format(main.getString(R.string.auto_processing_and_sharing_confirm_images), uris.size());
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(main);
                                builder.setMessage(strMsg);
                                // The choice is handed to MainDialogListener, with code 2 for no
                                // and code 1 for yes.
                                builder.setNegativeButton(R.string.no, new MainDialogListener(main, 2));
                                builder.setPositiveButton(R.string.yes, new MainDialogListener(main, 1));
                                builder.show();
                                return;
                            }
                            return;
                        } catch (Exception unused) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
