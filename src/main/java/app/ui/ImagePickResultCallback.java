/*
 * Takes the image picker's result, tries to keep persisted read access to the picked file and
 * makes it the current watermark, then refreshes the preview.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ixnenix.addwatermark.OptionsImage;

/**
 * Result of the image picker of {@link OptionsImage}: the picked file becomes the current
 * watermark.
 */
public final class ImagePickResultCallback implements ActivityResultCallback<ActivityResult> {

    public final OptionsImage image;

    public ImagePickResultCallback(OptionsImage image) {
        this.image = image;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // A cancelled pick keeps the current watermark.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        try {
            // The grant is attempted, but its failure is ignored; the URI is used either way.
            image.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        image.currentWatermarkUri = uri;
        // The name is read from the new URI before the preview refreshes, so both show the same
        // file.
        image.currentWatermarkName = image.getFileName(uri);
        image.updatePreview();
    }
}
