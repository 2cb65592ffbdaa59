package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferenceHelper;

/** J11: the image watermark screen browses for an image, picks a sticker and a recent watermark. */
@RunWith(RobolectricTestRunner.class)
public class OptionsImageTest {

    @Test
    public void browsesPicksStickerAndRecent() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("WatermarkType", 2).putBoolean("UserHasGrantedWritePermissionApi23", true)
                .putString("WatermarkImageFileNameRecent[3]", "logo.png")
                .putString("WatermarkImageFileUriRecent[3]", "content://images/logo.png").commit();
        ActivityController<OptionsImage> controller = Robolectric.buildActivity(OptionsImage.class).setup();
        OptionsImage image = controller.get();

        image.browseButton.performClick();
        Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("file:///sdcard/Pictures/mark.png");
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, image.currentWatermarkUri);
        assertEquals("mark.png", image.currentWatermarkName);

        image.predefinedWatermarksButton.performClick();
        Dialog stickers = ShadowDialog.getLatestDialog();
        stickers.findViewById(R.id.iv_sticker_2).performClick();
        assertFalse(stickers.isShowing());
        assertEquals("0002", image.currentWatermarkName);
        assertNull(image.currentWatermarkUri);

        image.onContextItemSelected(new RoboMenuItem(3));
        assertEquals("logo.png", image.currentWatermarkName);
        assertEquals(Uri.parse("content://images/logo.png"), image.currentWatermarkUri);

        controller.pause();
        assertEquals("logo.png", prefs.getString("WatermarkFileName", null));
    }
}
