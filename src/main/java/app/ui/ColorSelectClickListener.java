/*
 * Copies the colour last picked, OptionsText.currentColor, into one of four colour settings chosen
 * by caseId: 2 stroke, 3 shadow, 4 background and any other id text. Each branch refreshes that
 * setting's views and the preview, and then the dialog is closed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.ixnenix.addwatermark.OptionsText;

public final class ColorSelectClickListener implements View.OnClickListener {

    public final OptionsText options;
    public final int caseId;
    public final Dialog dialog;

    public ColorSelectClickListener(OptionsText options, int caseId, Dialog dialog) {
        this.options = options;
        this.caseId = caseId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        OptionsText t = options;

        switch (caseId) {

            case 2: {
                t.strokeColor = t.currentColor;
                t.updateStrokeColorViews();
                t.redrawPreview();
                break;
            }

            case 3: {
                t.shadowColor = t.currentColor;
                t.updateShadowColorViews();
                t.redrawPreview();
                break;
            }

            case 4: {
                t.backgroundColor = t.currentColor;
                t.updateBackgroundColorViews();
                t.redrawPreview();
                break;
            }

            // Any unlisted id, including 0 and 1, lands here and sets the text colour.
            default: {
                t.textColor = t.currentColor;
                t.updateTextColorViews();
                t.redrawPreview();
            }

        }
        // Runs after every branch, so each pick closes the dialog.
        dialog.dismiss();
    }

}
