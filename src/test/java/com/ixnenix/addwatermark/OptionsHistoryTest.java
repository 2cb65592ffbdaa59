/*
 * Fills the main screen's history with one missing and one real image, opens the history list
 * through the general options, and checks rows, thumbnails and both tap paths. Entries added to
 * the main screen reach the list only after that screen stops, and each screen is built from the
 * intent the one before it started. A tap on the missing row reports it by name. A tap on the real
 * row offers a dialog whose first item reopens the main screen with that image loaded but not
 * processed.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's history, listed with thumbnails; a missing file is reported; reopen loads without processing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class OptionsHistoryTest {

    @Test
    public void savedImagesAreListedAndReopened() throws Exception {
        SourceChoiceTest.knownBuild();
        Uri saved = SourceChoiceTest.jpeg("saved.jpg", 64, 48);
        ActivityController<AddWatermarkMain> controller = Robolectric.buildActivity(AddWatermarkMain.class).setup();
        AddWatermarkMain main = controller.get();
        // No file is ever written under this name in the cache folder, so this entry points at a
        // missing image.
        main.addToHistory(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg")), "gone.jpg");
        // Added last, this entry is listed first: rows run from newest to oldest.
        main.addToHistory(saved, "saved.jpg");
        main.findViewById(R.id.main_ib_settings).performClick();
        controller.pause().stop(); // the main screen writes the history keys that OptionsHistory reads
        OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class, shadowOf(main).getNextStartedActivity()).setup().get();
        general.findViewById(R.id.tab_general_tv_history).performClick();
        OptionsHistory history = Robolectric.buildActivity(OptionsHistory.class, shadowOf(general).getNextStartedActivity()).setup().visible().get();

        ListView list = history.findViewById(R.id.tab_history_lv_history);
        // The list has 50 rows even with two stored entries; the slots past them render as
        // numbered empty rows.
        assertEquals(50, list.getAdapter().getCount());
        View[] rows = {row(list, 0), row(list, 1), row(list, 2)};
        // Thumbnails load off the main thread, so this polls up to 50 times, 100 ms apart,
        // draining the looper each time, until the first row holds a bitmap.
        for (int i = 0; i < 50 && !(icon(rows[0]) instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each row is numbered from 1 and shows its file name; an empty slot shows the empty
        // string resource in brackets.
        assertEquals("1. saved.jpg", text(rows[0]));
        assertEquals("2. gone.jpg", text(rows[1]));
        assertEquals("3. [" + history.getString(R.string.empty) + "]", text(rows[2]));
        assertTrue(icon(rows[0]) instanceof BitmapDrawable);
        // Picasso's placeholder replaces the not-found icon at once and stays when the file is missing.
        assertEquals(R.drawable.ic_unknown, shadowOf(icon(rows[1])).getCreatedFromResId());
        // Empty slots show the empty-history icon rather than a placeholder.
        assertEquals(R.drawable.ic_history_empty, shadowOf(icon(rows[2])).getCreatedFromResId());

        // Position and id are both 1, the row of gone.jpg, so the missing-file path runs.
        list.performItemClick(rows[1], 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(history.getString(R.string.image_not_found) + ":\ngone.jpg", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        list.performItemClick(rows[0], 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view from the dialog's adapter is passed so the click reaches the item
        // listener for the first option.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertTrue(history.isFinishing());
        AddWatermarkMain reopened = Robolectric.buildActivity(AddWatermarkMain.class, reopen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, reopened.sourceFileUri);
        assertEquals("saved.jpg", reopened.fileNameText.getText().toString());
        // The reopened screen has the image and its name but starts no processing and leaves no
        // dialog showing.
        assertFalse(reopened.pendingProcessing);
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(last != null && last.isShowing());
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so rows exist even though the
     * list gets no layout pass here.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.history_filename)).getText().toString();
    }

    private static Drawable icon(View row) {
        return ((ImageView) row.findViewById(R.id.history_image)).getDrawable();
    }
}
