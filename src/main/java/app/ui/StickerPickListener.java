/*
 * Each instance is bound to one sticker view of the sticker dialog. A tap dismisses that dialog,
 * sets currentWatermarkName from the index, clears currentWatermarkUri and calls updatePreview.
 * The name is "000" followed by the index in decimal, so index 3 gives "0003" and index 10 gives
 * "00010". Index 12 and any value outside 0..11 reach the default branch, which uses "00012".
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.ixnenix.addwatermark.OptionsImage;

/**
 * Per-sticker selection target for the watermark sticker dialog; the
 * index (0..12) picks the sticker that becomes the current watermark.
 */
public final class StickerPickListener implements View.OnClickListener {
    /**
     * Fixed at construction and selects the watermark name set in onClick.
     */
    public final int index;
    public final OptionsImage image;
    /**
     * The dialog that a tap dismisses, shared by all thirteen listeners of one sticker dialog.
     */
    public final Dialog dialog;

    public StickerPickListener(OptionsImage image, Dialog dialog, int index) {
        this.index = index;
        this.image = image;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Dialog d = dialog;
        switch (index) {
            // Each case closes the dialog first and clears the URI, so the named sticker, not an
            // earlier picked image, is the current watermark when the preview updates.
            case 0: d.dismiss(); image.currentWatermarkName = "0000"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 1: d.dismiss(); image.currentWatermarkName = "0001"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 2: d.dismiss(); image.currentWatermarkName = "0002"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 3: d.dismiss(); image.currentWatermarkName = "0003"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 4: d.dismiss(); image.currentWatermarkName = "0004"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 5: d.dismiss(); image.currentWatermarkName = "0005"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 6: d.dismiss(); image.currentWatermarkName = "0006"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 7: d.dismiss(); image.currentWatermarkName = "0007"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 8: d.dismiss(); image.currentWatermarkName = "0008"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 9: d.dismiss(); image.currentWatermarkName = "0009"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 10: d.dismiss(); image.currentWatermarkName = "00010"; image.currentWatermarkUri = null; image.updatePreview(); return;
            case 11: d.dismiss(); image.currentWatermarkName = "00011"; image.currentWatermarkUri = null; image.updatePreview(); return;
            default:
                // Covers index 12 and any index outside 0..11 the same way.
                d.dismiss();
                image.currentWatermarkName = "00012"; image.currentWatermarkUri = null; image.updatePreview();
        }
    }
}
