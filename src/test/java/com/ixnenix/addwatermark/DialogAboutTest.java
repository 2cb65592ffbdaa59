/*
 * Opens DialogAbout under German and then French-Canadian resource qualifiers and checks the about
 * text, the device-info lines and the buttons. The stored preferences and the registered
 * file-system stats feed the device info, so they are written before buildActivity. The second
 * activity is built only after the qualifier and the permission preference have changed.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import prefs.PreferenceHelper;

/** About text by country, device summary with storage and permission warning, OK and support e-mail. */
@RunWith(RobolectricTestRunner.class)
public class DialogAboutTest {

    @Test
    @Config(qualifiers = "de-rDE")
    public void aboutShowsCountryTextAndDeviceInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // First external files directory; its storage root and sizes are what the device info
        // reports.
        File storage = context.getExternalFilesDirs(null)[0];
        // 4096-byte blocks: 1000 make 3.9 MiB and 300 make 1.2 MiB, shown rounded down.
        ShadowStatFs.registerStats(storage, 1000, 300, 300);
        // Build 2950 and the last good image size 4000x3000 reappear verbatim in the first info
        // line, and with Use32BitsForBitmaps false that line ends in "4000x3000/0x0@24bit".
        PreferenceHelper.getPreferences(context).edit().putInt("ApplicationBuild", 2950).putBoolean("Use32BitsForBitmaps", false)
                .putInt("LastGoodImageWidth", 4000).putInt("LastGoodImageHeight", 3000).commit();
        DialogAbout about = Robolectric.buildActivity(DialogAbout.class).setup().get();
        assertEquals(html(context, "html_about-de.txt"), text(about, R.id.dialog_about_tv_1));
        String[] info = text(about, R.id.dialog_about_tv_device_info_text).split("\n");
        assertTrue(info[0], info[0].startsWith(Build.MODEL + ", API " + Build.VERSION.SDK_INT + ", Build 2950, Display "));
        assertTrue(info[0], info[0].endsWith("mb, Target g/b: 4000x3000/0x0@24bit, Locale: DEU (de_DE)"));
        // The storage line names the directory above "/Android/data", not the app's own folder.
        String root = storage.getPath().substring(0, storage.getPath().lastIndexOf("/Android/data"));
        assertEquals("Storage 0: " + root + " (total: 3mb, free: 1mb)", info[1]);
        // info[2] is not checked; while the write-permission preference is unset, the fourth line
        // carries the warning.
        assertEquals("STORAGE READ-WRITE PERMISSION NOT GRANTED!", info[3]);
        assertEquals(View.GONE, about.findViewById(R.id.dialog_about_btn_upgrade).getVisibility());

        about.findViewById(R.id.dialog_about_btn_bug_report).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The e-mail goes to the app address plus an empty second entry, wrapped in a chooser
        // rather than sent directly.
        assertArrayEquals(new String[] {about.getString(R.string.app_email), ""}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body ends with the same deviceInfo string the dialog shows, after a colon and a
        // newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(":\n" + about.deviceInfo));
        assertTrue(about.isFinishing());

        // A French-Canadian locale gets the English about text, not a French or German one.
        RuntimeEnvironment.setQualifiers("fr-rCA");
        PreferenceHelper.getPreferences(context).edit().putBoolean("UserHasGrantedWritePermissionApi23", true).commit();
        DialogAbout english = Robolectric.buildActivity(DialogAbout.class).setup().get();
        assertEquals(html(context, "html_about-en.txt"), text(english, R.id.dialog_about_tv_1));
        // With write permission recorded as granted, the warning is gone and only two lines
        // remain.
        assertEquals(2, text(english, R.id.dialog_about_tv_device_info_text).split("\n").length);
        english.findViewById(R.id.dialog_about_btn_ok).performClick();
        assertTrue(english.isFinishing());
    }

    private static String text(DialogAbout about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private static String html(Context context, String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            // Converts the asset the way the dialog's text is expected to be built, so markup is
            // stripped before comparing.
            return Html.fromHtml(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString();
        }
    }
}
