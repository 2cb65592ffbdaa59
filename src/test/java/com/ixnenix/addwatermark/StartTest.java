/*
 * Starts the app as the launcher would, through the splash screen into the main screen, and checks
 * what a first start and a start after an older build show. A content-resolver shadow makes URIs
 * without a scheme fail, as they do on a device. startFromLauncher follows the splash screen's
 * forwarded intent to build the visible main screen. The first-start test reads the preview's
 * shadow bitmap and canvas to see which image and text were drawn.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** The launcher opens the main screen with the sample image; first start and update dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class StartTest {

    /** As on a device, a URI without a scheme has no provider (Robolectric hands out an unreadable stream). */
    @Implements(ContentResolver.class)
    public static class DeviceContentResolver extends ShadowContentResolver {
        /**
         * Replaces Robolectric's handling only for URIs without a scheme; every other URI goes to
         * the standard shadow.
         */
        @Implementation
        @Override
        protected InputStream openInputStream(Uri uri) throws FileNotFoundException {
            if (uri.getScheme() == null) {
                throw new FileNotFoundException("No content provider: " + uri);
            }
            return super.openInputStream(uri);
        }
    }

    private AddWatermarkMain startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen starts the main screen after a delay, so 500 ms of looper time are run
        // before its intent is read; the splash must also be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AddWatermarkMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void firstStartShowsSampleAndIntroduction() {
        // No build is stored in this test, so the start counts as the first one and shows the
        // introduction.
        AddWatermarkMain main = startFromLauncher();
        assertEquals("sample_image_800px.png", main.fileNameText.getText().toString());
        assertEquals(main.sourceWidth + "x" + main.sourceHeight, main.sourceSizeText.getText().toString());
        assertTrue(main.sourceWidth > 0 && main.sourceHeight > 0);
        assertNotNull(main.previewView.getDrawable());
        // Robolectric's shadow bitmap records where it came from, so its description names the
        // sample asset that was decoded.
        assertTrue(shadowOf(main.previewBitmap).getDescription().contains("sample_image_800px"));
        ShadowCanvas canvas = shadowOf(main.previewCanvas);
        assertTrue(canvas.getTextHistoryCount() > 0);
        assertEquals(1, AddWatermarkMain.watermarkType);
        // The last text drawn on the preview canvas must be the watermark text itself.
        assertEquals(main.watermarkText, canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text);
        assertEquals(main.relativeSize, main.sizeSeekBar.getProgress());
        assertEquals(main.watermarkTransparency, main.transparencySeekBar.getProgress());
        // The rotation bar runs from 0 to 360 for -180 to 180 degrees, so its progress is the
        // angle plus 180.
        assertEquals(main.watermarkRotation + 180, main.rotationSeekBar.getProgress());

        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        TextView introText = intro.findViewById(R.id.dialog_firststart_tv_1);
        assertTrue(introText.getText().length() > 0);
        // Accepting the introduction closes it and opens the tutorial dialog.
        intro.findViewById(R.id.ib_accept).performClick();
        assertTrue(!intro.isShowing());
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertNotNull(tutorial.findViewById(R.id.tutorial_master_view));
    }

    @Test
    public void olderBuildShowsReleaseNotes() throws Exception {
        // A stored build older than the installed one makes the start show the release notes
        // instead of the introduction.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ApplicationBuild", 2900).commit();
        AddWatermarkMain main = startFromLauncher();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        String releaseNotes = new String(main.getAssets().open("html_releasenotes-en.txt").readAllBytes());
        // The dialog text must match the English release notes asset rendered from HTML.
        assertEquals(Html.fromHtml(releaseNotes).toString(), ((TextView) notes.findViewById(R.id.dialog_firststart_tv_1)).getText().toString());
        // The start also records the installed version code as the known build.
        assertEquals(main.packageVersionCode, main.packageBuild);
    }
}
