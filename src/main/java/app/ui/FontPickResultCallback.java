/*
 * Collects the URIs returned by the font picker and takes persisted read access to each. Each one
 * is appended to the imported fonts while fewer than 20 are stored, then the font list is rebuilt
 * and the settings saved.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ixnenix.addwatermark.OptionsText;

import java.util.ArrayList;

/**
 * Result of the font picker of {@link OptionsText}: the picked files are added to the imported
 * fonts, up to 20 in all.
 */
public final class FontPickResultCallback implements ActivityResultCallback<ActivityResult> {

    public final OptionsText options;

    public FontPickResultCallback(OptionsText options) {
        this.options = options;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        OptionsText t = options;
        // A cancelled pick or an empty result leaves the fonts unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Intent intent = result.getData();
        // Several picks arrive in ClipData; a single pick may come only through getData.
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else {
            uris.add(intent.getData());
        }
        for (Uri uri : uris) {
            // The limit is checked before every add: with 18 fonts stored and 5 picked, two are
            // added and the other three are dropped.
            if (t.userFontUris.size() >= 20) {
                break;
            }
            try {
                // Persisted read access lets the font be opened again after a restart.
                t.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                // A failed grant does not stop the font from being added.
                ;
            }
            t.userFontUris.add(uri);
        }
        t.loadFontList();
        // onResume reloads the font list from the preferences, so the new fonts are saved now.
        t.saveSettings();
    }
}
