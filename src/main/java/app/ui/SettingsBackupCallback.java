package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.h_2;

import app.exif.WatermarkUtils;
import app.util.PreferenceHelper;
import app.json.m_2;
import app.json.n_2;
import app.json.r_2;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Result callback shared by the settings export and import launchers. Action 0 expects the Uri
 * chosen for a new backup file; any other value expects the ActivityResult of the open-document
 * picker. Passing the wrong kind throws ClassCastException at the cast.
 */
public final class SettingsBackupCallback implements androidx.activity.result.a_2 {

    public final OptionsGeneral activity;
    public final int action;

    public SettingsBackupCallback(final OptionsGeneral activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public void p(final Object o) {
        switch (action) {
            case 0: {
                final Uri uri = (Uri) o;
                final OptionsGeneral general = this.activity;
                final int defaultFlag = OptionsGeneral.DEFAULT_FLAG;
                // A null Uri means no file was chosen, so nothing is written and no message is
                // shown.
                if (uri != null) {
                    final r_2 json = new r_2();
                    // Twenty slots, matching the two loops below and the arrays in BackupSettings.
                    final String[] imageFileNameRecents = new String[20];
                    final String[] imageFileUriRecents = new String[20];
                    final String[] imageSettingsRecents = new String[20];
                    final String[] textRecents = new String[20];
                    final String[] textSettingsRecents = new String[20];
                    // All reads share one try. An exception stops collection at that key, but
                    // whatever was gathered so far is still written out.
                    try {
                        final SharedPreferences preferences = PreferenceHelper.getPreferences(general);
                        json.j("ApplicationPackageName", general.getApplicationInfo().packageName);
                        // -1 is stored when no build was ever saved. The import rejects such a
                        // file because it requires a build of 0 or more.
                        json.i("ApplicationBuild", preferences.getInt("ApplicationBuild", -1));
                        json.i("WatermarkType", preferences.getInt("WatermarkType", 1));
                        json.j("TargetNameAddition", preferences.getString("TargetNameAddition", "_wm"));
                        json.i("TargetFileFormat", preferences.getInt("TargetFileFormat", 0));
                        json.i("TargetJpegQuality", preferences.getInt("TargetJpegQuality", 90));
                        json.h("TargetResized", preferences.getBoolean("TargetResized", false));
                        json.i("TargetDownsizeTo", preferences.getInt("TargetDownsizeTo", 1024));
                        json.h("Use32BitsForBitmaps", preferences.getBoolean("Use32BitsForBitmaps", true));
                        json.i("ShareMenuOption", preferences.getInt("ShareMenuOption", 1));
                        json.h("ShareMenuConfirmOption", preferences.getBoolean("ShareMenuConfirmOption", true));
                        json.i("TargetAfterSaveOption", preferences.getInt("TargetAfterSaveOption", 0));
                        json.j("ShareIntentSubject", preferences.getString("ShareIntentSubject", general.getString(R.string.share_intent_subject)));
                        json.h("TargetExifEnabled", preferences.getBoolean("TargetExifEnabled", true));
                        json.h("UseExifRotation", preferences.getBoolean("UseExifRotation", true));
                        json.i("WatermarkTransparency", preferences.getInt("WatermarkTransparency", 50));
                        json.i("WatermarkRotation", preferences.getInt("WatermarkRotation", 0));
                        json.i("WatermarkRelativeSize", preferences.getInt("WatermarkRelativeSize", 50));
                        json.i("WatermarkAlignment", preferences.getInt("WatermarkAlignment", -1));
                        // Float preferences go through the same call as the ints above.
                        json.i("WatermarkMargin", preferences.getFloat("WatermarkMargin", 3.0f));
                        json.i("WatermarkXPos", preferences.getFloat("WatermarkXPos", 50.0f));
                        json.i("WatermarkYPos", preferences.getFloat("WatermarkYPos", 50.0f));
                        final n_2 imageFileNames = new n_2();
                        final n_2 imageFileUris = new n_2();
                        final n_2 imageSettings = new n_2();
                        // Keys are indexed, e.g. "WatermarkImageFileNameRecent[0]" through "[19]".
                        // Locale.US keeps the digits ASCII, so the keys match whatever digits the
                        // device locale would use.
                        for (int i = 0; i < 20; ++i) {
                            imageFileNameRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), "");
                            // A failure on one Uri slot stores an empty entry instead of aborting
                            // the whole export.
                            try {
                                imageFileUriRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "");
                            } catch (Exception ex2) {
                                imageFileUriRecents[i] = "";
                            }
                            imageSettingsRecents[i] = preferences.getString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), "");
                            imageFileNames.g(imageFileNameRecents[i]);
                            imageFileUris.g(imageFileUriRecents[i]);
                            imageSettings.g(imageSettingsRecents[i]);
                        }
                        json.g("WatermarkImageFileNameRecent", imageFileNames);
                        json.g("WatermarkImageFileUriRecent", imageFileUris);
                        json.g("WatermarkImageSettingsRecent", imageSettings);
                        json.j("WatermarkFileUri", preferences.getString("WatermarkFileUri", ""));
                        json.j("WatermarkFileName", preferences.getString("WatermarkFileName", ""));
                        json.h("ImageWatermarkFlipHorizontal", preferences.getBoolean("ImageWatermarkFlipHorizontal", false));
                        json.h("ImageWatermarkFlipVertical", preferences.getBoolean("ImageWatermarkFlipVertical", false));
                        final n_2 texts = new n_2();
                        final n_2 textSettings = new n_2();
                        for (int j = 0; j < 20; ++j) {
                            // Fallbacks come from per-index default arrays. These must hold at
                            // least 20 entries, or the export stops at this point.
                            textRecents[j] = preferences.getString(String.format(Locale.US, "WatermarkTextRecent[%d]", j), general.recentTextDefaults[j]);
                            textSettingsRecents[j] = preferences.getString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", j), general.recentSettingsTextDefaults[j]);
                            texts.g(textRecents[j]);
                            textSettings.g(textSettingsRecents[j]);
                        }
                        json.g("WatermarkTextRecent", texts);
                        json.g("WatermarkTextSettingsRecent", textSettings);
                        json.j("WatermarkText", preferences.getString("WatermarkText", "Sample text"));
                        json.i("WatermarkFont", preferences.getInt("WatermarkFont", 0));
                        json.i("WatermarkColor", preferences.getInt("WatermarkColor", -1));
                        json.h("WatermarkStroked", preferences.getBoolean("WatermarkStroked", true));
                        json.i("WatermarkStrokeWidth", preferences.getFloat("WatermarkStrokeWidth", 3.0f));
                        json.i("WatermarkStrokeColor", preferences.getInt("WatermarkStrokeColor", -7829368));
                        json.h("WatermarkShadowed", preferences.getBoolean("WatermarkShadowed", true));
                        json.i("WatermarkShadowRadius", preferences.getFloat("WatermarkShadowRadius", 5.0f));
                        json.i("WatermarkShadowOffsetX", preferences.getFloat("WatermarkShadowOffsetX", 3.0f));
                        json.i("WatermarkShadowOffsetY", preferences.getFloat("WatermarkShadowOffsetY", 3.0f));
                        json.i("WatermarkShadowColor", preferences.getInt("WatermarkShadowColor", -16777216));
                        json.h("WatermarkBackgroundEnabled", preferences.getBoolean("WatermarkBackgroundEnabled", false));
                        json.i("WatermarkBackgroundColor", preferences.getInt("WatermarkBackgroundColor", -1));
                        json.i("WatermarkBackgroundMargin", preferences.getFloat("WatermarkBackgroundMargin", 20.0f));
                        json.i("WatermarkBackgroundCornerRadius", preferences.getFloat("WatermarkBackgroundCornerRadius", 20.0f));
                        json.i("WatermarkTextHorizontalAlignment", preferences.getInt("WatermarkTextHorizontalAlignment", 0));
                        json.i("WatermarkTextVerticalAlignment", preferences.getInt("WatermarkTextVerticalAlignment", 1));
                    } catch (Exception ex) {
                    }
                    // Serialized even after a partial read, so a backup may lack the later keys.
                    final String string = json.toString();
                    try {
                        // The stream is closed only after a successful write. The confirmation
                        // naming the file appears only when both the write and the name lookup
                        // succeed; failures are silent.
                        final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(general.getContentResolver().openOutputStream(uri)));
                        bufferedWriter.write(string);
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        final String fileName = WatermarkUtils.getFileName(general, uri);
                        final h_2 builder = new h_2(general);
                        builder.i(String.format(general.getString(R.string.message_settings_backup_was_saved), fileName));
                        builder.k(R.string.ok, null);
                        builder.m();
                    } catch (Exception ex3) {
                    }
                }
                break;
            }
            default: {
                final ActivityResult activityResult = (ActivityResult) o;
                final OptionsGeneral general = this.activity;
                final int defaultFlag = OptionsGeneral.DEFAULT_FLAG;
                // Any other value here leaves the screen unchanged, with no message.
                if (activityResult.V == -1) {
                    final Intent intent = activityResult.W;
                    if (intent != null) {
                        Uri data = null;
                        String fileName;
                        // A failure reading the Uri or its name leaves fileName null, which leads
                        // to the "no backup found" message below.
                        try {
                            data = intent.getData();
                            fileName = WatermarkUtils.getFileName(general, data);
                        } catch (Exception ex4) {
                            fileName = null;
                        }
                        // Only names ending in ".awbp", the suffix the export suggests, are
                        // treated as backups.
                        if (Boolean.valueOf(data != null && fileName != null) && fileName.endsWith(".awbp")) {
                            String s = "";
                            // Read permission (flag 1) is made persistent. If it is refused, the
                            // reason is recorded but reading is still attempted.
                            try {
                                general.getContentResolver().takePersistableUriPermission(data, 1);
                            } catch (Exception ex6) {
                                s = "PermissionNotGranted";
                            }
                            // Lines are rejoined with "\n", so "\r\n" endings become "\n" and the
                            // content always ends with a newline.
                            final StringBuilder sb = new StringBuilder();
                            String content = null;
                            try {
                                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(general.getContentResolver().openInputStream(data)));
                                String line;
                                while ((line = bufferedReader.readLine()) != null) {
                                    sb.append(line);
                                    sb.append("\n");
                                }
                                content = sb.toString();
                            } catch (Exception ex7) {
                                s = "InputStreamNotRead";
                            }
                            if (content != null) {
                                try {
                                    // If the parsed top-level value is not the expected type, the
                                    // cast fails and is reported as NoJsonObjectFound.
                                    final r_2 json = (r_2) new m_2().a(content);
                                    final BackupSettings backupSettings = new BackupSettings();
                                    if (json != null) {
                                        try {
                                            backupSettings.applicationBuild = json.k("ApplicationBuild").c();
                                        } catch (Exception ex8) {
                                        }
                                        try {
                                            json.k("ApplicationPackageName").e();
                                        } catch (Exception ex9) {
                                        }
                                        // applicationBuild starts at 0, so a backup without
                                        // ApplicationBuild still passes; only a negative stored
                                        // value is rejected. Settings are applied only after the
                                        // user confirms.
                                        if (backupSettings.applicationBuild >= 0) {
                                            final h_2 confirmBuilder = new h_2(general);
                                            confirmBuilder.i(general.getString(R.string.confirmation_restore_settings_from_backup));
                                            confirmBuilder.j(R.string.no, null);
                                            confirmBuilder.k(R.string.yes, new DialogClickHandler(general, backupSettings, json, 1));
                                            confirmBuilder.m();
                                        } else {
                                            s = "UnexpectedBackupContent";
                                        }
                                    } else {
                                        s = "JsonObjectIsNull";
                                    }
                                } catch (Exception ex10) {
                                    s = "NoJsonObjectFound";
                                }
                            } else {
                                s = "FileContentIsNull";
                            }
                            // s holds the last failure recorded above. Any non-empty value is
                            // shown in the error dialog.
                            if (!s.equals("")) {
                                final h_2 errorBuilder = new h_2(general);
                                errorBuilder.f(R.drawable.ic_action_warning);
                                errorBuilder.l(general.getString(R.string.app_name));
                                errorBuilder.i(String.format(general.getString(R.string.message_error_while_restoring_settings), s));
                                errorBuilder.k(R.string.ok, null);
                                errorBuilder.m();
                                break;
                            }
                            break;
                        } else {
                            final h_2 notFoundBuilder = new h_2(general);
                            notFoundBuilder.i(general.getString(R.string.message_no_settings_backup_found));
                            notFoundBuilder.k(R.string.ok, null);
                            notFoundBuilder.m();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
