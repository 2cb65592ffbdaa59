package app.ui;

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
        OptionsImage h = image;
        // -1 is Activity.RESULT_OK.
        if (result.getResultCode() != -1 || result.getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        try {
            h.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        h.currentWatermarkUri = uri;
        h.currentWatermarkName = h.getFileName(uri);
        h.updatePreview();
    }
}
