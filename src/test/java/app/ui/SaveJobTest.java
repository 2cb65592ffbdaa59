/*
 * Robolectric tests of saving watermarked images from AddWatermarkMain. start() stores a source in
 * preferences and launches the activity with AsyncTask routed to a paused executor;
 * openSaveDialog() and accept() drive the save dialog, and finishTask() runs the queued task and
 * then the main looper. Helpers read the saved file back through the content resolver to check its
 * name, size, type, EXIF and XMP. HostOs gives ExifInterface working dup and lseek calls, and
 * LowMemory makes pixel decoding fail.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.PreferenceHelper;

/** The save button's dialog starts the background task, which writes the watermarked image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveJobTest.HostOs.class)
public class SaveJobTest {
    /**
     * A minimal XMP packet whose dc:format value "test-xmp" is searched for in the saved file to
     * show that the XMP was carried over.
     */
    static final String XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" dc:format=\"test-xmp\"/></rdf:RDF></x:xmpmeta>";
    /**
     * Shared by all helpers and replaced by each start(); background work queues here until
     * finishTask() runs it.
     */
    static PausedExecutorService background;

    /**
     * The host's part of the descriptor calls that ExifInterface makes on the saved file:
     * Robolectric's Os.dup gives null and its lseek does not move. dup hands back the
     * same open file; as a device stream leaves a descriptor it was given open and a host stream
     * closes it, the descriptor is marked closed for the host's streams.
     */
    @Implements(Os.class)
    public static class HostOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) throws ReflectiveOperationException {
            Field closed = FileDescriptor.class.getDeclaredField("closed");
            closed.setAccessible(true);
            closed.setBoolean(fd, true);
            // Returning the argument itself means both callers share one file position.
            return fd;
        }

        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
            // The channel works on the given descriptor, so moving its position moves the
            // descriptor's offset.
            FileChannel file = new FileInputStream(fd).getChannel();
            // SEEK_CUR counts from the current position, SEEK_END from the size and anything else
            // from 0: SEEK_END with -10 on a 1000-byte file lands at 990.
            long base = whence == OsConstants.SEEK_CUR ? file.position() : whence == OsConstants.SEEK_END ? file.size() : 0;
            // Returns the new absolute offset, as lseek does.
            return file.position(base + offset).position();
        }
    }

    /** A device whose memory runs out once decodeFails is set: decoding pixels from a stream fails. */
    @Implements(BitmapFactory.class)
    public static class LowMemory extends ShadowBitmapFactory {
        /**
         * Static, so it outlives a single call; the test sets it after launch and clears it in a
         * finally block.
         */
        static boolean decodeFails;

        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            // Bounds-only decodes still succeed, so the image size can be read before the pixel
            // decode fails.
            if (decodeFails && !opts.inJustDecodeBounds) {
                throw new OutOfMemoryError();
            }
            // Every other decode goes to Robolectric's own BitmapFactory shadow.
            return ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        }
    }

    /** A JPEG of the given size in the cache, with EXIF Make "TestCam" and an XMP packet. */
    static Uri photo(String name, int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A scratch file that every call reuses and overwrites; only the named file is returned.
        File plain = new File(context.getCacheDir(), "plain.jpg");
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // A blank bitmap compressed at quality 90 gives a real JPEG of the given size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Copies the plain JPEG to the named file with the XMP packet inserted.
            new JpegXmpRewriter().updateXmpXml(plain, out, XMP);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        // Writes the Make tag into the named file in place.
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** The main screen as the launcher opens it, with the given source (or shared images). */
    static AddWatermarkMain start(Uri source, Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // The activity takes its source from these two preferences when it starts, as the save
        // dialog's source path shows.
        PreferenceHelper.getPreferences(context).edit().putString("SourceFileUri", source.toString())
                .putString("SourceFileName", source.getLastPathSegment()).commit();
        background = new PausedExecutorService();
        // A fresh paused executor for each launch; AsyncTasks run only when finishTask() calls
        // runAll().
        ShadowPausedAsyncTask.overrideExecutor(background);
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class, intent).setup().visible().get();
        // Runs the startup work the activity posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Dialog openSaveDialog(AddWatermarkMain main) {
        // The top-right menu button opens the save dialog; idling lets the dialog show before it
        // is fetched.
        main.findViewById(R.id.main_ib_top_menu_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void accept(Dialog save) {
        save.findViewById(R.id.ib_accept).performClick();
        finishTask();
    }

    static void finishTask() {
        // Background work must run first; the idle then delivers what it posted back to the main
        // thread, such as the result dialog.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String displayName(AddWatermarkMain main, Uri saved) {
        try (Cursor row = main.getContentResolver().query(saved, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            // Reads the first row, the one entry for the saved URI.
            row.moveToFirst();
            return row.getString(0);
        }
    }

    static byte[] read(AddWatermarkMain main, Uri saved) throws IOException {
        try (InputStream in = main.getContentResolver().openInputStream(saved)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    static String size(AddWatermarkMain main, Uri saved) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] bytes = read(main, saved);
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, giving e.g.
        // "800x600".
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void saveButtonWritesWatermarkedCopyWithMetadata() throws Exception {
        AddWatermarkMain main = start(photo("photo.jpg", 800, 600), null);
        Dialog save = openSaveDialog(main);
        assertEquals("photo.jpg", ((TextView) save.findViewById(R.id.dialog_save_tv_sourcepath)).getText().toString());
        // The default target name is the source's base name plus "_wm".
        assertEquals("photo_wm", ((EditText) save.findViewById(R.id.dialog_save_et_target)).getText().toString());
        accept(save);
        Uri saved = main.pendingWatermarkUri;
        assertEquals("photo_wm.jpg", displayName(main, saved));
        assertEquals("800x600", size(main, saved));

        save = openSaveDialog(main);
        // With resizing on and 400 typed, 800x600 comes out as 400x300: the long side becomes 400
        // and the ratio is kept.
        save.findViewById(R.id.dialog_save_cb_resize).performClick();
        ((EditText) save.findViewById(R.id.dialog_save_et_downsizeto)).setText("400");
        accept(save);
        saved = main.pendingWatermarkUri;
        assertEquals("400x300", size(main, saved));
        JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(read(main, saved));
        assertEquals("TestCam", exif.findEXIFValue(TiffTagConstants.TIFF_TAG_MAKE).getValue().toString().trim());
        // The EXIF width follows the resized width, while Make is copied from the source.
        assertEquals(400, exif.findEXIFValue(TiffTagConstants.TIFF_TAG_IMAGE_WIDTH).getIntValue());
        // The source's XMP packet is carried into the saved JPEG.
        assertTrue(Sanselan.getXmpXml(read(main, saved)).contains("test-xmp"));
        // The histories put the newest save first, at index 0.
        assertEquals(saved, main.historyFileUris.get(0));
        assertEquals("photo_wm.jpg", main.historyFileNames[0]);
        assertEquals(main.watermarkText, main.recentTexts[0]);
        // This test made two saves, hence a count of 2.
        assertEquals(2, main.applicationSaveCount);
    }

    @Test
    public void sharedBatchIsSavedOneAfterAnother() throws Exception {
        // With the confirmation off, the shared batch saves on launch, so finishTask() is the only
        // step needed.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ShareMenuConfirmOption", false).commit();
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(photo("a.jpg", 800, 600), photo("b.jpg", 300, 400))));
        AddWatermarkMain main = start(Uri.EMPTY, share);
        finishTask();
        assertEquals(2, main.pendingUris.size());
        Uri first = (Uri) main.pendingUris.get(0);
        Uri second = (Uri) main.pendingUris.get(1);
        // Each image keeps its own size; 300x400 stays portrait.
        assertEquals("a_wm.jpg 800x600", displayName(main, first) + " " + size(main, first));
        assertEquals("b_wm.jpg 300x400", displayName(main, second) + " " + size(main, second));
        // b was saved last, so it leads the history and a follows at index 1.
        assertEquals(second, main.historyFileUris.get(0));
        assertEquals("a_wm.jpg", main.historyFileNames[1]);
    }

    @Test
    public void fileFormatSetsNameAndType() throws Exception {
        AddWatermarkMain main = start(photo("photo.jpeg", 200, 100), null);
        // Format 0 keeps the source's own .jpeg extension, 1 writes .jpg and 2 writes PNG, each
        // with its matching MIME type.
        String[] expected = {"photo_wm.jpeg image/jpeg", "photo_wm.jpg image/jpeg", "photo_wm.png image/png"};
        for (int format = 0; format < 3; format++) {
            Dialog save = openSaveDialog(main);
            ((Spinner) save.findViewById(R.id.dialog_save_spn_extension)).setSelection(format);
            // Idling delivers the spinner's selection callback before the dialog is accepted.
            shadowOf(Looper.getMainLooper()).idle();
            accept(save);
            // targetFileFormat holds the chosen spinner position.
            assertEquals(format, main.targetFileFormat);
            assertEquals(expected[format], displayName(main, main.pendingWatermarkUri) + " " + main.getContentResolver().getType(main.pendingWatermarkUri));
        }
    }

    @Test
    public void typedTargetNameNamesTheFile() throws Exception {
        AddWatermarkMain main = start(photo("holiday.jpg", 200, 100), null);
        Dialog save = openSaveDialog(main);
        assertEquals("holiday_wm", ((EditText) save.findViewById(R.id.dialog_save_et_target)).getText().toString());
        ((EditText) save.findViewById(R.id.dialog_save_et_target)).setText("my_own_name");
        ((Spinner) save.findViewById(R.id.dialog_save_spn_extension)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        accept(save);
        assertEquals("my_own_name.png", displayName(main, main.pendingWatermarkUri));
        save = openSaveDialog(main);
        ((EditText) save.findViewById(R.id.dialog_save_et_target)).setText("");
        accept(save);
        assertEquals("holiday_wm.png", displayName(main, main.pendingWatermarkUri));
    }

    @Test
    public void withoutSourceTheSampleIsSaved() throws Exception {
        // A source file that does not exist makes the activity save its sample image, named
        // "sample_wm.jpg".
        AddWatermarkMain main = start(Uri.fromFile(new File("/missing.jpg")), null);
        accept(openSaveDialog(main));
        assertEquals("sample_wm.jpg", displayName(main, main.pendingWatermarkUri));
    }

    @Test
    @Config(shadows = LowMemory.class)
    public void sourceTooLargeForMemoryIsReportedAsOutOfMemory() throws Exception {
        // Turns automatic downsizing off before launch, since the expected message asks the user
        // to enable downsizing.
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("TargetAutoDownsizeEnabled", false).commit();
        AddWatermarkMain main = start(photo("large.jpg", 800, 600), null);
        // Set after launch, so decodes made during launch are unaffected.
        LowMemory.decodeFails = true;
        try {
            accept(openSaveDialog(main));
        } finally {
            // Reset even if the save throws, since the static flag would otherwise affect later
            // tests.
            LowMemory.decodeFails = false;
        }
        // The error text doubles as the assertion message, so a failure shows what was reported.
        assertTrue(main.imageErrors[0], main.imageErrors[0].startsWith("Out of memory! Enable downsizing"));
    }
}
