package app.ui;

import android.content.Intent;
import android.view.View;

import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;

public final class OptionsButtonListener implements View.OnClickListener {

    public final int caseId;
    public final OptionsText options;

    public OptionsButtonListener(OptionsText options, int caseId) {
        this.caseId = caseId;
        this.options = options;
    }

    @Override
    public final void onClick(View v) {
        OptionsText t = options;
        switch (caseId) {

            case 0: {
                /* switch to an image watermark */
                t.watermarkType = 2;
                // Settings are saved before the image options start and this screen finishes.
                t.saveSettings();
                t.startActivity(new Intent(t, OptionsImage.class));
                t.finish();
                break;
            }

            case 1: {
                t.placeholderButton.showContextMenu();
                break;
            }

            case 2: {
                t.recentTextsButton.showContextMenu();
                break;
            }

            default: {
                t.copyrightButton.showContextMenu();
            }

        }
    }

}
