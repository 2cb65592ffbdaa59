/*
 * Exercises the top-left menu of the main screen: loading one picked image, taking a photo once
 * the camera permission is granted, picking several images for processing and reopening the newest
 * result. Its static helpers are shared with the other tests: jpeg writes a blank test image,
 * knownBuild suppresses the first-start dialog, launch goes through the splash screen and answer
 * clicks a dialog button. Each picker is faked by taking the intent the screen started for a
 * result and handing back a URI.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.PreferenceHelper;

/** The top-left menu loads one image, takes a photo, picks several and reopens the last saved one. */
@RunWith(RobolectricTestRunner.class)
public class SourceChoiceTest {

    /**
     * Writes a blank ARGB JPEG of the given size into the cache directory, replacing any file of
     * that name, and returns its file URI; the size later shows as e.g. "640x480".
     */
    static Uri jpeg(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Marks the running build as known, so no first-start dialog covers the screen. */
    static void knownBuild() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores the installed versionCode, so the start sees no new build.
        int build = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        PreferenceHelper.getPreferences(context).edit().putInt("ApplicationBuild", build).commit();
    }

    static ActivityController<AddWatermarkMain> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen starts the main screen after a delay; running 500 ms of main-looper
        // time lets that start happen before its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<AddWatermarkMain> main = Robolectric.buildActivity(AddWatermarkMain.class, next).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Expects an AppCompat AlertDialog as the newest dialog; the looper is run so the click's
     * effects are done on return.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the menu dialog, clicks the entry by view id and checks that the click also closed the
     * menu.
     */
    private static void menu(AddWatermarkMain main, int entry) {
        main.findViewById(R.id.main_ib_top_menu_left).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
        assertTrue(!dialog.isShowing());
    }

    private static void assertSource(AddWatermarkMain main, String name, String size) {
        assertEquals(name, main.fileNameText.getText().toString());
        assertEquals(size, main.sourceSizeText.getText().toString());
    }

    @Test
    public void menuChoosesTheSource() throws Exception {
        Uri a = jpeg("a.jpg", 640, 480);
        Uri b = jpeg("b.jpg", 320, 240);
        knownBuild();
        PausedExecutorService background = new PausedExecutorService();
        // Processing tasks wait in this executor until runAll, so the confirmation dialog can be
        // checked before any file is written.
        ShadowPausedAsyncTask.overrideExecutor(background);
        AddWatermarkMain main = launch().get();
        ShadowActivity screen = shadowOf(main);
        while (screen.getNextStartedActivityForResult() != null) { } // the start's permission requests

        menu(main, R.id.main_ib_menu_load);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(a));
        assertSource(main, "a.jpg", "640x480");

        // Kept to prove that the camera entry issues a new permission request rather than leaving
        // the one from the start.
        Object startRequest = screen.getLastRequestedPermission();
        menu(main, R.id.main_ib_menu_camera);
        // Without the permission no camera intent is started; the only thing made is the request
        // with code 102 for CAMERA.
        assertNull(screen.getNextStartedActivityForResult());
        assertNotSame(startRequest, screen.getLastRequestedPermission());
        assertEquals(102, screen.getLastRequestedPermission().requestCode);
        assertEquals("android.permission.CAMERA", screen.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA");
        // Robolectric does not deliver the permission result on its own, so the grant is passed in
        // by hand before the camera entry is used again.
        main.onRequestPermissionsResult(102, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        menu(main, R.id.main_tv_menu_camera);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent carries the output URI; the test plays the camera by writing a
        // 400x300 JPEG there, and the result comes back with no data.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        // The written photo ends up under camera-images in the app files directory, named by the
        // URI's last path segment.
        File taken = new File(new File(main.getFilesDir(), "camera-images"), photo.getLastPathSegment());
        assertTrue(taken.isFile());
        assertSource(main, taken.getName(), "400x300");

        menu(main, R.id.main_ib_menu_select_multiple);
        Intent several = screen.getNextStartedActivityForResult().intent;
        assertTrue(several.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two URIs returned as clip data, the form a multiple picker uses, give the confirmation
        // text with a count of 2.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        screen.receiveResult(several, Activity.RESULT_OK, picked);
        assertEquals(main.getString(R.string.auto_processing_confirm_images, 2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // History is newest first, so b, processed last, comes ahead of a.
        assertEquals("b_wm.jpg", main.historyFileNames[0]);
        assertEquals("a_wm.jpg", main.historyFileNames[1]);

        menu(main, R.id.main_tv_menu_reopen);
        // Reopen loads the newest history entry, the processed b at its 320x240 size, and makes
        // its URI the source.
        assertSource(main, "b_wm.jpg", "320x240");
        assertEquals(main.historyFileUris.get(0), main.sourceFileUri);
    }
}
