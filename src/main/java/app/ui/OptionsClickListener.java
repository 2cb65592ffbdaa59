/*
 * Handles clicks on the text options screen, with the index given at construction choosing the
 * action. All state it reads and writes lives in text; the listener holds nothing else. Case 0
 * imports fonts, either after a delete confirmation or by opening a document picker. Some cases
 * pass a code to showColorDialog, and three cases toggle stroke, shadow or background, keeping the
 * flag, the checkbox label and the settings layout in step. The step buttons move a value by 1
 * within fixed bounds, write it back into its edit field and redraw. The remaining cases open a
 * hex-code dialog or load a preset color into the picker.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;

public final class OptionsClickListener implements View.OnClickListener {

    // selects which control of the text options screen this listener serves
    public final int index;

    public final OptionsText text;

    public OptionsClickListener(OptionsText text, int index) {
        this.index = index;
        this.text = text;
    }

    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // When fonts are already imported, the dialog shows their count and hands the
                // choice to PickFileListener with this listener, code 1 for no and 0 for yes. The
                // picker is not opened from this path.
                if (this.text.userFontUris.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.text);
                    builder.setMessage(String.format(this.text.getString(R.string.confirmation_delete_imported_fonts), this.text.userFontUris.size()));
                    builder.setNegativeButton(R.string.no, new PickFileListener(1, this));
                    builder.setPositiveButton(R.string.yes, new PickFileListener(0, this));
                    builder.show();
                    return;
                }
                // The document picker accepts any MIME type and allows multiple selection, and its
                // result goes to fontPickerLauncher.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setType("*/*");
                this.text.fontPickerLauncher.launch(intent);
                return;
            case 1:
                // The color dialog codes are: case 1 passes 1, case 2 passes 2, case 17 passes 3,
                // and cases 3 and 22 both pass 4.
                this.text.showColorDialog(1);
                return;
            case 2:
                this.text.showColorDialog(2);
                return;
            case 3:
                this.text.showColorDialog(4);
                return;
            case 4:
                this.text.finish();
                return;
            case 5:
                // The flag takes the checkbox state after the click, and the label is switched to
                // on or off to match.
                this.text.stroked = this.text.strokeCheckBox.isChecked();
                if (this.text.stroked) {
                    this.text.strokeCheckBox.setText(this.text.getString(R.string.on));
                    // GONE also releases the space of the stroke settings in the layout.
                    this.text.strokeLayout.setVisibility(View.VISIBLE);
                } else {
                    this.text.strokeCheckBox.setText(this.text.getString(R.string.off));
                    this.text.strokeLayout.setVisibility(View.GONE);
                }
                this.text.redrawPreview();
                return;
            case 6:
                this.text.shadowed = this.text.shadowCheckBox.isChecked();
                if (this.text.shadowed) {
                    this.text.shadowCheckBox.setText(this.text.getString(R.string.on));
                    this.text.shadowLayout.setVisibility(View.VISIBLE);
                } else {
                    this.text.shadowCheckBox.setText(this.text.getString(R.string.off));
                    this.text.shadowLayout.setVisibility(View.GONE);
                }
                this.text.redrawPreview();
                return;
            case 7:
                this.text.backgroundEnabled = this.text.backgroundCheckBox.isChecked();
                if (this.text.backgroundEnabled) {
                    this.text.backgroundCheckBox.setText(this.text.getString(R.string.on));
                    this.text.backgroundLayout.setVisibility(View.VISIBLE);
                } else {
                    this.text.backgroundCheckBox.setText(this.text.getString(R.string.off));
                    this.text.backgroundLayout.setVisibility(View.GONE);
                }
                this.text.redrawPreview();
                return;
            case 8:
                // The bound is checked before the step, so a fractional value can pass it: 49.5
                // becomes 50.5. At exactly 50 the value stays the same, but the field is still
                // rewritten and the preview redrawn.
                if (this.text.strokeWidth < 50.0f) {
                    this.text.strokeWidth = this.text.strokeWidth + 1.0f;
                }
                // The (int) cast truncates for display only, while the field keeps its fraction: a
                // stroke width of 1.5 stepped to 2.5 shows as "2".
                this.text.strokeWidthEdit.setText((int) this.text.strokeWidth + "");
                this.text.redrawPreview();
                return;
            case 9:
                // Stroke width and shadow radius never step below 1, while margin and corner
                // radius may reach 0.
                if (this.text.strokeWidth > 1.0f) {
                    this.text.strokeWidth = this.text.strokeWidth - 1.0f;
                }
                this.text.strokeWidthEdit.setText((int) this.text.strokeWidth + "");
                this.text.redrawPreview();
                return;
            case 10:
                if (this.text.shadowRadius < 50.0f) {
                    this.text.shadowRadius = this.text.shadowRadius + 1.0f;
                }
                this.text.shadowRadiusEdit.setText((int) this.text.shadowRadius + "");
                this.text.redrawPreview();
                return;
            case 11:
                if (this.text.shadowRadius > 1.0f) {
                    this.text.shadowRadius = this.text.shadowRadius - 1.0f;
                }
                this.text.shadowRadiusEdit.setText((int) this.text.shadowRadius + "");
                this.text.redrawPreview();
                return;
            case 12:
                if (this.text.shadowOffsetX < 50.0f) {
                    this.text.shadowOffsetX = this.text.shadowOffsetX + 1.0f;
                }
                this.text.shadowOffsetXEdit.setText((int) this.text.shadowOffsetX + "");
                this.text.redrawPreview();
                return;
            case 13:
                // Offsets are the only values allowed below zero, down to -50. The (int) cast
                // truncates toward zero, so -3.5 shows as "-3".
                if (this.text.shadowOffsetX > -50.0f) {
                    this.text.shadowOffsetX = this.text.shadowOffsetX - 1.0f;
                }
                this.text.shadowOffsetXEdit.setText((int) this.text.shadowOffsetX + "");
                this.text.redrawPreview();
                return;
            case 14:
                if (this.text.shadowOffsetY < 50.0f) {
                    this.text.shadowOffsetY = this.text.shadowOffsetY + 1.0f;
                }
                this.text.shadowOffsetYEdit.setText((int) this.text.shadowOffsetY + "");
                this.text.redrawPreview();
                return;
            // Case 15 closes the screen in the same way as case 4.
            case 15:
                this.text.finish();
                return;
            case 16:
                // Case 16, not case 15, is the decrement for offset Y, paired with the increment
                // in case 14.
                if (this.text.shadowOffsetY > -50.0f) {
                    this.text.shadowOffsetY = this.text.shadowOffsetY - 1.0f;
                }
                this.text.shadowOffsetYEdit.setText((int) this.text.shadowOffsetY + "");
                this.text.redrawPreview();
                return;
            case 17:
                this.text.showColorDialog(3);
                return;
            case 18:
                if (this.text.backgroundMargin < 50.0f) {
                    this.text.backgroundMargin = this.text.backgroundMargin + 1.0f;
                }
                this.text.backgroundMarginEdit.setText((int) this.text.backgroundMargin + "");
                this.text.redrawPreview();
                return;
            case 19:
                if (this.text.backgroundMargin > 0.0f) {
                    this.text.backgroundMargin = this.text.backgroundMargin - 1.0f;
                }
                this.text.backgroundMarginEdit.setText((int) this.text.backgroundMargin + "");
                this.text.redrawPreview();
                return;
            case 20:
                if (this.text.backgroundCornerRadius < 50.0f) {
                    this.text.backgroundCornerRadius = this.text.backgroundCornerRadius + 1.0f;
                }
                this.text.cornerRadiusEdit.setText((int) this.text.backgroundCornerRadius + "");
                this.text.redrawPreview();
                return;
            case 21:
                if (this.text.backgroundCornerRadius > 0.0f) {
                    this.text.backgroundCornerRadius = this.text.backgroundCornerRadius - 1.0f;
                }
                this.text.cornerRadiusEdit.setText((int) this.text.backgroundCornerRadius + "");
                this.text.redrawPreview();
                return;
            case 22:
                this.text.showColorDialog(4);
                return;
            case 23:
                // Dialog for typing a hex color code; the handler on its accept button receives
                // this dialog and this.text.
                Dialog dialog = new Dialog(this.text);
                dialog.setContentView(R.layout.dialog_colorcode);
                dialog.setTitle(R.string.dialog_colorcode_title);
                dialog.setCancelable(true);
                EditText editText = dialog.findViewById(R.id.dialog_colorcode_et_code);
                // this.text keeps a reference to the field in colorCodeEditText. The subtraction of
                // -16777216 below drops alpha only for opaque colors: 0xFF336699 wraps to
                // 0x00336699 and prints as 336699.
                this.text.colorCodeEditText = editText;
                // hex code of the current color without its alpha channel
                editText.setText(String.format("%06X", this.text.currentColor - -16777216));
                // The accept button's listener receives both the screen and this dialog.
                dialog.findViewById(R.id.ib_accept).setOnClickListener(new ColorCodeAcceptListener(this.text, dialog));
                dialog.show();
                return;
            case 24:
                // Each preset case sets currentColor, then its HSV values, then repositions the
                // hue arrow, redraws the gradient, moves the spyglass and updates the swatch
                // markers. A new preset should repeat this sequence so the picker views match
                // currentColor.
                this.text.currentColor = Color.WHITE;
                this.text.setHsvFromColor(Color.WHITE);
                this.text.positionHueArrow();
                this.text.drawGradient();
                this.text.positionSpyglass();
                this.text.updateSwatchMarkers();
                return;
            case 25:
                this.text.currentColor = -4144960;
                this.text.setHsvFromColor(-4144960);
                this.text.positionHueArrow();
                this.text.drawGradient();
                this.text.positionSpyglass();
                this.text.updateSwatchMarkers();
                return;
            case 26:
                this.text.currentColor = -8355712;
                this.text.setHsvFromColor(-8355712);
                this.text.positionHueArrow();
                this.text.drawGradient();
                this.text.positionSpyglass();
                this.text.updateSwatchMarkers();
                return;
            case 27:
                this.text.currentColor = -12566464;
                this.text.setHsvFromColor(-12566464);
                this.text.positionHueArrow();
                this.text.drawGradient();
                this.text.positionSpyglass();
                this.text.updateSwatchMarkers();
                return;
            case 28:
                this.text.currentColor = Color.BLACK;
                this.text.setHsvFromColor(Color.BLACK);
                this.text.positionHueArrow();
                this.text.drawGradient();
                this.text.positionSpyglass();
                this.text.updateSwatchMarkers();
                return;
            default:
                // Any index above 28 only sets watermarkType to 1.
                this.text.watermarkType = 1;
                return;
        }
    }
}
