/*
 * Receives media scan completion callbacks; the handler only reads WatermarkTask.DEFAULT_MODE into
 * a local variable.
 */
package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        int i = WatermarkTask.DEFAULT_MODE;
    }
}
