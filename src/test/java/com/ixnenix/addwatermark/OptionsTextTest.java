package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferenceHelper;

/** The text watermark screen, opened from the main screen, edits what the main screen reads back. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTextTest {

    /**
     * Drains the main looper so posted dialogs and listener callbacks have run before the next
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the context menu of a button as a user does and picks the item at a list position. */
    static void pickMenuItem(View button, int position) {
        button.performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked through the shadow list view, which runs the dialog's item listener
        // as a tap would.
        shadowOf(menu.getListView()).performItemClick(position);
        idle();
    }

    @Test
    public void editsTextSettingsThatTheMainScreenReadsBack() {
        ActivityController<AddWatermarkMain> mainController = Robolectric.buildActivity(AddWatermarkMain.class).setup();
        AddWatermarkMain main = mainController.get();
        main.editButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsText.class.getName(), open.getComponent().getClassName());
        // A long press on the preview starts the same text screen as the edit button.
        main.previewView.performLongClick();
        assertEquals(open.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        mainController.pause().stop();

        ActivityController<OptionsText> controller = Robolectric.buildActivity(OptionsText.class, open).setup();
        OptionsText text = controller.get();
        text.textEdit.setText("Photo");
        ShadowCanvas preview = shadowOf(text.previewCanvas);
        // The shadow canvas records every drawText call; the latest one being Photo shows that
        // setText redraws the preview at once.
        assertEquals("Photo", preview.getDrawnTextEvent(preview.getTextHistoryCount() - 1).text);

        // Recent text 1 "© %year%" brings its 23 settings: size 30, alignment 6, font 8, no stroke.
        pickMenuItem(text.recentTextsButton, 1);
        assertEquals("© %year%", text.watermarkText);
        assertEquals(30, text.relativeSize);
        assertEquals(6, text.alignment);
        assertEquals(8, text.fontSpinner.getSelectedItemPosition());
        assertEquals(View.GONE, text.strokeLayout.getVisibility());
        pickMenuItem(text.placeholderButton, 0);
        // After the first placeholder entry is picked, the newest dialog is a list of 43 entries.
        assertEquals(43, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pickMenuItem(text.copyrightButton, 0);
        String expected = "© %year% %date%" + text.getString(R.string.tab_text_copyright_contextmenu_0);
        assertEquals(expected, text.textEdit.getText().toString());

        // 73 built-in fonts, each drawn in its own face.
        assertEquals(73, text.fontAdapter.getCount());
        // The selection listener runs through the looper, so fontIndex changes only after idle.
        text.fontSpinner.setSelection(5);
        idle();
        assertEquals(5, text.fontIndex);
        TextView fontRow = (TextView) text.fontAdapter.getView(5, null, text.fontSpinner);
        // assertSame proves the row uses the cached typeface object for font 5, not merely an
        // equal one.
        assertSame(text.fontTypefaces[5], fontRow.getTypeface());

        // Stroke on, width 3 + 1, colour preset 3 (grey) through the colour dialog.
        text.strokeCheckBox.performClick();
        assertEquals(View.VISIBLE, text.strokeLayout.getVisibility());
        // The plus button raises the width from 3 to 4.
        text.strokeWidthPlus.performClick();
        assertEquals("4", text.strokeWidthEdit.getText().toString());
        text.strokeColorBox.performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        colors.findViewById(R.id.dialog_color_tv_color_3).performClick();
        colors.findViewById(R.id.ib_accept).performClick();
        // Preset 3 is opaque grey, 0xFF808080, and the caption shows its RGB part as #808080
        // without alpha.
        assertEquals(0xFF808080, text.strokeColor);
        assertEquals("#808080", text.strokeColorCaption.getText().toString());

        text.findViewById(R.id.ib_accept).performClick();
        assertTrue(text.isFinishing());
        controller.pause().stop().destroy();

        // The main screen kept the same instance while stopped, so these fields show what it
        // re-read on restart.
        mainController.restart().start().resume();
        assertEquals(expected, main.watermarkText);
        assertEquals(5, main.fontIndex);
        assertEquals(30, main.relativeSize);
        assertTrue(main.watermarkStroked);
        assertEquals(4.0f, main.strokeWidth, 0);
        assertEquals(0xFF808080, main.strokeColor);
    }

    @Test
    public void loadsStoredTextSettings() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
        // A stored font that cannot be opened makes onCreate save at once; the text must survive.
        prefs.edit().putString("WatermarkText", "Hello %date%")
                .putString("UserFontUris[0]", "content://missing/font.ttf").commit();
        // Creating the screen fails to open the stored font and saves right away; both the
        // preference and the field must still hold the text.
        OptionsText text = Robolectric.buildActivity(OptionsText.class).setup().get();
        assertEquals("Hello %date%", prefs.getString("WatermarkText", null));
        assertEquals("Hello %date%", text.textEdit.getText().toString());
        // The slot of the font that could not be opened is rewritten as an empty string.
        assertEquals("", prefs.getString("UserFontUris[0]", null));
        // With nothing stored, the recent settings fall back to the defaults.
        assertEquals(text.getString(R.string.recent_text_settings_default_4), text.recentTextSettings[4]);
    }

    @Test
    public void emptySlotsReadBackFromTheFileStayEmpty() {
        // A string read back from the preferences file is not the literal "" that the app wrote
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit();
        // Distinct empty instances check that emptiness is judged by content, so the font slot and
        // nineteen of the twenty recent keys count as empty.
        editor.putString("UserFontUris[0]", new String(""));
        for (int i = 0; i < 20; i++) {
            editor.putString("WatermarkTextRecent[" + i + "]", i == 0 ? "Only" : new String(""));
        }
        editor.commit();
        OptionsText text = Robolectric.buildActivity(OptionsText.class).setup().get();
        // No font is loaded from the empty slot.
        assertTrue(text.userFontUris.isEmpty());
        text.recentTextsButton.performClick();
        idle();
        // Only the one non-empty recent text is offered in the menu.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void radioButtonsSwitchBetweenTheScreens() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
        OptionsText text = Robolectric.buildActivity(OptionsText.class).setup().get();
        assertTrue(text.textRadioButton.isChecked());
        text.imageRadioButton.performClick();
        // Choosing image writes WatermarkType 2 before starting OptionsImage; choosing text
        // further down writes 1.
        assertEquals(2, prefs.getInt("WatermarkType", 0));
        Intent next = shadowOf(text).getNextStartedActivity();
        assertEquals(OptionsImage.class.getName(), next.getComponent().getClassName());
        assertTrue(text.isFinishing());

        OptionsImage image = Robolectric.buildActivity(OptionsImage.class, next).setup().get();
        // The image screen opens with its own type selected.
        assertTrue(image.imageTypeRadioButton.isChecked());
        image.textTypeRadioButton.performClick();
        assertEquals(1, prefs.getInt("WatermarkType", 0));
        assertEquals(OptionsText.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
        assertTrue(image.isFinishing());
    }
}
