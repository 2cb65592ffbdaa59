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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.PreferenceHelper;

/** J6: the save button's dialog starts the background task, which writes the watermarked image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveJobTest.HostOs.class)
public class SaveJobTest {
    static final String XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" dc:format=\"test-xmp\"/></rdf:RDF></x:xmpmeta>";
    static PausedExecutorService background;

    /**
     * The device's descriptor calls that ExifInterface makes; Robolectric's Os has no dup and only
     * pretends to seek. A device stream made on a descriptor leaves it open, a host stream closes
     * it, so both descriptors are marked as closed for the host's streams.
     */
    @Implements(Os.class)
    public static class HostOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) throws ReflectiveOperationException {
            FileDescriptor copy = new FileDescriptor();
            field("fd").setInt(copy, field("fd").getInt(fd));
            field("closed").setBoolean(copy, true);
            field("closed").setBoolean(fd, true);
            return copy;
        }

        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
            FileChannel file = new FileInputStream(fd).getChannel();
            long base = whence == OsConstants.SEEK_CUR ? file.position() : whence == OsConstants.SEEK_END ? file.size() : 0;
            return file.position(base + offset).position();
        }

        @Implementation
        protected static void close(FileDescriptor fd) {
        }

        private static Field field(String name) throws NoSuchFieldException {
            Field field = FileDescriptor.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }

    /** A JPEG of the given size in the cache, with EXIF Make "TestCam" and an XMP packet. */
    static Uri photo(String name, int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File plain = new File(context.getCacheDir(), "plain.jpg");
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            new JpegXmpRewriter().updateXmpXml(plain, out, XMP);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** The main screen as the launcher opens it, with the given source (or shared images). */
    static AddWatermarkMain start(Uri source, Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.getPreferences(context).edit().putString("SourceFileUri", source.toString())
                .putString("SourceFileName", source.getLastPathSegment()).commit();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Dialog openSaveDialog(AddWatermarkMain main) {
        main.findViewById(R.id.main_ib_top_menu_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void accept(Dialog save) {
        save.findViewById(R.id.ib_accept).performClick();
        finishTask();
    }

    static void finishTask() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String displayName(AddWatermarkMain main, Uri saved) {
        try (Cursor row = main.getContentResolver().query(saved, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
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
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void saveButtonWritesWatermarkedCopyWithMetadata() throws Exception {
        AddWatermarkMain main = start(photo("photo.jpg", 800, 600), null);
        accept(openSaveDialog(main));
        Uri saved = main.pendingWatermarkUri;
        assertEquals("photo_wm.jpg", displayName(main, saved));
        assertEquals("800x600", size(main, saved));

        Dialog save = openSaveDialog(main);
        save.findViewById(R.id.dialog_save_cb_resize).performClick();
        ((EditText) save.findViewById(R.id.dialog_save_et_downsizeto)).setText("400");
        accept(save);
        saved = main.pendingWatermarkUri;
        assertEquals("400x300", size(main, saved));
        ExifInterface exif = new ExifInterface(new java.io.ByteArrayInputStream(read(main, saved)));
        assertEquals("TestCam", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("400", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertTrue(Sanselan.getXmpXml(read(main, saved)).contains("test-xmp"));
        assertEquals(saved, main.historyFileUris.get(0));
        assertEquals("photo_wm.jpg", main.historyFileNames[0]);
        assertEquals(2, main.applicationSaveCount);
    }
}
