/*
 * Responds to a dialog button in one of two ways, chosen by the action given to the constructor.
 * Action 0 builds a plain-text email bug report from the error text, a one-line device summary
 * read from the AddWatermarkMain activity and storage details from WatermarkUtils, then opens a
 * share chooser. Every other action reads a JSON backup key by key into a BackupSettings object.
 * It writes the accepted values into one SharedPreferences editor, and some of them into
 * OptionsGeneral fields, then commits, calls refreshOptions and shows an alert with the counts.
 * The fields are set once and read only when clicked, so the casts listed in the class comment are
 * checked only at that moment.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.exif.WatermarkUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import prefs.PreferenceHelper;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;

import java.io.File;
import java.util.Locale;

/**
 * Handles a button press in a dialog. Action 0 sends a bug report: the activity must be an
 * AddWatermarkMain, and payload and source are the error text and its detail. Any other action
 * restores settings: the activity must be an OptionsGeneral, payload a BackupSettings and source a
 * JsonObject. Other types fail with a ClassCastException.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Host activity, cast to AddWatermarkMain or OptionsGeneral depending on action, both for
     * reading state and for showing the dialog or chooser.
     */
    public final AppCompatActivity activity;
    /**
     * 0 selects the bug report; any other value, negatives included, selects the restore.
     */
    public final int action;
    public final Object payload;
    public final Object source;

    /**
     * Action is the last argument but the second field. Nothing is checked here, so a mismatched
     * payload or source is only noticed when the button is pressed.
     */
    public DialogClickHandler(AppCompatActivity activity, Object payload, Object source, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
        this.source = source;
    }

    /**
     * The pressed button index and the dialog are ignored; what happens depends only on the action
     * fixed at construction.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                AppCompatActivity appCompatActivity = this.activity;
                // Both casts accept null, and a null summary or detail then prints as "null" in
                // the email body through string concatenation.
                String errorSummary = (String) this.payload;
                String errorDetails = (String) this.source;
                String localeToString = "";
                // Assigned in both the try and the catch, so it is definitely assigned before it
                // is used to build the device line.
                String localeToISO3Country;

                // getISO3Country throws MissingResourceException when the locale has no
                // three-letter country code. The catch then sets "???", while localeToString keeps
                // the value already read on the line before.
                try {
                    localeToString = ((AddWatermarkMain) appCompatActivity).getResources().getConfiguration().locale.toString();
                    localeToISO3Country = ((AddWatermarkMain) appCompatActivity).getResources().getConfiguration().locale.getISO3Country();
                } catch (Exception e) {
                    localeToISO3Country = "???";
                }

                String detailMsg;
                // An exception from any call while collecting device data leaves detailMsg empty
                // instead of propagating, and the error text is still used below.
                try {
                    new File("" + Environment.getExternalStorageDirectory());
                    // Builds one comma-separated line: model, API level, build, display width x
                    // height, density, max heap, last good and bad target sizes with bit depth,
                    // permission flags and locale. For example, maxMemory 268435456 bytes / 1024 /
                    // 1024 = 256 prints "256mb". Bit depth is "32" when use32BitsForBitmaps is
                    // set, else "24". The flags print "[C]" or "[-]" and then "[W]" or "[-]", so
                    // camera granted and storage denied gives "[C][-]".
                    detailMsg = (((((((((((((("" + Build.MODEL + ", API " + Build.VERSION.SDK_INT + ", Build " + ((AddWatermarkMain) appCompatActivity).packageBuild) + ", Display ") + ((AddWatermarkMain) appCompatActivity).getWindowManager().getDefaultDisplay().getWidth() + "x" + ((AddWatermarkMain) appCompatActivity).getWindowManager().getDefaultDisplay().getHeight()) + ", Density ") + Float.toString(((AddWatermarkMain) appCompatActivity).getResources().getDisplayMetrics().density)) + ", Heap ") + Long.toString(Runtime.getRuntime().maxMemory() / 1024 / 1024) + "mb") + ", Target g/b: ") + ((AddWatermarkMain) appCompatActivity).lastGoodImageWidth + "x" + ((AddWatermarkMain) appCompatActivity).lastGoodImageHeight + "/" + ((AddWatermarkMain) appCompatActivity).lastBadImageWidth + "x" + ((AddWatermarkMain) appCompatActivity).lastBadImageHeight) + "@" + (((AddWatermarkMain) appCompatActivity).use32BitsForBitmaps ? "32" : "24") + "bit") + ", Granted permissions: ") + (((AddWatermarkMain) appCompatActivity).cameraPermissionGranted ? "[C]" : "[-]") + (((AddWatermarkMain) appCompatActivity).storagePermissionGranted ? "[W]" : "[-]")) + ", Locale: ") + localeToISO3Country) + " (" + localeToString + ")";
                    // Storage details are optional; the device info is kept if they fail
                    try {
                        String storageInfo = WatermarkUtils.getStorageInfo(((AddWatermarkMain) appCompatActivity).getApplicationContext());
                        // str3 keeps the text with storage info so that the permission warning is
                        // appended after it, each on its own line.
                        String str3 = detailMsg + "\n" + storageInfo;
                        detailMsg = str3;
                        // The warning sits in the same try as getStorageInfo, so it appears only
                        // when the storage info itself was read without throwing.
                        if (!((AddWatermarkMain) appCompatActivity).storagePermissionGranted) {
                            detailMsg = str3 + "\nSTORAGE READ-WRITE PERMISSION NOT GRANTED!";
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    detailMsg = "";
                }

                // ACTION_SEND with type text/plain lets any app that accepts plain text handle the
                // report. Recipient, subject and body travel as standard extras.
                Intent intent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes a String array of recipients; the app's address is the first
                // of its two elements.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{((AddWatermarkMain) appCompatActivity).getString(R.string.app_email), ""});
                intent.putExtra(Intent.EXTRA_SUBJECT, ((AddWatermarkMain) appCompatActivity).getString(R.string.app_name_and_version) + " - " + ((AddWatermarkMain) appCompatActivity).getString(R.string.bug_report));
                // Body layout: the your_message placeholder in angle brackets, a blank line,
                // "[error]:", then the summary followed by a period, the details, a blank line,
                // "[device_info]:" and detailMsg. A summary "Out of memory" becomes "Out of
                // memory." in the body.
                intent.putExtra(Intent.EXTRA_TEXT, "<" + ((AddWatermarkMain) appCompatActivity).getString(R.string.your_message) + ">\n\n[" + ((AddWatermarkMain) appCompatActivity).getString(R.string.error) + "]:\n" + errorSummary + ".\n" + errorDetails + "\n\n[" + ((AddWatermarkMain) appCompatActivity).getString(R.string.device_info) + "]:\n" + detailMsg);
                intent.setType("text/plain");
                ((AddWatermarkMain) appCompatActivity).startActivity(Intent.createChooser(intent, ((AddWatermarkMain) appCompatActivity).getString(R.string.send_email)));
                // Returning here keeps case 0 from falling through into the restore branch.
                return;
            default:
                restoreSettings();
                return;
        }
    }

    // Restores each setting from the backup, counting restored and failed entries
    private void restoreSettings() {
        // Set true right after commit. An exception before that point, from getting the editor or
        // from commit, keeps it false and selects the failure dialog. refreshOptions runs after
        // the flag is set, so if it throws the restore still counts as done.
        boolean restored = false;
        AppCompatActivity appCompatActivity = this.activity;
        // These casts run before the try, so a source that is not a JsonObject or a payload that
        // is not a BackupSettings throws out of the method and no dialog is shown.
        JsonObject jsonSettings = (JsonObject) this.source;
        BackupSettings backupSettings = (BackupSettings) this.payload;
        // restoredCount counts keys that passed; failedCount counts keys whose read or write
        // threw. Each key adds at most one to either counter.
        int restoredCount = 0;
        int failedCount = 0;
        try {
            // A throw here, for example when the activity is not an OptionsGeneral, skips every
            // key and leaves restoredCount at 0.
            SharedPreferences.Editor edit = PreferenceHelper.getPreferences((OptionsGeneral) appCompatActivity).edit();
            try {
                // Each key has its own try, so a missing or mistyped key only adds to failedCount and the
                // rest still restore. The backup object takes the read value before the range
                // check. Only the preference and the activity field are guarded.
                backupSettings.setWatermarkType(jsonSettings.get("WatermarkType").getAsInt());
                // A value outside the accepted set is counted neither as restored nor as failed,
                // so restoredCount + failedCount can be less than the number of keys read.
                if (backupSettings.getWatermarkType() == 1 || backupSettings.getWatermarkType() == 2) {
                    edit.putInt("WatermarkType", backupSettings.getWatermarkType());
                    ((OptionsGeneral) appCompatActivity).watermarkType = backupSettings.getWatermarkType();
                    // This is the first key, so both counters are still 0 here and 0 + 1 equals
                    // the ++ used for the keys below.
                    restoredCount = 0 + 1;
                }
            } catch (Exception e) {
                failedCount = 0 + 1;
            }
            try {
                // No validation for this string. Gson's getAsString also turns a JSON number into
                // its text, so 12 is stored as "12".
                BackupSettings.setTargetNameAddition(backupSettings, jsonSettings.get("TargetNameAddition").getAsString());
                edit.putString("TargetNameAddition", BackupSettings.getTargetNameAddition(backupSettings));
                ((OptionsGeneral) appCompatActivity).targetNameAddition = BackupSettings.getTargetNameAddition(backupSettings);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setFileFormat(backupSettings, jsonSettings.get("TargetFileFormat").getAsInt());
                // Accepted formats are 0, 1 and 2; any other int is skipped without being counted.
                if (BackupSettings.getFileFormat(backupSettings) == 0 || BackupSettings.getFileFormat(backupSettings) == 1 || BackupSettings.getFileFormat(backupSettings) == 2) {
                    edit.putInt("TargetFileFormat", BackupSettings.getFileFormat(backupSettings));
                    ((OptionsGeneral) appCompatActivity).targetFileFormat = BackupSettings.getFileFormat(backupSettings);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Range is 30 to 100 inclusive: 85 is restored, 20 is skipped uncounted. Gson's
                // getAsInt also parses a numeric JSON string, so "85" restores as 85, while "high"
                // throws NumberFormatException and counts as failed.
                BackupSettings.setJpegQuality(backupSettings, jsonSettings.get("TargetJpegQuality").getAsInt());
                if (BackupSettings.getJpegQuality(backupSettings) >= 30 && BackupSettings.getJpegQuality(backupSettings) <= 100) {
                    edit.putInt("TargetJpegQuality", BackupSettings.getJpegQuality(backupSettings));
                    ((OptionsGeneral) appCompatActivity).targetJpegQuality = BackupSettings.getJpegQuality(backupSettings);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // getAsBoolean rarely throws for a primitive, because Gson parses the text of a
                // non-boolean value. "true" gives true, while 1 or "yes" gives false, and the key
                // still counts as restored. A JSON null, object or array throws and counts as
                // failed.
                BackupSettings.setResized(backupSettings, jsonSettings.get("TargetResized").getAsBoolean());
                edit.putBoolean("TargetResized", BackupSettings.getResized(backupSettings));
                ((OptionsGeneral) appCompatActivity).targetResized = BackupSettings.getResized(backupSettings);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setDownsizeTo(backupSettings, jsonSettings.get("TargetDownsizeTo").getAsInt());
                // Range is 1 to 9999 inclusive, so 0 or 10000 leaves the stored value unchanged.
                if (BackupSettings.getDownsizeTo(backupSettings) >= 1 && BackupSettings.getDownsizeTo(backupSettings) <= 9999) {
                    edit.putInt("TargetDownsizeTo", BackupSettings.getDownsizeTo(backupSettings));
                    ((OptionsGeneral) appCompatActivity).targetDownsizeTo = BackupSettings.getDownsizeTo(backupSettings);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Like the other booleans, this is written to the editor and the activity without
                // any range check.
                backupSettings.setUse32BitsForBitmaps(jsonSettings.get("Use32BitsForBitmaps").getAsBoolean());
                edit.putBoolean("Use32BitsForBitmaps", backupSettings.getUse32BitsForBitmaps());
                ((OptionsGeneral) appCompatActivity).use32BitsForBitmaps = backupSettings.getUse32BitsForBitmaps();
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setShareMenuOption(backupSettings, jsonSettings.get("ShareMenuOption").getAsInt());
                // Only 0 and 1 are accepted.
                if (BackupSettings.getShareMenuOption(backupSettings) == 0 || BackupSettings.getShareMenuOption(backupSettings) == 1) {
                    edit.putInt("ShareMenuOption", BackupSettings.getShareMenuOption(backupSettings));
                    ((OptionsGeneral) appCompatActivity).shareMenuOption = BackupSettings.getShareMenuOption(backupSettings);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setShareMenuConfirm(backupSettings, jsonSettings.get("ShareMenuConfirmOption").getAsBoolean());
                edit.putBoolean("ShareMenuConfirmOption", BackupSettings.getShareMenuConfirm(backupSettings));
                ((OptionsGeneral) appCompatActivity).shareMenuConfirmOption = BackupSettings.getShareMenuConfirm(backupSettings);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setAfterSaveOption(backupSettings, jsonSettings.get("TargetAfterSaveOption").getAsInt());
                // Only 0 and 2 are accepted; a backup holding 1 is skipped and counted neither
                // way.
                if (BackupSettings.getAfterSaveOption(backupSettings) == 0 || BackupSettings.getAfterSaveOption(backupSettings) == 2) {
                    edit.putInt("TargetAfterSaveOption", BackupSettings.getAfterSaveOption(backupSettings));
                    ((OptionsGeneral) appCompatActivity).afterSaveOption = BackupSettings.getAfterSaveOption(backupSettings);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // The subject string is restored as read, with no length or content check.
                backupSettings.setShareIntentSubject(jsonSettings.get("ShareIntentSubject").getAsString());
                edit.putString("ShareIntentSubject", backupSettings.getShareIntentSubject());
                ((OptionsGeneral) appCompatActivity).shareIntentSubject = backupSettings.getShareIntentSubject();
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setExifEnabled(backupSettings, jsonSettings.get("TargetExifEnabled").getAsBoolean());
                edit.putBoolean("TargetExifEnabled", BackupSettings.getExifEnabled(backupSettings));
                ((OptionsGeneral) appCompatActivity).targetExifEnabled = BackupSettings.getExifEnabled(backupSettings);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.setUseExifRotation(jsonSettings.get("UseExifRotation").getAsBoolean());
                edit.putBoolean("UseExifRotation", backupSettings.getUseExifRotation());
                ((OptionsGeneral) appCompatActivity).useExifRotation = backupSettings.getUseExifRotation();
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // From this key onward, values go only to the editor, and no OptionsGeneral field
                // is set. Transparency must be 0 to 100 inclusive.
                backupSettings.watermarkTransparency = jsonSettings.get("WatermarkTransparency").getAsInt();
                if (backupSettings.watermarkTransparency >= 0 && backupSettings.watermarkTransparency <= 100) {
                    edit.putInt("WatermarkTransparency", backupSettings.watermarkTransparency);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkRotation = jsonSettings.get("WatermarkRotation").getAsInt();
                // Rotation is accepted from -180 to 180 inclusive, so 270 is skipped.
                if (backupSettings.watermarkRotation >= -180 && backupSettings.watermarkRotation <= 180) {
                    edit.putInt("WatermarkRotation", backupSettings.watermarkRotation);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkRelativeSize = jsonSettings.get("WatermarkRelativeSize").getAsInt();
                // Relative size must be at least 1, so 0 is skipped along with anything above 100.
                if (backupSettings.watermarkRelativeSize >= 1 && backupSettings.watermarkRelativeSize <= 100) {
                    edit.putInt("WatermarkRelativeSize", backupSettings.watermarkRelativeSize);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkAlignment = jsonSettings.get("WatermarkAlignment").getAsInt();
                // Alignment is accepted from -9 to 9 inclusive.
                if (backupSettings.watermarkAlignment >= -9 && backupSettings.watermarkAlignment <= 9) {
                    edit.putInt("WatermarkAlignment", backupSettings.watermarkAlignment);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkMargin = jsonSettings.get("WatermarkMargin").getAsFloat();
                // Margin is a float from 0 to 10 inclusive. A NaN parsed from the string "NaN"
                // fails both comparisons and is skipped uncounted.
                if (backupSettings.watermarkMargin >= 0.0f && backupSettings.watermarkMargin <= 10.0f) {
                    edit.putFloat("WatermarkMargin", backupSettings.watermarkMargin);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkXPos = jsonSettings.get("WatermarkXPos").getAsFloat();
                // X and Y positions share the range 0 to 100 inclusive.
                if (backupSettings.watermarkXPos >= 0.0f && backupSettings.watermarkXPos <= 100.0f) {
                    edit.putFloat("WatermarkXPos", backupSettings.watermarkXPos);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkYPos = jsonSettings.get("WatermarkYPos").getAsFloat();
                if (backupSettings.watermarkYPos >= 0.0f && backupSettings.watermarkYPos <= 100.0f) {
                    edit.putFloat("WatermarkYPos", backupSettings.watermarkYPos);
                    restoredCount++;
                }
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // The loop is bounded by the backup array, so extra JSON entries are ignored, and
                // a shorter JSON array leaves the higher indices unwritten. A JSON null entry
                // keeps the value already in the backup array, and that value is still written.
                // For example, with 5 slots and a 3-entry array ["a", null, "c"], keys [0] to [2]
                // are written, [1] with the existing value. Locale.US keeps %d in ASCII digits,
                // giving "WatermarkImageFileNameRecent[0]". The whole array counts as one restored
                // key, even when it is empty.
                JsonArray array = jsonSettings.get("WatermarkImageFileNameRecent").getAsJsonArray();
                for (int i = 0; i < backupSettings.imageFileNameRecents.length; i++) {
                    if (i < array.size()) {
                        if (!array.get(i).isJsonNull()) {
                            backupSettings.imageFileNameRecents[i] = array.get(i).getAsString();
                        }
                        // An entry that is not a string primitive throws here mid-loop. The
                        // earlier indices stay in the editor, and the array counts as failed.
                        edit.putString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), backupSettings.imageFileNameRecents[i]);
                    }
                }
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Same per-index rules as the file name list above, applied to the URI array that
                // BackupSettings exposes.
                JsonArray array = jsonSettings.get("WatermarkImageFileUriRecent").getAsJsonArray();
                for (int i = 0; i < BackupSettings.getImageFileUriRecents(backupSettings).length; i++) {
                    if (i < array.size()) {
                        if (!array.get(i).isJsonNull()) {
                            BackupSettings.getImageFileUriRecents(backupSettings)[i] = array.get(i).getAsString();
                        }
                        edit.putString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), BackupSettings.getImageFileUriRecents(backupSettings)[i]);
                    }
                }
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Same per-index rules, with keys "WatermarkImageSettingsRecent[i]".
                JsonArray array = jsonSettings.get("WatermarkImageSettingsRecent").getAsJsonArray();
                for (int i = 0; i < backupSettings.imageSettingsRecents.length; i++) {
                    if (i < array.size()) {
                        if (!array.get(i).isJsonNull()) {
                            backupSettings.imageSettingsRecents[i] = array.get(i).getAsString();
                        }
                        edit.putString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), backupSettings.imageSettingsRecents[i]);
                    }
                }
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // The URI and file name are stored as plain strings without checking that they
                // point to anything.
                backupSettings.watermarkFileUri = jsonSettings.get("WatermarkFileUri").getAsString();
                edit.putString("WatermarkFileUri", backupSettings.watermarkFileUri);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkFileName = jsonSettings.get("WatermarkFileName").getAsString();
                edit.putString("WatermarkFileName", backupSettings.watermarkFileName);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Both flip flags go to the editor only.
                BackupSettings.setFlipHorizontal(backupSettings, jsonSettings.get("ImageWatermarkFlipHorizontal").getAsBoolean());
                edit.putBoolean("ImageWatermarkFlipHorizontal", BackupSettings.getFlipHorizontal(backupSettings));
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                BackupSettings.setFlipVertical(backupSettings, jsonSettings.get("ImageWatermarkFlipVertical").getAsBoolean());
                edit.putBoolean("ImageWatermarkFlipVertical", BackupSettings.getFlipVertical(backupSettings));
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Text recents and text settings recents follow the same per-index rules as the
                // image lists.
                JsonArray array = jsonSettings.get("WatermarkTextRecent").getAsJsonArray();
                for (int i = 0; i < BackupSettings.getTextRecents(backupSettings).length; i++) {
                    if (i < array.size()) {
                        if (!array.get(i).isJsonNull()) {
                            BackupSettings.getTextRecents(backupSettings)[i] = array.get(i).getAsString();
                        }
                        edit.putString(String.format(Locale.US, "WatermarkTextRecent[%d]", i), BackupSettings.getTextRecents(backupSettings)[i]);
                    }
                }
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                JsonArray array = jsonSettings.get("WatermarkTextSettingsRecent").getAsJsonArray();
                for (int i = 0; i < BackupSettings.getTextSettingsRecents(backupSettings).length; i++) {
                    if (i < array.size()) {
                        if (!array.get(i).isJsonNull()) {
                            BackupSettings.getTextSettingsRecents(backupSettings)[i] = array.get(i).getAsString();
                        }
                        edit.putString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", i), BackupSettings.getTextSettingsRecents(backupSettings)[i]);
                    }
                }
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkText = jsonSettings.get("WatermarkText").getAsString();
                edit.putString("WatermarkText", backupSettings.watermarkText);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // From here to the end, ints and floats such as font, colors, widths, radii and
                // offsets are written without any range check, unlike the earlier numeric keys.
                backupSettings.watermarkFont = jsonSettings.get("WatermarkFont").getAsInt();
                edit.putInt("WatermarkFont", backupSettings.watermarkFont);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkColor = jsonSettings.get("WatermarkColor").getAsInt();
                edit.putInt("WatermarkColor", backupSettings.watermarkColor);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Stroke and shadow on/off flags use the same lenient boolean parsing described
                // above.
                backupSettings.watermarkStroked = jsonSettings.get("WatermarkStroked").getAsBoolean();
                edit.putBoolean("WatermarkStroked", backupSettings.watermarkStroked);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.strokeWidth = jsonSettings.get("WatermarkStrokeWidth").getAsFloat();
                edit.putFloat("WatermarkStrokeWidth", backupSettings.strokeWidth);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.strokeColor = jsonSettings.get("WatermarkStrokeColor").getAsInt();
                edit.putInt("WatermarkStrokeColor", backupSettings.strokeColor);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.watermarkShadowed = jsonSettings.get("WatermarkShadowed").getAsBoolean();
                edit.putBoolean("WatermarkShadowed", backupSettings.watermarkShadowed);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.shadowRadius = jsonSettings.get("WatermarkShadowRadius").getAsFloat();
                edit.putFloat("WatermarkShadowRadius", backupSettings.shadowRadius);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.shadowOffsetX = jsonSettings.get("WatermarkShadowOffsetX").getAsFloat();
                edit.putFloat("WatermarkShadowOffsetX", backupSettings.shadowOffsetX);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.shadowOffsetY = jsonSettings.get("WatermarkShadowOffsetY").getAsFloat();
                edit.putFloat("WatermarkShadowOffsetY", backupSettings.shadowOffsetY);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.shadowColor = jsonSettings.get("WatermarkShadowColor").getAsInt();
                edit.putInt("WatermarkShadowColor", backupSettings.shadowColor);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Background settings are restored the same way, without any validation.
                backupSettings.backgroundEnabled = jsonSettings.get("WatermarkBackgroundEnabled").getAsBoolean();
                edit.putBoolean("WatermarkBackgroundEnabled", backupSettings.backgroundEnabled);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.backgroundColor = jsonSettings.get("WatermarkBackgroundColor").getAsInt();
                edit.putInt("WatermarkBackgroundColor", backupSettings.backgroundColor);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.backgroundMargin = jsonSettings.get("WatermarkBackgroundMargin").getAsFloat();
                edit.putFloat("WatermarkBackgroundMargin", backupSettings.backgroundMargin);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.cornerRadius = jsonSettings.get("WatermarkBackgroundCornerRadius").getAsFloat();
                edit.putFloat("WatermarkBackgroundCornerRadius", backupSettings.cornerRadius);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                // Horizontal and vertical text alignment accept any int, unlike
                // WatermarkAlignment's -9 to 9 check.
                backupSettings.horizontalAlignment = jsonSettings.get("WatermarkTextHorizontalAlignment").getAsInt();
                edit.putInt("WatermarkTextHorizontalAlignment", backupSettings.horizontalAlignment);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            try {
                backupSettings.verticalAlignment = jsonSettings.get("WatermarkTextVerticalAlignment").getAsInt();
                edit.putInt("WatermarkTextVerticalAlignment", backupSettings.verticalAlignment);
                restoredCount++;
            } catch (Exception e) {
                failedCount++;
            }
            // Writes every accepted key at once, synchronously on this thread. The editor is never
            // cleared, so keys that failed or were out of range keep their previously stored
            // values.
            edit.commit();
            restored = true;
            ((OptionsGeneral) appCompatActivity).refreshOptions();
        } catch (Exception e) {
        }
        // The failure dialog shows restoredCount, which is 0 when nothing was accepted or when the editor
        // could not be obtained.
        if (!restored || restoredCount <= 0) {
            // Failure dialog, shown when the editor step threw or when no key was restored. It
            // carries a warning icon and the app name as title.
            AlertDialog.Builder builder = new AlertDialog.Builder(((OptionsGeneral) appCompatActivity));
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setTitle(((OptionsGeneral) appCompatActivity).getString(R.string.app_name));
            // restoredCount fills the single format argument of the localized message.
            builder.setMessage(String.format(((OptionsGeneral) appCompatActivity).getString(R.string.message_settings_could_not_be_restored), restoredCount));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else {
            // The success dialog sets no icon or title, only the message and OK button.
            AlertDialog.Builder builder = new AlertDialog.Builder(((OptionsGeneral) appCompatActivity));
            // restoredCount + failedCount is the number of keys tried without counting out-of-range values. Of the 46
            // keys, if 2 are missing and 1 is out of range, the message reads 43 of 45.
            builder.setMessage(String.format(((OptionsGeneral) appCompatActivity).getString(R.string.message_settings_were_restored), restoredCount, restoredCount + failedCount));
            // A null listener lets the button simply dismiss the dialog.
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }
}
