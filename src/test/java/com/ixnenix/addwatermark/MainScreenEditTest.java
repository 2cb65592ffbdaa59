/*
 * Walks the main screen as a user would: start at the launcher splash, pick a photo through the
 * top-left menu, then place, size, turn and inspect the watermark. Each step is checked through
 * AddWatermarkMain's fields, its icons and the text drawn on the preview canvas. photo writes a
 * 640x480 JPEG with chosen EXIF tags and returns a FileProvider URI, and pick hands that URI back
 * as the picker's result. touch sends multi-pointer events in preview coordinates, which only work
 * once a photo has been picked and the watermark has a box.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** Placing and sizing the watermark, image details and text tokens on a picked photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class MainScreenEditTest {

    /**
     * Tag names and values alternate, and each value has a known expected detail text; for
     * example, Orientation 6 shows as 90°, ExposureTime 0.004 as 1/250 sec, and GPSAltitudeRef 1
     * makes the altitude negative.
     */
    private static final String[] PHOTO_TAGS = {"Make", "Acme", "Model", "X1", "DateTimeOriginal", "2021:03:22 14:05:09",
            "Orientation", "6", "FNumber", "2.8", "ExposureTime", "0.004", "PhotographicSensitivity", "200",
            "FocalLength", "50/1", "ShutterSpeedValue", "8/1", "ApertureValue", "4/1", "Flash", "25",
            "GPSLatitude", "51/1,30/1,3645/100", "GPSLatitudeRef", "N", "GPSLongitude", "0/1,7/1,39/1", "GPSLongitudeRef", "W",
            "GPSAltitude", "1234/10", "GPSAltitudeRef", "1", "GPSImgDirection", "30/1", "LensModel", "Lens 50",
            "Artist", "Ann", "Software", "Editor 2", "Copyright", "(c) Ann", "ExifVersion", "0230"};

    /** A JPEG in the app's camera folder, served by its FileProvider as a document picker would. */
    private static Uri photo(String name, String... tags) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "camera-images/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 640x480 bitmap; only its size and the EXIF tags matter to the tests.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Reads tags as name/value pairs, so the varargs must have an even length.
        for (int i = 0; i < tags.length; i += 2) {
            exif.setAttribute(tags[i], tags[i + 1]);
        }
        exif.saveAttributes();
        // Robolectric keeps statics between tests, and FileProvider caches the files root of the first test
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The authority must match the provider the app declares, or getUriForFile cannot find it.
        return FileProvider.getUriForFile(context, "com.ixnenix.addwatermark.provider", file);
    }

    private static AddWatermarkMain startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Lets the splash run for 500 ms on the paused main looper, after which it has started the
        // main activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the very intent the splash started.
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class, next).setup().visible().get();
        // Runs the tasks the main screen posted while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Top-left menu, "load one image", and the picker answers with the photo. */
    private static void pick(AddWatermarkMain main, Uri uri) {
        main.findViewById(R.id.main_ib_top_menu_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_ib_menu_load).performClick();
        // getNextStartedActivityForResult returns the picker intent with its request code, and
        // receiveResult delivers RESULT_OK with the URI under that code.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(View view) {
        // The resource id the drawable was created from, so icon state can be compared by
        // resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void touch(AddWatermarkMain main, int action, float... xy) {
        // xy holds one x,y pair per pointer, so two pairs make a two-finger event.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Callers give x in preview coordinates, and the preview is centred in the display, so
            // half the spare width is added: with a display 1080 wide and a preview 960 wide, x 50
            // becomes 110.
            coords[i].x = xy[2 * i] + (main.displayWidth - main.previewWidth) / 2;
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Zero meta and button state, precision 1, and no device, edge flags, source or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        main.previewView.dispatchTouchEvent(event);
        // Recycled after dispatch, since obtain takes the event from a shared pool.
        event.recycle();
    }

    @Test
    public void placesWatermark() throws Exception {
        AddWatermarkMain main = startFromLauncher();
        pick(main, photo("place.jpg"));
        // A freshly picked photo has no preset alignment, which the align_none icon shows.
        assertEquals(R.drawable.ic_btn_align_none, iconOf(main.alignmentButton));

        main.alignmentButton.performClick();
        Dialog align = ShadowDialog.getLatestDialog();
        // Preset n is the button at index n-1: 1 is middle-middle, then the edges and corners go
        // clockwise from top-left and end with middle-left as 9.
        int[] buttons = {R.id.btn_align_mm, R.id.btn_align_tl, R.id.btn_align_tm, R.id.btn_align_tr, R.id.btn_align_mr,
                R.id.btn_align_br, R.id.btn_align_bm, R.id.btn_align_bl, R.id.btn_align_ml};
        for (int preset = 1; preset <= 9; preset++) {
            align.findViewById(buttons[preset - 1]).performClick();
            assertEquals(preset, main.selectedAlignment);
            for (int b = 0; b < 9; b++) {
                // Exactly one button is lit, the one just pressed.
                assertEquals(b == preset - 1 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off, iconOf(align.findViewById(buttons[b])));
            }
        }
        align.findViewById(R.id.btn_align_br).performClick();
        SeekBar margin = align.findViewById(R.id.dialog_align_sb_margin);
        // The margin bar counts tenths of a percent: 30 means 3%, and 25 reads as "2.5%".
        assertEquals(30, margin.getProgress());
        margin.setProgress(25);
        assertEquals("2.5%", text(align, R.id.dialog_align_tv_margin));
        align.findViewById(R.id.dialog_align_tv_margin).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        EditText value = number.findViewById(R.id.dialog_et_number);
        assertEquals("2.5", value.getText().toString());
        // Steps are 0.1 each, so 2.5 + 0.1 + 0.1 - 0.1 gives 2.6.
        number.findViewById(R.id.dialog_ib_plus).performClick();
        number.findViewById(R.id.dialog_ib_plus).performClick();
        number.findViewById(R.id.dialog_ib_minus).performClick();
        assertEquals(2.6f, Float.parseFloat(value.getText().toString()), 0.001f);
        number.findViewById(R.id.ib_accept).performClick();
        assertFalse(number.isShowing());
        // Accepting the number dialog updates the align dialog's text and moves its bar to 26.
        assertEquals("2.6%", text(align, R.id.dialog_align_tv_margin));
        assertEquals(26, margin.getProgress());
        align.findViewById(R.id.ib_accept).performClick();
        // Bottom-right is the sixth preset, and it reaches the main screen together with the 2.6%
        // margin once the align dialog is accepted.
        assertEquals(6, main.watermarkAlignment);
        assertEquals(2.6f, main.watermarkMargin, 0.001f);
        assertEquals(R.drawable.ic_btn_align_br, iconOf(main.alignmentButton));
        main.alignmentButton.performClick();
        // Reopening the dialog lights the stored preset.
        assertEquals(R.drawable.ic_btn_align_on, iconOf(ShadowDialog.getLatestDialog().findViewById(R.id.btn_align_br)));
        ShadowDialog.getLatestDialog().dismiss();

        // A tap on the watermark keeps the preset; a drag frees it
        float x = (main.watermarkLeft + main.watermarkRight) / 2;
        float y = (main.watermarkTop + main.watermarkBottom) / 2;
        // Bottom-right puts the watermark's centre in the lower-right quarter of the preview.
        assertTrue(x > main.previewWidth / 2f && y > main.previewHeight / 2f);
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        touch(main, MotionEvent.ACTION_UP, x, y);
        assertEquals(6, main.watermarkAlignment);
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        touch(main, MotionEvent.ACTION_MOVE, 50, 40);
        touch(main, MotionEvent.ACTION_UP, 50, 40);
        // The drag turns preset 6 into -6 and resets the icon; the centre follows the finger to
        // 50,40 and is stored as percentages of the preview size.
        assertEquals(-6, main.watermarkAlignment);
        assertEquals(R.drawable.ic_btn_align_none, iconOf(main.alignmentButton));
        assertEquals(50f / main.previewWidth * 100, main.watermarkXPercent, 0.01f);
        assertEquals(40f / main.previewHeight * 100, main.watermarkYPercent, 0.01f);
        assertEquals(50f, (main.watermarkLeft + main.watermarkRight) / 2, 0.01f);

        // Pinch: 40 px apart, then 50 px apart and turned by -196 degrees (wraps to 164), then far apart (clamped)
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        touch(main, MotionEvent.ACTION_MOVE, 144, 93, 96, 107);
        // Size scales with the change in finger distance: the fingers go from 40 px to 50 px
        // apart, so 50 * 50/40 = 62.5, which is kept as 62.
        assertEquals(62, main.relativeSize);
        assertEquals(164, main.watermarkRotation);
        // The rotation bar is offset by 180, so 164 degrees is progress 344.
        assertEquals(344, main.rotationSeekBar.getProgress());
        assertEquals("164°", main.rotationText.getText().toString());
        touch(main, MotionEvent.ACTION_MOVE, 0, 0, 300, 200);
        // Fingers about 360 px apart would scale the size far past 100, so both the size and its
        // bar are clamped at 100.
        assertEquals(100, main.relativeSize);
        assertEquals(100, main.sizeSeekBar.getProgress());
    }

    @Test
    public void grabsWatermarkTurnedToMinus90() throws Exception {
        // The bundled image watermark, 4:1; a text's width is not measured on the host
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("WatermarkType", 2).commit();
        AddWatermarkMain main = startFromLauncher();
        pick(main, photo("turned.jpg"));
        // Progress 90 is -90 degrees, because the bar is offset by 180.
        main.rotationSeekBar.setProgress(90);
        float x = (main.watermarkLeft + main.watermarkRight) / 2;
        float y = (main.watermarkTop + main.watermarkBottom) / 2;
        // A finger on the upright watermark, below the box it would have unturned
        float grabY = y + (main.watermarkRight - main.watermarkLeft + main.watermarkBottom - main.watermarkTop) / 4;
        touch(main, MotionEvent.ACTION_DOWN, x, grabY);
        touch(main, MotionEvent.ACTION_MOVE, x + 20, grabY - 30);
        touch(main, MotionEvent.ACTION_UP, x + 20, grabY - 30);
        // The drag moves the watermark by the finger's travel, so the centre ends 20 px right of
        // and 30 px above where it was, not under the finger.
        assertEquals((x + 20) / main.previewWidth * 100, main.watermarkXPercent, 0.01f);
        assertEquals((y - 30) / main.previewHeight * 100, main.watermarkYPercent, 0.01f);
    }

    @Test
    public void changesSizeTransparencyAndRotation() throws Exception {
        AddWatermarkMain main = startFromLauncher();
        pick(main, photo("values.jpg"));
        ShadowCanvas canvas = shadowOf(main.previewCanvas);
        // Counts the drawn texts, so the three changes below can be shown to redraw the preview.
        int drawn = canvas.getTextHistoryCount();
        main.sizeSeekBar.setProgress(0);
        // Size bottoms out at 1%, not 0.
        assertEquals(1, main.relativeSize);
        assertEquals("1%", main.sizeText.getText().toString());
        main.transparencySeekBar.setProgress(70);
        assertEquals(70, main.watermarkTransparency);
        assertEquals("70%", main.transparencyText.getText().toString());
        main.rotationSeekBar.setProgress(90);
        assertEquals(-90, main.watermarkRotation);
        assertEquals("-90°", main.rotationText.getText().toString());
        assertTrue(canvas.getTextHistoryCount() >= drawn + 3);

        // Each label and icon opens its number dialog: +, - and accept, clamped to its range
        View[] openers = {main.sizeLabel, main.sizeIcon, main.transparencyLabel, main.transparencyIcon, main.rotationLabel, main.rotationIcon};
        // From size 1, "+-+" gives 2, and "--" from 2 stops at the minimum of 1; transparency goes
        // from 70 to 71 and back; rotation goes from -90 to -91 and then to -89.
        String[][] steps = {{"+-+", "2"}, {"--", "1"}, {"+", "71"}, {"-", "70"}, {"-", "-91"}, {"++", "-89"}};
        for (int i = 0; i < openers.length; i++) {
            openers[i].performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (char step : steps[i][0].toCharArray()) {
                dialog.findViewById(step == '+' ? R.id.dialog_ib_plus : R.id.dialog_ib_minus).performClick();
            }
            assertEquals(steps[i][1], ((EditText) dialog.findViewById(R.id.dialog_et_number)).getText().toString());
            dialog.findViewById(R.id.ib_accept).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(1, main.relativeSize);
        assertEquals(70, main.watermarkTransparency);
        assertEquals(-89, main.watermarkRotation);
        assertEquals("-89°", main.rotationText.getText().toString());
        // Progress 91 for -89 degrees confirms the offset of 180.
        assertEquals(91, main.rotationSeekBar.getProgress());
        // At the ends of the range + and - keep the value
        int[][] limits = {{100, R.id.dialog_ib_plus}, {0, R.id.dialog_ib_minus}, {180, R.id.dialog_ib_plus}};
        View[] labels = {main.sizeLabel, main.transparencyLabel, main.rotationLabel};
        for (int i = 0; i < 3; i++) {
            labels[i].performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_et_number)).setText("" + limits[i][0]);
            dialog.findViewById(R.id.ib_accept).performClick();
            labels[i].performClick();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(limits[i][1]).performClick();
            assertEquals("" + limits[i][0], ((EditText) dialog.findViewById(R.id.dialog_et_number)).getText().toString());
            dialog.findViewById(R.id.ib_accept).performClick();
        }
        assertEquals("100%", main.sizeText.getText().toString());
        assertEquals("0%", main.transparencyText.getText().toString());
        assertEquals("180°", main.rotationText.getText().toString());

        // Source rotation steps 0, 90, 180, 270 and back, and the preview is reloaded turned
        assertEquals(R.drawable.ic_btn_rotation_0, iconOf(main.rotationButton));
        int[] icons = {R.drawable.ic_btn_rotation_90, R.drawable.ic_btn_rotation_180, R.drawable.ic_btn_rotation_270, R.drawable.ic_btn_rotation_0};
        for (int step = 1; step <= 4; step++) {
            main.rotationButton.performClick();
            // Each press adds 90 degrees modulo 360; sourceRotation is static on the class.
            assertEquals(step * 90 % 360, AddWatermarkMain.sourceRotation);
            assertEquals(icons[step - 1], iconOf(main.rotationButton));
            // The 640x480 photo turns portrait at 90 and 270 degrees and stays landscape at 0 and
            // 180.
            assertEquals(step % 2 == 1, main.previewBitmap.getWidth() < main.previewBitmap.getHeight());
        }
    }

    @Test
    public void showsImageDetails() throws Exception {
        AddWatermarkMain main = startFromLauncher();
        pick(main, photo("details.jpg", PHOTO_TAGS));
        // Tapping the file name opens the details dialog for the current source.
        main.fileNameText.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("details.jpg", text(details, R.id.dialog_image_details_path));
        // The size line shows the pixel size and a non-zero kilobyte count; the count depends on
        // JPEG compression, so only its form is checked.
        assertTrue(text(details, R.id.dialog_image_details_size_value).matches("640x480 px, [1-9][0-9]* kB"));
        int[] ids = {R.id.dialog_image_details_date_value, R.id.dialog_image_details_orientation_value, R.id.dialog_image_details_camera_value,
                R.id.dialog_image_details_camera_model_value, R.id.dialog_image_details_fnumber_value, R.id.dialog_image_details_exposuretime_value,
                R.id.dialog_image_details_iso_value, R.id.dialog_image_details_focallength_value, R.id.dialog_image_details_shutterspeed_value,
                R.id.dialog_image_details_aperturevalue_value, R.id.dialog_image_details_latitude_value, R.id.dialog_image_details_longitude_value,
                R.id.dialog_image_details_altitude_value, R.id.dialog_image_details_subject_distance_value, R.id.dialog_image_details_flash_value,
                R.id.dialog_image_details_lens_model_value, R.id.dialog_image_details_artist_value, R.id.dialog_image_details_software_value,
                R.id.dialog_image_details_copyright_value, R.id.dialog_image_details_image_direction_value, R.id.dialog_image_details_exif_version_value};
        // FocalLength 50/1 shows as 50.00 mm and ShutterSpeedValue 8/1 as 1/256, two to the
        // eighth. Latitude 51/1,30/1,3645/100 shows as 51°30'36'' with the fraction of 36.45
        // seconds dropped, and altitude 1234/10 below sea level as -123.4 m. Flash 25 shows as On,
        // and the unset subject distance shows as "-".
        String[] values = {"2021:03:22 14:05:09", "90°", "Acme", "X1", "2.8", "1/250 sec", "200", "50.00 mm", "1/256", "4.00",
                "51°30'36''N", "0°7'39''W", "-123.4 m", "-", "On", "Lens 50", "Ann", "Editor 2", "(c) Ann", "30° (NE)", "0230"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(details, ids[i]));
        }
        View map = details.findViewById(R.id.dialog_image_details_btn_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // In decimal degrees, 51 + 30/60 + 36.45/3600 = 51.510125 north, and 0 + 7/60 + 39/3600 =
        // 0.1275 west, which is made negative; z=18 is the zoom level.
        assertEquals("geo:51.510125,-0.127500?z=18", view.getDataString());
        details.findViewById(R.id.ib_accept).performClick();
        assertFalse(details.isShowing());

        // Without EXIF the values are "-" (the loader turns a missing f-number and focal length into 0)
        // and there is no map button; the size text opens the same dialog
        pick(main, photo("plain.jpg"));
        // sourceSizeText opens the same dialog as fileNameText.
        main.sourceSizeText.performClick();
        details = ShadowDialog.getLatestDialog();
        assertEquals("plain.jpg", text(details, R.id.dialog_image_details_path));
        for (int i = 0; i < ids.length; i++) {
            // Indices 1, 4 and 7 (orientation, f-number and focal length) are left out of the "-"
            // check.
            if (i != 1 && i != 4 && i != 7) {
                assertEquals("-", text(details, ids[i]));
            }
        }
        assertEquals(View.GONE, details.findViewById(R.id.dialog_image_details_btn_map).getVisibility());
    }

    @Test
    public void drawsTokensOfTheSource() throws Exception {
        // Mixes tokens backed by the tags written below with tokens the photo has no data for,
        // such as %iso%, %lens-model% and %cam-dirs%.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("WatermarkText",
                "%date% %date-usa% %time-12% %filename% %width%x%height% %lat% %lat-dms% %camera% %iso% %lens-model% %artist% %cam-dirs%").commit();
        AddWatermarkMain main = startFromLauncher();
        pick(main, photo("tokens.jpg", "Make", "Acme", "DateTime", "2021:03:22 14:05:09", "GPSLatitude", "51/1,30/1,3645/100",
                "GPSLatitudeRef", "S", "Artist", "Ann"));
        ShadowCanvas canvas = shadowOf(main.previewCanvas);
        // Latitude with ref S is negative in decimal form (-51.510125) and ends in S in degrees
        // form. %camera% shows the Make tag, and tokens with no data come out as "???". %date% is
        // day.month.year, and %date-usa% is month/day/two-digit year.
        assertEquals("22.03.2021 3/22/21 2:05:09 PM tokens 640x480 -51.510125 51°30'36''S Acme ??? ??? Ann ???",
                canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text);
    }
}
