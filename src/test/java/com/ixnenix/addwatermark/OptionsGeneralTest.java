package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** J12: each control sets its option, pause writes only this screen's keys, edit opens OptionsText. */
@RunWith(RobolectricTestRunner.class)
public class OptionsGeneralTest {

    @Test
    public void controlsSetOptionsAndPauseSavesThem() {
        ActivityController<OptionsGeneral> controller = Robolectric.buildActivity(OptionsGeneral.class).setup();
        OptionsGeneral general = controller.get();
        assertEquals("_wm", general.renameEditText.getText().toString());
        general.findViewById(R.id.tab_general_cb_share_menu).performClick();
        general.findViewById(R.id.tab_general_rb_folder_custom).performClick();
        general.findViewById(R.id.tab_general_rb_format_png).performClick();
        general.findViewById(R.id.tab_general_rb_24bit).performClick();
        general.findViewById(R.id.tab_general_cb_after_save).performClick();
        general.findViewById(R.id.tab_general_cb_exif).performClick();
        general.findViewById(R.id.tab_general_rb_image).performClick();

        general.renameEditText.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(general.getString(R.string.tab_general_tv_rename_hint),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        general.renameEditText.setText("_marked");

        controller.pause();
        SharedPreferences preferences = PreferenceHelper.getPreferences(general);
        assertEquals(0, preferences.getInt("ShareMenuOption", -1));
        assertEquals(2, preferences.getInt("TargetFolderType", -1));
        assertEquals(2, preferences.getInt("TargetFileFormat", -1));
        assertFalse(preferences.getBoolean("Use32BitsForBitmaps", true));
        assertEquals(2, preferences.getInt("TargetAfterSaveOption", -1));
        assertFalse(preferences.getBoolean("TargetExifEnabled", true));
        assertEquals(2, preferences.getInt("WatermarkType", -1));
        assertEquals("_marked", preferences.getString("TargetNameAddition", null));
        assertEquals(90, preferences.getInt("TargetJpegQuality", -1));
        assertFalse(preferences.contains("WatermarkText"));

        controller.resume();
        general.findViewById(R.id.tab_general_ib_edit_text).performClick();
        assertEquals(OptionsText.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        assertTrue(general.isFinishing());
    }
}
