/*
 * Robolectric tests of the dialog shown after saving, built on SaveJobTest's helpers: one saved
 * image, a shared batch of two, and a source that vanishes before saving. Each case is checked
 * through the dialog's views and the intents the activity starts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.OptionsHistory;
import com.ixnenix.addwatermark.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** The dialog after saving, its buttons, sharing after saving and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class ResultDialogTest {

    /**
     * Saving runs the whole task, so the latest dialog is the one the task shows afterwards.
     */
    private static Dialog saveAndGetResult(AddWatermarkMain main) {
        SaveJobTest.accept(SaveJobTest.openSaveDialog(main));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sharing goes through a chooser, whose EXTRA_INTENT holds the real share intent.
     */
    private static Intent sharedIntent(AddWatermarkMain main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void oneImageDialogButtons() throws Exception {
        AddWatermarkMain main = SaveJobTest.start(SaveJobTest.photo("photo.jpg", 400, 300), null);
        Dialog result = saveAndGetResult(main);
        // Kept from this save for the view intent check below.
        Uri saved = main.pendingWatermarkUri;
        assertEquals("Image saved", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("photo_wm.jpg", ((TextView) result.findViewById(R.id.tv_filename)).getText().toString());
        assertNotNull(((ImageView) result.findViewById(R.id.iv_image)).getDrawable());
        result.findViewById(R.id.iv_image).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + saved, view.getAction() + " " + view.getData());
        // Opening the image also dismisses the dialog.
        assertFalse(result.isShowing());

        saveAndGetResult(main).findViewById(R.id.iv_share).performClick();
        // Sharing sends the URI of the save just made.
        assertEquals(main.pendingWatermarkUri, sharedIntent(main).getParcelableExtra(Intent.EXTRA_STREAM));

        saveAndGetResult(main).findViewById(R.id.tv_reopen).performClick();
        // Reopen makes the saved copy the new source and shows its name.
        assertEquals(main.pendingWatermarkUri, main.sourceFileUri);
        assertEquals("photo_wm.jpg", main.fileNameText.getText().toString());

        result = saveAndGetResult(main);
        // The dialog closes itself after 4 seconds: it is still up at 3900 ms and gone 100 ms
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(result.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(result.isShowing());
    }

    @Test
    public void severalImagesShareAllAndOpenHistory() throws Exception {
        // With the confirmation off, the shared batch starts saving on launch, so finishTask alone
        // completes it.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ShareMenuConfirmOption", false).commit();
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(SaveJobTest.photo("a.jpg", 200, 100), SaveJobTest.photo("b.jpg", 200, 100))));
        // Uri.EMPTY is the stored source; the images come from the share intent.
        AddWatermarkMain main = SaveJobTest.start(Uri.EMPTY, share);
        SaveJobTest.finishTask();
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("2 images saved", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        result.findViewById(R.id.iv_share).performClick();
        // For a batch, the share intent carries all saved URIs as a list.
        assertEquals(main.pendingUris, sharedIntent(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        result.show();
        result.findViewById(R.id.iv_history).performClick();
        assertEquals(OptionsHistory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        result = SaveJobTest.openSaveDialog(main);
        // Ticking auto-share makes the save start a chooser for the saved image without a tap on
        // share.
        result.findViewById(R.id.dialog_save_cb_autoshare).performClick();
        SaveJobTest.accept(result);
        assertEquals(main.pendingWatermarkUri, sharedIntent(main).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedImageShowsErrorDialogWithBugReport() throws Exception {
        Uri source = SaveJobTest.photo("gone.jpg", 200, 100);
        AddWatermarkMain main = SaveJobTest.start(source, null);
        // Deleting the file after launch makes the save fail, so the latest dialog is the error
        // AlertDialog.
        assertTrue(new File(source.getPath()).delete());
        AlertDialog error = (AlertDialog) saveAndGetResult(main);
        assertEquals("1 images could not be processed.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The negative button starts the bug report; idling runs its posted work.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = sharedIntent(main);
        assertEquals("text/plain", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report numbers each failed image with its reason and includes the API level.
        assertTrue(body, body.contains("#1 - Source image not found: gone.jpg") && body.contains("API 35"));
    }
}
