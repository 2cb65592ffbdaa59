/*
 * Drives AddWatermarkMain through a pause and resume and three ways of leaving with the back key,
 * using SourceChoiceTest's helpers to launch it and to answer its dialogs. Each section writes the
 * preferences it depends on before launching, because the activity reads them at start. The first
 * and second activities are destroyed before the next launch.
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
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** Back key with exit question, the one-time feedback prompt, camera cache clearing, settings kept over a pause. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A full back press needs both the down and the up event, dispatched here directly to the
     * activity.
     */
    private static void back(AddWatermarkMain main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingAsksSavesAndClears() throws Exception {
        SourceChoiceTest.knownBuild();
        PreferenceHelper.getPreferences(context).edit().putBoolean("AskOnExit", true).commit();
        ActivityController<AddWatermarkMain> screen = SourceChoiceTest.launch();
        AddWatermarkMain main = screen.get();
        // By the time the activity is stopped, progress 30 has been stored as
        // WatermarkRelativeSize.
        main.sizeSeekBar.setProgress(30);
        screen.pause().stop();
        assertEquals(30, PreferenceHelper.getPreferences(context).getInt("WatermarkRelativeSize", 0));
        // Changed while the activity is stopped; the restart has to read the text back and redraw
        // the preview, so the last text drawn on the preview canvas is checked.
        PreferenceHelper.getPreferences(context).edit().putString("WatermarkText", "Back again").commit();
        screen.restart().start().resume();
        assertEquals(30, main.sizeSeekBar.getProgress());
        ShadowCanvas canvas = shadowOf(main.previewCanvas);
        assertEquals("Back again", canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text);

        // With AskOnExit set, back opens the quit question; the negative button keeps the screen
        // and the positive one finishes it.
        back(main);
        assertEquals(main.getString(R.string.really_quit), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        SourceChoiceTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        back(main);
        SourceChoiceTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();

        // With the quit question turned off and these start and save counts, back opens the
        // feedback prompt instead.
        PreferenceHelper.getPreferences(context).edit().putBoolean("AskOnExit", false)
                .putInt("ApplicationStartCount", 4).putInt("ApplicationSaveCount", 10).commit();
        screen = SourceChoiceTest.launch();
        main = screen.get();
        back(main);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.give_feedback), text(feedback, android.R.id.message));
        SourceChoiceTest.answer(DialogInterface.BUTTON_POSITIVE);
        // Yes opens a view intent for the app's store page and also finishes the activity.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixnenix.addwatermark", store.getDataString());
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();

        File cache = new File(context.getFilesDir(), "camera-images");
        cache.mkdirs();
        File current = new File(cache, "AW_1.jpg");
        File old = new File(cache, "AW_2.jpg");
        // renameTo has to succeed for the cached file to become the current source; a second,
        // stale file sits next to it.
        assertTrue(new File(SourceChoiceTest.jpeg("AW_1.jpg", 200, 100).getPath()).renameTo(current));
        assertTrue(old.createNewFile());
        PreferenceHelper.getPreferences(context).edit().putBoolean("ClearCameraCacheOnExit", true)
                .putString("SourceFileUri", Uri.fromFile(current).toString()).putString("SourceFileName", "AW_1.jpg").commit();
        // Counts the dialogs shown so far, so the next back can be shown to open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main = SourceChoiceTest.launch().get();
        assertEquals("AW_1.jpg", main.fileNameText.getText().toString());
        back(main);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(main.isFinishing());
        // Clearing the cache spares the file still used as the source and deletes the rest.
        assertTrue(current.exists());
        assertFalse(old.exists());
    }
}
