/*
 * Shares JPEG images into the main screen the way another app would and checks the three outcomes
 * the share options select: ask first, process at once, or only load. share resolves the intent
 * through the package manager, stops the previous screen instance and starts a new one. settings
 * stops the screen before the shared preferences are edited. Background work waits on a paused
 * executor, which processed drains before reading the newest history names.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.PreferenceHelper;

/** Images shared from another app are processed at once, after a question, or only loaded. */
@RunWith(RobolectricTestRunner.class)
public class SharedInTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Once the test calls overrideExecutor, AsyncTasks are routed here and nothing runs until
     * processed calls runAll; hasQueuedTasks shows whether processing was started.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The screen built by the last share, or null after settings has already stopped it, so it is
     * never stopped twice.
     */
    private ActivityController<AddWatermarkMain> previous;

    private AddWatermarkMain share(Intent share) {
        share.setType("image/jpeg");
        // Resolving proves the manifest sends an image/jpeg share to the main screen before the
        // intent is aimed at it.
        ResolveInfo target = context.getPackageManager().resolveActivity(share, 0);
        assertEquals(AddWatermarkMain.class.getName(), target.activityInfo.name);
        share.setClassName(context, target.activityInfo.name);
        if (previous != null) {
            previous.pause().stop(); // the user went to the other app to share
        }
        previous = Robolectric.buildActivity(AddWatermarkMain.class, share).setup().visible();
        AddWatermarkMain main = previous.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The user leaves the main screen to change a setting (options screens write the same preferences). */
    private SharedPreferences.Editor settings() {
        previous.pause().stop();
        // Cleared so the next share starts a screen without pausing one that is already stopped.
        previous = null;
        return PreferenceHelper.getPreferences(context).edit();
    }

    private AddWatermarkMain shareOne(Uri image) {
        return share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, image));
    }

    private AddWatermarkMain shareSeveral(Uri... images) {
        return share(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(images))));
    }

    private String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String[] processed(AddWatermarkMain main) {
        // Runs the queued tasks first, then the main looper, so their results reach the history
        // before it is read; only the three newest entries are returned.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.copyOf(main.historyFileNames, 3);
    }

    @Test
    public void sharedImagesFollowTheShareOptions() throws Exception {
        Uri a = SourceChoiceTest.jpeg("a.jpg", 640, 480);
        Uri b = SourceChoiceTest.jpeg("b.jpg", 320, 240);
        Uri c = SourceChoiceTest.jpeg("c.jpg", 300, 200);
        SourceChoiceTest.knownBuild();
        ShadowPausedAsyncTask.overrideExecutor(background);

        AddWatermarkMain main = shareOne(a);
        assertEquals(main.getString(R.string.auto_processing_confirm_image), message());
        SourceChoiceTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("a.jpg", main.fileNameText.getText().toString());
        assertEquals("640x480", main.sourceSizeText.getText().toString());
        assertFalse(background.hasQueuedTasks());
        // Declining loads the image without processing it, so the newest history slot is still
        // empty.
        assertEquals("", processed(main)[0]);

        main = shareOne(b);
        SourceChoiceTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("b_wm.jpg", processed(main)[0]);

        settings().putBoolean("ShareMenuConfirmOption", false).commit();
        main = shareSeveral(c, a);
        assertTrue(background.hasQueuedTasks());
        // History is newest first: c and then a are processed, pushing the earlier b_wm.jpg to
        // third place.
        assertEquals(Arrays.asList("a_wm.jpg", "c_wm.jpg", "b_wm.jpg"), Arrays.asList(processed(main)));

        settings().putInt("ShareMenuOption", 0).commit();
        main = shareSeveral(b, c);
        // With ShareMenuOption at 0 nothing is queued; the last shared image, c, is only loaded,
        // and a_wm.jpg stays on top of the history.
        assertEquals(main.getString(R.string.auto_processing_not_enabled), message());
        assertFalse(background.hasQueuedTasks());
        assertEquals("c.jpg", main.fileNameText.getText().toString());
        assertEquals("300x200", main.sourceSizeText.getText().toString());
        assertEquals("a_wm.jpg", processed(main)[0]);
    }
}
