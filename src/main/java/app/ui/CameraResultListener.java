/*
 * Handles the camera's Boolean result by making the captured temp photo the single source, then
 * saving the preferences and reloading source, watermark, preview and controls in that order.
 */
package app.ui;

import androidx.activity.result.ActivityResultCallback;

import com.ixnenix.addwatermark.AddWatermarkMain;

/**
 * Result of the camera: a photo that was taken becomes the source, as a single pick does.
 */
public final class CameraResultListener implements ActivityResultCallback<Boolean> {
    public final AddWatermarkMain activity;

    public CameraResultListener(AddWatermarkMain addWatermarkMain) {
        this.activity = addWatermarkMain;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Boolean taken) {
        AddWatermarkMain a = this.activity;
        // Null or false means no photo was taken, so the current source stays.
        if (taken == null || !taken) {
            return;
        }
        try {
            // Turns off auto processing and the multiple-source mode before the photo replaces the
            // source, and resets the shared rotation to 0.
            a.autoProcessEnabled = false;
            a.multipleSources = false;
            a.sourceFileUri = a.tempCameraUri;
            a.sourceFileName = a.getFileName(a.tempCameraUri);
            AddWatermarkMain.sourceRotation = 0;
            a.savePreferences();
            a.loadSourceImage();
            a.loadWatermarkImage();
            a.redrawPreview();
            a.updateControls();
        } catch (Exception e) {
        }
    }
}
