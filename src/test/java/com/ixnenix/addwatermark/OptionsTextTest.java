package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferenceHelper;

/** J10: the text watermark screen keeps the text, picks a font, a hex colour and imported fonts. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTextTest {

    @Test
    public void editsTextFontColourAndImportsFont() throws Exception {
        SharedPreferences prefs = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
        // A stored font that cannot be opened makes onCreate save at once; the text must survive.
        prefs.edit().putString("WatermarkText", "Hello %date%")
                .putString("UserFontUris[0]", "content://missing/font.ttf").commit();
        ActivityController<OptionsText> controller = Robolectric.buildActivity(OptionsText.class).setup();
        OptionsText text = controller.get();
        assertEquals("Hello %date%", prefs.getString("WatermarkText", null));
        assertEquals("Hello %date%", text.textEdit.getText().toString());

        text.fontSpinner.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, text.fontIndex);

        text.fontColorBox.performClick();
        Dialog colorDialog = ShadowDialog.getLatestDialog();
        colorDialog.findViewById(R.id.dialog_color_btn_colorcode).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.dialog_colorcode_et_code)).setText("336699");
        codeDialog.findViewById(R.id.ib_accept).performClick();
        colorDialog.findViewById(R.id.ib_accept).performClick();
        assertEquals(0xFF336699, text.textColor);

        // Import one font through the picker.
        text.importFontsButton.performClick();
        Intent pick = shadowOf(text).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File font = new File(text.getCacheDir(), "picked.ttf");
        try (InputStream in = text.getAssets().open("fonts/arimo.ttf");
             FileOutputStream out = new FileOutputStream(font)) {
            in.transferTo(out);
        }
        shadowOf(text).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(font)));
        assertEquals(74, text.fontAdapter.getCount());
        assertEquals("[1] picked.ttf", text.fontAdapter.getItem(73));

        controller.pause();
        assertEquals(0xFF336699, prefs.getInt("WatermarkColor", 0));
        assertEquals(5, prefs.getInt("WatermarkFont", 0));
        assertEquals(Uri.fromFile(font).toString(), prefs.getString("UserFontUris[0]", ""));
    }
}
