/*
 * Drives the general options screen the way a user reaches it: the main screen's settings button
 * yields the intent that starts it, each control is flipped once, and an empty rename suffix must
 * raise a warning. Stopping the options screen and then restarting the main screen must carry
 * every new value across. The main screen is paused and stopped before the options open and
 * restarted after they stop, so its values are only expected to change on that restart. The same
 * options controller is then started again to check its outbound buttons.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** The settings button opens the general options; the main screen takes their values when it restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class OptionsGeneralTest {

    @Test
    public void optionsReachTheMainScreen() throws Exception {
        SourceChoiceTest.knownBuild();
        // Stored before the main screen starts and set by no control here, so the 77 read back at
        // the end shows that saving the options keeps keys this screen does not edit.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("TargetJpegQuality", 77).commit();
        ActivityController<AddWatermarkMain> mainController = Robolectric.buildActivity(AddWatermarkMain.class).setup();
        AddWatermarkMain main = mainController.get();
        main.findViewById(R.id.main_ib_settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        ActivityController<OptionsGeneral> controller = Robolectric.buildActivity(OptionsGeneral.class, settings).setup();
        OptionsGeneral general = controller.get();
        // With no stored suffix, the rename field shows the default _wm.
        assertEquals("_wm", general.renameEditText.getText().toString());
        int[] controls = {R.id.tab_general_cb_share_menu, R.id.tab_general_cb_share_menu_confirm, R.id.tab_general_rb_folder_custom,
                R.id.tab_general_cb_exif_rotation, R.id.tab_general_cb_exif, R.id.tab_general_rb_format_png,
                R.id.tab_general_rb_24bit, R.id.tab_general_cb_resized, R.id.tab_general_cb_after_save};
        // Each control is clicked exactly once, so every check box and radio button ends in the
        // state the asserts after the restart expect; clicking one twice would put a toggle back
        // where it started.
        for (int id : controls) {
            general.findViewById(id).performClick();
        }
        general.renameEditText.setText("");
        // The warning is posted rather than shown inside setText, so the main looper is drained
        // before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(general.getString(R.string.tab_general_tv_rename_hint),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.dismiss();
        // A non-empty suffix is set after the warning so that _marked is the value stored when the
        // screen stops.
        general.renameEditText.setText("_marked");

        controller.pause().stop();
        // Restarting, not rebuilding, the main screen keeps the same instance, so the fields below
        // hold values re-read on restart.
        mainController.restart().resume();
        assertEquals(0, main.shareMenuOption);
        assertFalse(main.shareMenuConfirmOption);
        assertEquals(2, main.targetFolderType);
        assertFalse(AddWatermarkMain.useExifRotation);
        assertFalse(main.targetExifEnabled);
        assertEquals(2, main.targetFileFormat);
        assertFalse(main.use32BitsForBitmaps);
        assertTrue(main.targetResized);
        assertEquals(2, main.targetAfterSaveOption);
        assertEquals("_marked", main.nameAddition);
        assertEquals(77, main.targetJpegQuality);

        controller.start().resume();
        general.findViewById(R.id.tab_general_ib_about).performClick();
        assertEquals(DialogAbout.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        general.findViewById(R.id.tab_general_btn_upgrade).performClick();
        // The upgrade button starts a market details intent for the app's own package name.
        assertEquals("market://details?id=" + general.getPackageName(), shadowOf(general).getNextStartedActivity().getDataString());
        general.findViewById(R.id.tab_general_ib_edit_image).performClick();
        assertEquals(OptionsImage.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        // Opening the image options also finishes this screen.
        assertTrue(general.isFinishing());
    }
}
