package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.PreferenceHelper;

/** J6: the save button's dialog starts the background task, which writes the watermarked image. */
@RunWith(RobolectricTestRunner.class)
public class SaveJobTest {

    @Test
    public void savesWatermarkedImageToMediaStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreferenceHelper.getPreferences(context).edit()
                .putString("SourceFileUri", Uri.fromFile(source).toString())
                .putString("SourceFileName", "photo.jpg").commit();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.main_ib_top_menu_right).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.ib_accept).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Uri saved = main.pendingWatermarkUri;
        try (Cursor row = main.getContentResolver().query(saved, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            row.moveToFirst();
            assertEquals("photo_wm.jpg", row.getString(0));
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = main.getContentResolver().openInputStream(saved)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        assertEquals("photo_wm.jpg", main.historyFileNames[0]);
    }
}
