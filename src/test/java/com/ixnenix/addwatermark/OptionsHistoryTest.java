package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

/** J14: 50 history rows, "not found" for a missing file, reopen sends the image to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsHistoryTest {

    @Test
    public void listsAndReopensHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = Files.createTempFile("saved", ".png").toFile();
        Uri imageUri = Uri.fromFile(image);
        PreferenceHelper.getPreferences(context).edit()
                .putString("HistoryFileName0", "saved.png").putString("HistoryFileUris[0]", imageUri.toString())
                .putString("HistoryFileName1", "gone.png").putString("HistoryFileUris[1]", Uri.fromFile(new File(image.getParentFile(), "gone.png")).toString())
                .commit();
        OptionsHistory history = Robolectric.buildActivity(OptionsHistory.class).setup().visible().get();
        ListView list = history.findViewById(R.id.tab_history_lv_history);
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("3. [" + history.getString(R.string.empty) + "]", row(list, 2));
        assertEquals("1. saved.png", row(list, 0));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(history.getString(R.string.image_not_found) + ":\ngone.png", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = ((android.app.AlertDialog) menu).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertEquals(AddWatermarkMain.class.getName(), reopen.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, reopen.getAction());
        assertEquals(imageUri, reopen.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(reopen.hasExtra("ReopenFromHistory"));
        assertTrue(history.isFinishing());
    }

    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.history_filename)).getText().toString();
    }
}
