/*
 * Checks AddWatermarkMain's preference rules directly through its fields and helpers: defaults,
 * migrations of older keys and builds, sample watermark names, the 50-slot history and the
 * recent-settings strings. Most checks rewrite the shared preferences and call loadPreferences
 * again on an activity that is already started, so only the keys just written matter. The build
 * tests instead launch a fresh activity for each stored build.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceHelper;

/** Rules of the main screen: stored settings and their migrations, sample names, history, recent settings. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    private final SharedPreferences preferences = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() runs the activity through resume, so it has read the stored preferences before the
     * test starts changing them.
     */
    private AddWatermarkMain start() {
        return Robolectric.buildActivity(AddWatermarkMain.class).setup().get();
    }

    /** Replaces every stored setting by the given ones and reads them in again. */
    private void reload(AddWatermarkMain main, String key, Object value) {
        // clear() drops every key first, so each call tests one stored setting while all the
        // others fall back to their defaults.
        SharedPreferences.Editor editor = preferences.edit().clear();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value != null) {
            editor.putString(key, (String) value);
        }
        editor.commit();
        main.loadPreferences();
    }

    @Test
    public void loadPreferencesDefaultsAndMigrations() {
        AddWatermarkMain main = start();
        // An empty key with a null value leaves nothing stored, so every field below shows its
        // default.
        reload(main, "", null);
        assertEquals(90, main.targetJpegQuality);
        assertEquals(0, main.targetAfterSaveOption);
        assertEquals(1024, main.targetDownsizeTo);
        assertEquals("_wm", main.nameAddition);
        assertEquals(1, main.targetFolderType);
        assertEquals(1, main.shareMenuOption);
        assertTrue(main.shareMenuConfirmOption);
        // watermarkType is static, so it is read on the class and outlives the activity instance.
        assertEquals(1, AddWatermarkMain.watermarkType);
        assertEquals("Sample text", main.watermarkText);
        assertEquals(50, main.watermarkTransparency);
        assertEquals(50, main.relativeSize);
        assertEquals(-1, main.watermarkAlignment);
        assertEquals(-1, main.packageBuild);
        // The history is filled to its 50 slots even when nothing is stored.
        assertEquals(50, main.historyFileUris.size());
        assertEquals(main.defaultRecentTexts[0], main.recentTexts[0]);

        // Older keys are translated: WatermarkAsText false gives watermark type 2,
        // CustomTargetFolderIsEnabled true gives folder type 2, and after-save option 1 becomes 2.
        reload(main, "WatermarkAsText", false);
        assertEquals(2, AddWatermarkMain.watermarkType);
        reload(main, "CustomTargetFolderIsEnabled", true);
        assertEquals(2, main.targetFolderType);
        reload(main, "TargetAfterSaveOption", 1);
        assertEquals(2, main.targetAfterSaveOption);
        // Tokens stored without a closing % are rewritten: "%datetime" splits into "%date%
        // %time%", while the already closed "%datetime%" stays as it is.
        reload(main, "WatermarkText", "%datetime");
        assertEquals("%date% %time%", main.watermarkText);
        reload(main, "WatermarkText", "%date");
        assertEquals("%date%", main.watermarkText);
        reload(main, "WatermarkText", "%filename");
        assertEquals("%filename%", main.watermarkText);
        reload(main, "WatermarkText", "%datetime%");
        assertEquals("%datetime%", main.watermarkText);
    }

    @Test
    public void olderBuildsRemapFontOrderAndDownsize() {
        // At build 2800 both remaps apply: font 5 becomes 39 and is written back to the
        // preferences, and a downsize of 800 becomes 1024.
        preferences.edit().putInt("ApplicationBuild", 2800).putInt("WatermarkFont", 5)
                .putInt("TargetDownsizeTo", 800).commit();
        AddWatermarkMain main = start();
        assertEquals(39, main.fontIndex);
        assertEquals(39, preferences.getInt("WatermarkFont", 0));
        assertEquals(1024, main.targetDownsizeTo);

        // Build 2949 with font 3 and build 2950 with font 5 both keep the stored index.
        preferences.edit().putInt("ApplicationBuild", 2949).putInt("WatermarkFont", 3).commit();
        assertEquals(3, start().fontIndex);
        preferences.edit().putInt("ApplicationBuild", 2950).putInt("WatermarkFont", 5).commit();
        assertEquals(5, start().fontIndex);
    }

    @Test
    public void sampleWatermarkNamesAndHistory() {
        AddWatermarkMain main = start();
        // Short names that start with "000" select bundled samples; "000" alone, the
        // seven-character "0000001" and an ordinary file name all give -1.
        assertEquals(R.drawable.sample_watermark_flowers, main.getWatermarkResourceId("0003"));
        assertEquals(R.drawable.sample_watermark_topsecret, main.getWatermarkResourceId("000012"));
        assertEquals(R.drawable.sample_watermark_800px, main.getWatermarkResourceId("000x"));
        assertEquals(-1, main.getWatermarkResourceId("000"));
        assertEquals(-1, main.getWatermarkResourceId("0000001"));
        assertEquals(-1, main.getWatermarkResourceId("logo.png"));

        // Slots 0, 48 and 49 are filled, and slot 49 also carries the URI that is expected to fall
        // out.
        preferences.edit().putString("HistoryFileName0", "first").putString("HistoryFileName48", "kept")
                .putString("HistoryFileName49", "dropped").putString("HistoryFileUris[49]", "file:///dropped").commit();
        main.loadPreferences();
        Uri uri = Uri.parse("file:///new.jpg");
        // Adding moves every entry down by one: the new entry takes slot 0, old slot 0 moves to 1,
        // old slot 48 moves to 49 and old slot 49 is dropped, so the size stays 50.
        main.addToHistory(uri, "new");
        assertEquals(50, main.historyFileUris.size());
        assertEquals(uri, main.historyFileUris.get(0));
        assertEquals("new", main.historyFileNames[0]);
        assertEquals("first", main.historyFileNames[1]);
        assertEquals("kept", main.historyFileNames[49]);
        assertTrue(!main.historyFileUris.contains(Uri.parse("file:///dropped")));
    }

    @Test
    public void recentSettingsKeepFieldOrderInAnyLocale() {
        AddWatermarkMain main = start();
        main.watermarkTransparency = 11;
        main.relativeSize = 22;
        main.watermarkRotation = -33;
        main.watermarkAlignment = 4;
        main.watermarkMargin = 5.5f;
        main.watermarkXPercent = 6.5f;
        main.watermarkYPercent = 7.5f;
        main.imageWatermarkFlipHorizontal = true;
        main.imageWatermarkFlipVertical = false;
        main.watermarkColor = -1;
        main.fontIndex = 8;
        main.watermarkShadowed = true;
        main.shadowRadius = 9.5f;
        main.shadowOffsetX = 10.5f;
        main.shadowOffsetY = 11.5f;
        main.shadowColor = 12;
        main.watermarkStroked = false;
        main.strokeWidth = 13.5f;
        main.strokeColor = 14;
        main.backgroundEnabled = true;
        main.backgroundMargin = 15.5f;
        main.backgroundCornerRadius = 16.5f;
        main.backgroundColor = 17;
        main.textHorizontalAlignment = 2;
        main.textVerticalAlignment = 0;
        Locale locale = Locale.getDefault();
        // Under a German default locale 5.5 would format as "5,5"; the expected strings keep dots
        // and ";" separators, so the formatting must not follow the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The image string holds the nine placement and flip fields; the text string adds
            // colour, font, shadow, stroke, background and text alignment, 23 fields in all.
            assertEquals("11;22;-33;4;5.5;6.5;7.5;true;false", main.getImageWatermarkSettings());
            assertEquals("11;22;-33;4;5.5;6.5;7.5;-1;8;true;9.5;10.5;11.5;12;false;13.5;14;true;15.5;16.5;17;2;0",
                    main.getTextWatermarkSettings());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
