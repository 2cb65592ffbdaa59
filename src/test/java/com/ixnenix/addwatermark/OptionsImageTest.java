/*
 * Walks the image watermark screen from the main screen's edit button through its three ways of
 * choosing an image: the stickers dialog, the recent menu, and a document picker answered by an
 * in-test content provider. Each choice is checked against the screen's fields and against the
 * description Robolectric keeps for the preview bitmap, which names the source and records drawing
 * transforms. Accepting finishes the screen, and restarting the stopped main screen must then show
 * the picked document, its size and its flip flags. A second test checks that sticker names that
 * don't fit yield no drawable.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferenceHelper;

/** The image watermark screen, opened from the main screen, picks what the main screen draws. */
@RunWith(RobolectricTestRunner.class)
public class OptionsImageTest {

    /** A document provider as the system picker hands out: one image named mark.png. */
    public static class Documents extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query and openFile both serve this
         * one file whatever URI they are given.
         */
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets one row with the display name and byte size, whatever projection or
            // selection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {"mark.png", image.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Any failure to open the file is rethrown unchecked, since this override declares
                // no checked exception.
                throw new IllegalStateException(e);
            }
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String previewOf(ImageView view) {
        // Fails with a ClassCastException if the view holds anything but a BitmapDrawable.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void picksImageStickerAndRecentThatTheMainScreenDraws() throws Exception {
        Documents.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mark.png");
        // A blank 120 by 40 ARGB PNG written with desktop ImageIO; these sizes reappear in the
        // caption and in the main screen's width and height.
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB), "png", Documents.image);
        // The authority matches the content URI handed back as the picker result further down.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        // WatermarkType 2 makes the main screen's edit button open the image screen, and one
        // recent slot holds sticker 0005 with nine semicolon-separated settings.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("WatermarkType", 2)
                .putString("WatermarkImageFileNameRecent[0]", "0005")
                .putString("WatermarkImageSettingsRecent[0]", "40;30;0;1;3.0;50.0;50.0;true;false").commit();
        ActivityController<AddWatermarkMain> mainController = Robolectric.buildActivity(AddWatermarkMain.class).setup();
        AddWatermarkMain main = mainController.get();
        main.editButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsImage.class.getName(), open.getComponent().getClassName());
        // The main screen is stopped while the options run, so its later restart re-reads what
        // they saved.
        mainController.pause().stop();

        ActivityController<OptionsImage> controller = Robolectric.buildActivity(OptionsImage.class, open).setup();
        OptionsImage image = controller.get();
        image.aboutButton.performClick();
        assertEquals(DialogAbout.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());

        // The stickers dialog loads 13 thumbnails; a tap makes sticker 2 the watermark.
        image.predefinedWatermarksButton.performClick();
        Dialog stickers = ShadowDialog.getLatestDialog();
        // Picasso loads them on its own threads, in no fixed order
        int loaded = 0;
        // Each round advances the main looper by 300 ms and sleeps 50 ms of real time, for at most
        // 100 rounds, recounting all 13 views because they fill in no fixed order.
        for (int i = 0; i < 100 && loaded < 13; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
            loaded = 0;
            for (int n = 0; n <= 12; n++) {
                // Sticker views are looked up by name, iv_sticker_0 to iv_sticker_12.
                int id = image.getResources().getIdentifier("iv_sticker_" + n, "id", image.getPackageName());
                loaded += ((ImageView) stickers.findViewById(id)).getDrawable() != null ? 1 : 0;
            }
        }
        assertEquals(13, loaded);
        stickers.findViewById(R.id.iv_sticker_2).performClick();
        // One tap both closes the dialog and selects the sticker.
        assertFalse(stickers.isShowing());
        assertEquals("0002", image.currentWatermarkName);
        assertTrue(previewOf(image.imagePreview).contains("sample_watermark_protected"));
        assertTrue(image.fileNameTextView.getText().toString().contains("sample_watermark_protected"));

        // The recent menu restores sticker 5 with its 9 settings (here: flipped horizontally).
        image.recentWatermarksButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry of the recent menu is the single stored slot.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0005", image.currentWatermarkName);
        // The asserts show the stored settings' first two fields coming back as transparency 40
        // and relative size 30.
        assertEquals(40, image.watermarkTransparency);
        assertEquals(30, image.watermarkRelativeSize);
        assertTrue(image.flipHorizontalCheckBox.isChecked());
        assertTrue(previewOf(image.imagePreview).contains("sample_watermark_glasses"));

        // Browse: the picked document becomes the watermark, with its name and size shown.
        image.browseButton.performClick();
        Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://test.documents/document/mark");
        // The result arrives as the system picker would send it, with a document URI served by the
        // provider registered above.
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, image.currentWatermarkUri);
        // The caption joins the provider's display name with the decoded pixel size.
        assertEquals("mark.png (120x40)", image.fileNameTextView.getText().toString());
        // The recent entry left horizontal flip on, so these clicks turn it off and turn vertical
        // flip on; a scale of 1.0 -1.0 keeps x and mirrors y.
        image.flipHorizontalCheckBox.performClick();
        image.flipVerticalCheckBox.performClick();
        assertTrue(previewOf(image.imagePreview).contains("scale 1.0 -1.0"));

        image.findViewById(R.id.ib_accept).performClick();
        assertTrue(image.isFinishing());
        // The image screen is torn down before the main screen restarts.
        controller.pause().stop().destroy();

        mainController.restart().start().resume();
        assertEquals(picked, main.watermarkFileUri);
        assertEquals(120, main.watermarkWidth);
        assertEquals(40, main.watermarkHeight);
        assertFalse(main.imageWatermarkFlipHorizontal);
        assertTrue(main.imageWatermarkFlipVertical);
        // The main screen's own preview bitmap carries the same vertical mirror.
        assertTrue(shadowOf(main.previewBitmap).getDescription().contains("scale 1.0 -1.0"));
    }

    @Test
    public void unknownStickerNamesHaveNoDrawable() {
        OptionsImage image = Robolectric.buildActivity(OptionsImage.class).setup().get();
        // A non-numeric name, a three-digit name and a seven-digit name all give -1, the
        // no-drawable value.
        assertEquals(-1, image.getStickerResourceId("logo.png"));
        assertEquals(-1, image.getStickerResourceId("000"));
        assertEquals(-1, image.getStickerResourceId("0000123"));
    }
}
