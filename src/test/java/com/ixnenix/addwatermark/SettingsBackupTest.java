/*
 * Drives the general options screen through a settings backup and restore round trip with
 * Robolectric, sharing the app's preference store with the screen. Each file choice is faked: the
 * test reads the document intent the screen started and feeds a file URI back as its result. For
 * restores, pick does this and then runs the main looper, while message reads the text of the
 * newest dialog. The range test writes a hand-made backup to show that refused values are neither
 * counted nor stored.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** Back up to an .awbp file, restore it after confirmation; other files and bad content are refused. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * The same preferences the screen reads and writes, so the test can seed values before the
     * screen starts and check them after a restore.
     */
    private final SharedPreferences preferences = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
    /**
     * Backup files go in the app cache directory, a real folder on the host, so the test can copy
     * and overwrite them with java.nio.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void backupIsRestored() throws Exception {
        // Seeded before setup so the screen starts with these values; they are overwritten later,
        // so seeing them again proves the restore.
        preferences.edit().putInt("ApplicationBuild", 2950).putInt("TargetJpegQuality", 77).putString("WatermarkText", "Backed up").commit();
        ActivityController<OptionsGeneral> controller = Robolectric.buildActivity(OptionsGeneral.class).setup();
        OptionsGeneral general = controller.get();
        // PNG and the "_bk" suffix are held by the screen and are not yet in the preferences; the
        // restore later has to bring them back.
        general.findViewById(R.id.tab_general_rb_format_png).performClick();
        general.renameEditText.setText("_bk");

        general.findViewById(R.id.tab_general_btn_backup).performClick();
        ShadowActivity.IntentForResult create = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        String name = create.intent.getStringExtra(Intent.EXTRA_TITLE);
        // The suggested name is AW_Settings_ followed by 14 digits and the .awbp extension.
        assertTrue(name, name.matches("AW_Settings_\\d{14}\\.awbp"));
        File backup = new File(dir, name);
        controller.pause(); // the picker covers the screen
        // Answers the create-document intent with a file URI; the screen writes the backup there
        // and reports the chosen name.
        shadowOf(general).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        controller.resume();
        assertEquals(String.format(general.getString(R.string.message_settings_backup_was_saved), name), message());

        // Every backed-up value is changed, so each later assertion shows the restore rather than
        // leftover state.
        general.findViewById(R.id.tab_general_rb_format_jpg).performClick();
        general.renameEditText.setText("_changed");
        preferences.edit().putInt("TargetJpegQuality", 50).putString("WatermarkText", "Changed").commit();
        // The same content under another extension is refused: only the .awbp name is accepted, so
        // this copy gives the not-found message.
        File other = new File(dir, "settings.json");
        Files.copy(backup.toPath(), other.toPath());
        pick(general, other);
        assertEquals(general.getString(R.string.message_no_settings_backup_found), message());

        pick(general, backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // In the range test the second count is accepted plus missing keys (1 + 32 = 33), so 46
        // and 46 mean every key came back and none was missing.
        assertEquals(String.format(general.getString(R.string.message_settings_were_restored), 46, 46), message());
        assertTrue(((RadioButton) general.findViewById(R.id.tab_general_rb_format_png)).isChecked());
        assertEquals("_bk", general.renameEditText.getText().toString());
        // Pausing lets the screen write the format and suffix it holds to the preferences before
        // they are read; PNG is stored as 2.
        controller.pause();
        assertEquals(2, preferences.getInt("TargetFileFormat", -1));
        assertEquals("_bk", preferences.getString("TargetNameAddition", null));
        assertEquals(77, preferences.getInt("TargetJpegQuality", -1));
        assertEquals("Backed up", preferences.getString("WatermarkText", null));

        // A file with the right extension but no JSON object is refused, and the error message
        // carries the reason NoJsonObjectFound.
        Files.write(backup.toPath(), "no settings".getBytes(StandardCharsets.UTF_8));
        pick(general, backup);
        assertEquals(String.format(general.getString(R.string.message_error_while_restoring_settings), "NoJsonObjectFound"), message());
    }

    @Test
    public void restoreRefusesValuesOutOfRange() throws Exception {
        OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
        File backup = new File(dir, "range.awbp");
        // Only TargetNameAddition is within range; each number is just past a bound or of the
        // wrong kind, such as quality 29, rotation -181 or the fractional margin 10.5.
        Files.write(backup.toPath(), ("{\"WatermarkType\":3,\"TargetFileFormat\":3,\"TargetJpegQuality\":29,\"TargetDownsizeTo\":10000,"
                + "\"ShareMenuOption\":2,\"TargetAfterSaveOption\":1,\"WatermarkTransparency\":101,\"WatermarkRotation\":-181,"
                + "\"WatermarkRelativeSize\":0,\"WatermarkAlignment\":10,\"WatermarkMargin\":10.5,\"WatermarkXPos\":-1,"
                + "\"WatermarkYPos\":100.5,\"TargetNameAddition\":\"_ok\"}").getBytes(StandardCharsets.UTF_8));
        pick(general, backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1 accepted, 32 keys missing, 13 refused and not counted.
        assertEquals(String.format(general.getString(R.string.message_settings_were_restored), 1, 33), message());
        assertEquals("_ok", general.renameEditText.getText().toString());
        // Refused values leave the values the screen started with, e.g. quality stays 90 and the
        // downsize limit stays 1024.
        assertEquals(90, general.targetJpegQuality);
        assertEquals(1, general.watermarkType);
        assertEquals(0, general.targetFileFormat);
        assertEquals(1024, general.targetDownsizeTo);
        assertEquals(1, general.shareMenuOption);
        assertEquals(0, general.afterSaveOption);
        for (String key : new String[] {"TargetJpegQuality", "WatermarkType", "TargetFileFormat", "TargetDownsizeTo", "ShareMenuOption", "TargetAfterSaveOption",
                "WatermarkTransparency", "WatermarkRotation", "WatermarkRelativeSize", "WatermarkAlignment", "WatermarkMargin",
                "WatermarkXPos", "WatermarkYPos"}) {
            // Refused keys are not written, so the preference store has no entry for any of them.
            assertFalse(key, preferences.contains(key));
        }
    }

    /**
     * Clicks restore, answers the open-document intent with the given file and runs the main
     * looper, so the confirmation or error dialog is showing on return.
     */
    private static void pick(OptionsGeneral general, File file) {
        general.findViewById(R.id.tab_general_btn_restore).performClick();
        ShadowActivity.IntentForResult open = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(general).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
