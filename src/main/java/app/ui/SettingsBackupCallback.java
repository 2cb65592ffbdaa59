/*
 * Handles the two results of the settings backup feature, selected by the action code. Code 0
 * takes the Uri of a document to write and reads every listed key from the shared preferences,
 * falling back to fixed defaults. It builds one Gson JsonObject with scalar properties and five
 * twenty-element string arrays, writes it as text, and reports success or the exception in a
 * dialog. Other codes take a document-picker ActivityResult, accept only a name ending in .awbp,
 * read and parse the file, and check ApplicationBuild. They then ask for confirmation before
 * anything is handed to DialogClickHandler; each rejection ends in a dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import app.exif.WatermarkUtils;
import prefs.PreferenceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * One instance serves one direction, with the activity and action code fixed at construction. The
 * activity supplies preferences, resources, the content resolver and the dialog context.
 */
public final class SettingsBackupCallback implements BackupResultCallback {

    public final OptionsGeneral activity;
    public final int action;

    public SettingsBackupCallback(final OptionsGeneral activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * The result arrives as Object and is cast to Uri for code 0 and to ActivityResult otherwise.
     * A mismatched pairing fails with ClassCastException.
     */
    public void onActivityResult(final Object o) {
        switch (action) {
            case 0: {
                final Uri uri = (Uri) o;
                final OptionsGeneral general = this.activity;
                final int defaultFlag = OptionsGeneral.DEFAULT_FLAG;
                // A null Uri ends this branch silently: no file is written and no dialog appears.
                if (uri != null) {
                    final JsonObject json = new JsonObject();
                    // These local arrays only stage the values read from preferences before they
                    // go into the JSON arrays; nothing keeps them afterwards.
                    final String[] imageFileNameRecents = new String[20];
                    final String[] imageFileUriRecents = new String[20];
                    final String[] imageSettingsRecents = new String[20];
                    final String[] textRecents = new String[20];
                    final String[] textSettingsRecents = new String[20];
                    // All reads share this one try. If any read throws, for instance a
                    // ClassCastException when a key holds another type, the remaining keys are
                    // skipped. The properties already added are still written, which gives a
                    // partial backup.
                    try {
                        final SharedPreferences preferences = PreferenceHelper.getPreferences(general);
                        json.addProperty("ApplicationPackageName", general.getApplicationInfo().packageName);
                        // Writes -1 when no build was ever stored, and the import refuses any
                        // ApplicationBuild below 0.
                        json.addProperty("ApplicationBuild", preferences.getInt("ApplicationBuild", -1));
                        json.addProperty("WatermarkType", preferences.getInt("WatermarkType", 1));
                        // An unset key exports its literal default instead; for example,
                        // TargetJpegQuality becomes 90 and TargetDownsizeTo becomes 1024. Every
                        // scalar key listed here therefore appears unless an earlier read throws.
                        json.addProperty("TargetNameAddition", preferences.getString("TargetNameAddition", "_wm"));
                        json.addProperty("TargetFileFormat", preferences.getInt("TargetFileFormat", 0));
                        json.addProperty("TargetJpegQuality", preferences.getInt("TargetJpegQuality", 90));
                        json.addProperty("TargetResized", preferences.getBoolean("TargetResized", false));
                        json.addProperty("TargetDownsizeTo", preferences.getInt("TargetDownsizeTo", 1024));
                        json.addProperty("Use32BitsForBitmaps", preferences.getBoolean("Use32BitsForBitmaps", true));
                        json.addProperty("ShareMenuOption", preferences.getInt("ShareMenuOption", 1));
                        json.addProperty("ShareMenuConfirmOption", preferences.getBoolean("ShareMenuConfirmOption", true));
                        json.addProperty("TargetAfterSaveOption", preferences.getInt("TargetAfterSaveOption", 0));
                        // The subject default comes from a string resource, so an unset value is
                        // backed up in the device's current language.
                        json.addProperty("ShareIntentSubject", preferences.getString("ShareIntentSubject", general.getString(R.string.share_intent_subject)));
                        json.addProperty("TargetExifEnabled", preferences.getBoolean("TargetExifEnabled", true));
                        json.addProperty("UseExifRotation", preferences.getBoolean("UseExifRotation", true));
                        json.addProperty("WatermarkTransparency", preferences.getInt("WatermarkTransparency", 50));
                        json.addProperty("WatermarkRotation", preferences.getInt("WatermarkRotation", 0));
                        json.addProperty("WatermarkRelativeSize", preferences.getInt("WatermarkRelativeSize", 50));
                        json.addProperty("WatermarkAlignment", preferences.getInt("WatermarkAlignment", -1));
                        json.addProperty("WatermarkMargin", preferences.getFloat("WatermarkMargin", 3.0f));
                        json.addProperty("WatermarkXPos", preferences.getFloat("WatermarkXPos", 50.0f));
                        json.addProperty("WatermarkYPos", preferences.getFloat("WatermarkYPos", 50.0f));
                        final JsonArray imageFileNames = new JsonArray();
                        final JsonArray imageFileUris = new JsonArray();
                        final JsonArray imageSettings = new JsonArray();
                        // Writes exactly twenty entries per image list, reading slot i from a key
                        // with [i] in its name, such as WatermarkImageFileNameRecent[3]. Locale.US
                        // keeps the index in ASCII digits whatever the device locale.
                        for (int i = 0; i < 20; ++i) {
                            imageFileNameRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), "");
                            try {
                                // Only the URI read has its own try, so a failure there stores an
                                // empty string for that slot and the loop continues.
                                imageFileUriRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "");
                            } catch (Exception ex) {
                                imageFileUriRecents[i] = "";
                            }
                            imageSettingsRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), "");
                            imageFileNames.add(imageFileNameRecents[i]);
                            imageFileUris.add(imageFileUriRecents[i]);
                            imageSettings.add(imageSettingsRecents[i]);
                        }
                        json.add("WatermarkImageFileNameRecent", imageFileNames);
                        json.add("WatermarkImageFileUriRecent", imageFileUris);
                        json.add("WatermarkImageSettingsRecent", imageSettings);
                        json.addProperty("WatermarkFileUri", preferences.getString("WatermarkFileUri", ""));
                        json.addProperty("WatermarkFileName", preferences.getString("WatermarkFileName", ""));
                        json.addProperty("ImageWatermarkFlipHorizontal", preferences.getBoolean("ImageWatermarkFlipHorizontal", false));
                        json.addProperty("ImageWatermarkFlipVertical", preferences.getBoolean("ImageWatermarkFlipVertical", false));
                        final JsonArray texts = new JsonArray();
                        final JsonArray textSettings = new JsonArray();
                        for (int j = 0; j < 20; ++j) {
                            // Defaults come from the activity's recentTextDefaults and
                            // recentSettingsTextDefaults, which need at least twenty entries. With
                            // a shorter array the index throws, the outer catch ends the reads,
                            // and no text key from here on reaches the JSON.
                            textRecents[j] = preferences.getString(String.format(Locale.US, "WatermarkTextRecent[%d]", j), general.recentTextDefaults[j]);
                            textSettingsRecents[j] = preferences.getString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", j), general.recentSettingsTextDefaults[j]);
                            texts.add(textRecents[j]);
                            textSettings.add(textSettingsRecents[j]);
                        }
                        json.add("WatermarkTextRecent", texts);
                        json.add("WatermarkTextSettingsRecent", textSettings);
                        json.addProperty("WatermarkText", preferences.getString("WatermarkText", "Sample text"));
                        json.addProperty("WatermarkFont", preferences.getInt("WatermarkFont", 0));
                        // Colours are packed ARGB ints and are written as plain numbers, so
                        // Color.WHITE appears as -1.
                        json.addProperty("WatermarkColor", preferences.getInt("WatermarkColor", Color.WHITE));
                        json.addProperty("WatermarkStroked", preferences.getBoolean("WatermarkStroked", true));
                        json.addProperty("WatermarkStrokeWidth", preferences.getFloat("WatermarkStrokeWidth", 3.0f));
                        json.addProperty("WatermarkStrokeColor", preferences.getInt("WatermarkStrokeColor", Color.GRAY));
                        json.addProperty("WatermarkShadowed", preferences.getBoolean("WatermarkShadowed", true));
                        json.addProperty("WatermarkShadowRadius", preferences.getFloat("WatermarkShadowRadius", 5.0f));
                        json.addProperty("WatermarkShadowOffsetX", preferences.getFloat("WatermarkShadowOffsetX", 3.0f));
                        json.addProperty("WatermarkShadowOffsetY", preferences.getFloat("WatermarkShadowOffsetY", 3.0f));
                        json.addProperty("WatermarkShadowColor", preferences.getInt("WatermarkShadowColor", Color.BLACK));
                        json.addProperty("WatermarkBackgroundEnabled", preferences.getBoolean("WatermarkBackgroundEnabled", false));
                        json.addProperty("WatermarkBackgroundColor", preferences.getInt("WatermarkBackgroundColor", Color.WHITE));
                        json.addProperty("WatermarkBackgroundMargin", preferences.getFloat("WatermarkBackgroundMargin", 20.0f));
                        json.addProperty("WatermarkBackgroundCornerRadius", preferences.getFloat("WatermarkBackgroundCornerRadius", 20.0f));
                        json.addProperty("WatermarkTextHorizontalAlignment", preferences.getInt("WatermarkTextHorizontalAlignment", 0));
                        json.addProperty("WatermarkTextVerticalAlignment", preferences.getInt("WatermarkTextVerticalAlignment", 1));
                    } catch (Exception ex) {
                    }
                    // Serialised without pretty printing, so the file holds the whole object on
                    // one line.
                    final String backupJson = json.toString();
                    // The stream is closed on every path. The confirmation naming the file appears
                    // only when both the write and the name lookup succeed; a failure shows an
                    // error.
                    try (final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(general.getContentResolver().openOutputStream(uri)))) {
                        bufferedWriter.write(backupJson);
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        final String fileName = WatermarkUtils.getFileName(general, uri);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(general);
                        builder.setMessage(String.format(general.getString(R.string.message_settings_backup_was_saved), fileName));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } catch (Exception ex) {
                        final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(general);
                        // The exception is formatted with %s, so the message shows its toString:
                        // the class name followed by its message.
                        errorBuilder.setMessage(String.format(general.getString(R.string.message_error_while_saving_settings), ex));
                        errorBuilder.setPositiveButton(R.string.ok, null);
                        errorBuilder.show();
                    }
                }
                break;
            }
            default: {
                final ActivityResult activityResult = (ActivityResult) o;
                final OptionsGeneral general = this.activity;
                final int defaultFlag = OptionsGeneral.DEFAULT_FLAG;
                // Any result code other than RESULT_OK, such as a cancelled picker, returns
                // without a dialog. A missing result Intent does the same.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    final Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri data = null;
                        String fileName;
                        try {
                            data = intent.getData();
                            // If reading the Uri or looking up the name throws, fileName becomes
                            // null and the file is treated as not a backup.
                            fileName = WatermarkUtils.getFileName(general, data);
                        } catch (Exception ex) {
                            fileName = null;
                        }
                        // The extension check is case-sensitive. settings.awbp passes, while
                        // SETTINGS.AWBP or settings.json leads to the no-backup-found dialog.
                        if (data != null && fileName != null && fileName.endsWith(".awbp")) {
                            String failureReason = "";
                            // Read permission is made persistent. If it is refused, the
                            // reason is recorded but reading is still attempted, and a successful
                            // read clears it.
                            try {
                                general.getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception ex) {
                                failureReason = "PermissionNotGranted";
                            }
                            final StringBuilder sb = new StringBuilder();
                            String content = null;
                            // Each line is appended with a newline, so \r\n endings become \n and
                            // the content ends with one. This whitespace does not change how the
                            // JSON parses.
                            try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(general.getContentResolver().openInputStream(data)))) {
                                String line;
                                while ((line = bufferedReader.readLine()) != null) {
                                    sb.append(line);
                                    sb.append("\n");
                                }
                                content = sb.toString();
                                failureReason = "";
                            } catch (Exception ex) {
                                // For example, a failing read sets InputStreamNotRead, but content
                                // stays null, so the else branch below replaces the reason with
                                // FileContentIsNull, and that is the one shown.
                                failureReason = "InputStreamNotRead";
                            }
                            if (content != null) {
                                try {
                                    // Text that parses to something other than a JSON object, such
                                    // as a top-level array, makes the cast throw and is reported
                                    // as NoJsonObjectFound.
                                    final JsonObject json = (JsonObject) new JsonParser().parse(content);
                                    // Only applicationBuild of this new instance is filled here;
                                    // every other field keeps its default.
                                    final BackupSettings backupSettings = new BackupSettings();
                                    if (json != null) {
                                        try {
                                            // A missing key makes get return null and the chained
                                            // call throw, which is caught and leaves
                                            // applicationBuild at 0. A non-numeric value also
                                            // leaves it at 0.
                                            backupSettings.applicationBuild = json.get("ApplicationBuild").getAsInt();
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            json.get("ApplicationPackageName").getAsString();
                                        } catch (Exception ex) {
                                        }
                                        // For example, ApplicationBuild 0 or 57 leads to the
                                        // confirmation dialog. The value -1, written by the export
                                        // when no build was stored, is refused as
                                        // UnexpectedBackupContent.
                                        if (backupSettings.applicationBuild >= 0) {
                                            final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(general);
                                            confirmBuilder.setMessage(general.getString(R.string.confirmation_restore_settings_from_backup));
                                            confirmBuilder.setNegativeButton(R.string.no, null);
                                            // This method applies no settings. No only dismisses
                                            // the dialog, while Yes passes the backup object, the
                                            // whole parsed JSON and code 1 to DialogClickHandler.
                                            confirmBuilder.setPositiveButton(R.string.yes, new DialogClickHandler(general, backupSettings, json, 1));
                                            confirmBuilder.show();
                                        } else {
                                            failureReason = "UnexpectedBackupContent";
                                        }
                                    } else {
                                        failureReason = "JsonObjectIsNull";
                                    }
                                } catch (Exception ex) {
                                    failureReason = "NoJsonObjectFound";
                                }
                            } else {
                                failureReason = "FileContentIsNull";
                            }
                            // failureReason holds the last failure recorded above. Any non-empty value is
                            // shown in the error dialog.
                            if (!failureReason.equals("")) {
                                final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(general);
                                errorBuilder.setIcon(R.drawable.ic_action_warning);
                                errorBuilder.setTitle(general.getString(R.string.app_name));
                                errorBuilder.setMessage(String.format(general.getString(R.string.message_error_while_restoring_settings), failureReason));
                                errorBuilder.setPositiveButton(R.string.ok, null);
                                errorBuilder.show();
                                break;
                            }
                            break;
                        } else {
                            // Reached when the name lookup failed, the Uri is null, or the name
                            // lacks the .awbp ending. In that case no permission is requested and
                            // nothing is read.
                            final AlertDialog.Builder notFoundBuilder = new AlertDialog.Builder(general);
                            notFoundBuilder.setMessage(general.getString(R.string.message_no_settings_backup_found));
                            notFoundBuilder.setPositiveButton(R.string.ok, null);
                            notFoundBuilder.show();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
