/*
 * Robolectric test of font import in OptionsText: pick() answers the document picker with copies
 * of a bundled font, and answer() replies to the question shown when fonts are already imported.
 * After each step the test checks the adapter count, the labels, the selection and the saved
 * preferences.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.ixnenix.addwatermark.OptionsText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferenceHelper;

/** Importing fonts keeps at most 20; with fonts imported, yes replaces them and no adds to them. */
@RunWith(RobolectricTestRunner.class)
public class FontPickResultCallbackTest {

    /** Picks several font files through the document picker the import button opens. */
    static Intent pick(OptionsText text, int count, String prefix) throws Exception {
        // The picker intent must already have been started, so an import click has to come first.
        Intent picker = shadowOf(text).getNextStartedActivityForResult().intent;
        assertEquals(true, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File font = new File(text.getCacheDir(), prefix + i + ".ttf");
            try (InputStream in = text.getAssets().open("fonts/arimo.ttf");
                 FileOutputStream out = new FileOutputStream(font)) {
                in.transferTo(out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(font));
            // The first item creates the ClipData with a font MIME type; later items are appended
            // to it.
            if (clip == null) {
                clip = new ClipData("fonts", new String[] {"font/ttf"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(text).receiveResult(picker, Activity.RESULT_OK, result);
        return picker;
    }

    static void answer(OptionsText text, int button) {
        text.importFontsButton.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(button).performClick();
        // Idling the main looper runs the work the button posts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsAtMostTwentyFontsAndAsksBeforeReplacing() throws Exception {
        ActivityController<OptionsText> controller = Robolectric.buildActivity(OptionsText.class).setup();
        OptionsText text = controller.get();
        text.importFontsButton.performClick();
        pick(text, 21, "a");
        assertEquals(20, text.userFontUris.size());
        // The 93 entries are the 73 built-in fonts seen after replacing, plus the 20 kept.
        assertEquals(93, text.fontAdapter.getCount());
        // The last entry is numbered [20] and holds a19, so the 21st pick, a20, was dropped.
        assertEquals("[20] a19.ttf", text.fontAdapter.getItem(92));

        answer(text, DialogInterface.BUTTON_NEGATIVE);
        pick(text, 1, "b");
        // Adding to a full list leaves it at 20.
        assertEquals(20, text.userFontUris.size());

        // Position 80 is one of the imported fonts, past the 73 built-in ones.
        text.fontSpinner.setSelection(80);
        shadowOf(Looper.getMainLooper()).idle();
        answer(text, DialogInterface.BUTTON_POSITIVE);
        // Replacing removes the selected font, so the selection drops back to index 0.
        assertEquals(0, text.fontIndex);
        assertEquals(73, text.fontAdapter.getCount());
        pick(text, 2, "c");
        assertEquals("[2] c1.ttf", text.fontAdapter.getItem(74));

        controller.pause();
        assertEquals(Uri.fromFile(new File(text.getCacheDir(), "c1.ttf")).toString(),
                PreferenceHelper.getPreferences(text).getString("UserFontUris[1]", null));
        // Slots past the last font are saved as an empty string rather than left out.
        assertEquals("", PreferenceHelper.getPreferences(text).getString("UserFontUris[2]", null));
    }
}
