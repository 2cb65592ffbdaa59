/*
 * Click handler for OptionsGeneral, chosen by the action code. It either replaces the screen with
 * the text or image options activity, or copies a checkbox or radio state into a field of the
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;

public final class OptionsToggleListener implements View.OnClickListener {

    public final OptionsGeneral activity;
    public final int action;

    public OptionsToggleListener(final OptionsGeneral activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                // Finishing right after starting the new activity removes this screen from the
                // back stack, so back does not return to it.
                this.activity.startActivity(new Intent(this.activity, OptionsText.class));
                this.activity.finish();
            }
            break;
            case 1: {
                this.activity.startActivity(new Intent(this.activity, OptionsImage.class));
                this.activity.finish();
            }
            break;
            case 2:
                this.activity.targetResized = this.activity.resizedCheckBox.isChecked();
                break;
            case 3:
                if (this.activity.afterSaveCheckBox.isChecked()) {
                    // Checked stores 2 and unchecked stores 0; this listener never produces 1.
                    this.activity.afterSaveOption = 2;
                    break;
                } else {
                    this.activity.afterSaveOption = 0;
                    break;
                }
            case 4:
                this.activity.use32BitsForBitmaps = this.activity.use32BitsOnButton.isChecked();
                break;
            default:
                // Treats the off button as the inverse of the on button: while the off button is
                // unchecked, 32-bit bitmaps count as enabled.
                this.activity.use32BitsForBitmaps = !this.activity.use32BitsOffButton.isChecked();
                break;
        }
    }
}
