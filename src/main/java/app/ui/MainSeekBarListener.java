/*
 * Feeds seek bar moves on the main screen into AddWatermarkMain, with caseId choosing which value
 * changes: 0 size, 1 transparency, 2 rotation and any other id the alignment margin. The first
 * three clamp the value, update their label and redraw the preview, while the margin only updates
 * selectedMargin and its label. The start and stop of tracking are ignored.
 */
package app.ui;

import android.widget.SeekBar;

import com.ixnenix.addwatermark.AddWatermarkMain;

import java.text.DecimalFormat;

public final class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int caseId;
    public final AddWatermarkMain activity;

    public MainSeekBarListener(AddWatermarkMain activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AddWatermarkMain a = activity;
        switch (caseId) {

            case 0: {
                a.relativeSize = progress;
                if (a.relativeSize > 100) a.relativeSize = 100;
                if (a.relativeSize < 1) a.relativeSize = 1;
                a.sizeText.setText(a.relativeSize + "%");
                a.redrawPreview();
                return;
            }

            case 1: {
                a.watermarkTransparency = progress;
                if (a.watermarkTransparency > 100) a.watermarkTransparency = 100;
                if (a.watermarkTransparency < 0) a.watermarkTransparency = 0;
                a.transparencyText.setText(a.watermarkTransparency + "%");
                a.redrawPreview();
                return;
            }

            case 2: {
                // Progress is offset by 180, so progress 0 gives -180 degrees, 90 gives -90 and
                // 360 gives 180.
                a.watermarkRotation = progress - 180;
                if (a.watermarkRotation > 180) a.watermarkRotation = 180;
                if (a.watermarkRotation < -180) a.watermarkRotation = -180;
                a.rotationText.setText(a.watermarkRotation + "°");
                a.redrawPreview();
                return;
            }

            default: {
                // The margin is in tenths of a percent, so progress 25 gives 2.5 and the label
                // "2.5%", and the preview is not redrawn.
                a.selectedMargin = progress / 10f;
                a.marginLabel.setText(new DecimalFormat("#.#").format(a.selectedMargin) + "%");
            }

        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
