package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** J13: backup to an .awbp file, restore from one after confirmation, refuse other files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    @Test
    public void backupThenRestore() throws Exception {
        OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
        PreferenceHelper.getPreferences(general).edit().putInt("TargetJpegQuality", 77).putInt("ApplicationBuild", 2950).commit();
        File dir = Files.createTempDirectory("awbp").toFile();

        general.findViewById(R.id.tab_general_btn_backup).performClick();
        ShadowActivity.IntentForResult create = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).matches("AW_Settings_\\d{14}\\.awbp"));
        File backup = new File(dir, create.intent.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(general).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        String json = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"TargetJpegQuality\":77"));
        assertTrue(message().contains(backup.getName()));

        File other = new File(dir, "settings.txt");
        Files.write(other.toPath(), json.getBytes(StandardCharsets.UTF_8));
        pick(general, other);
        assertEquals(general.getString(R.string.message_no_settings_backup_found), message());

        Files.write(backup.toPath(), json.replace("\"TargetJpegQuality\":77", "\"TargetJpegQuality\":55")
                .replace("\"TargetNameAddition\":\"_wm\"", "\"TargetNameAddition\":\"_restored\"").getBytes(StandardCharsets.UTF_8));
        pick(general, backup);
        AlertDialog confirm = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(general.getString(R.string.confirmation_restore_settings_from_backup))) {
                confirm = (AlertDialog) dialog;
            }
        }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message(), message().matches("\\d+ of \\d+ settings restored\\."));
        assertEquals(55, PreferenceHelper.getPreferences(general).getInt("TargetJpegQuality", -1));
        assertEquals(55, general.targetJpegQuality);
        assertEquals("_restored", general.renameEditText.getText().toString());
    }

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
