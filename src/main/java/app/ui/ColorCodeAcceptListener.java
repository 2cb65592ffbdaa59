/*
 * Click handler that parses the hex code typed into the colour-code dialog, makes it the picker's
 * colour and redraws the picker before closing the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.ixnenix.addwatermark.OptionsText;

/**
 * Accept button of the hex colour-code dialog: the typed code becomes the colour of the picker.
 */
public final class ColorCodeAcceptListener implements View.OnClickListener {

    public final OptionsText options;
    public final Dialog dialog;

    public ColorCodeAcceptListener(OptionsText options, Dialog dialog) {
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        OptionsText t = options;
        int rgb;
        try {
            // A leading # is dropped before parsing, so "#ff8000" gives 0xFF8000. Text that is not
            // hex, or eight digits that overflow int, returns here with the dialog still open.
            rgb = Integer.parseInt(t.colorCodeEditText.getText().toString().trim().replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return;
        }
        // The code has no alpha, so the colour is made opaque.
        t.currentColor = 0xFF000000 | rgb;
        // HSV state is set from the new colour first, then the hue arrow, gradient, spyglass and
        // swatch markers are updated.
        t.setHsvFromColor(t.currentColor);
        t.positionHueArrow();
        t.drawGradient();
        t.positionSpyglass();
        t.updateSwatchMarkers();
        dialog.dismiss();
    }
}
