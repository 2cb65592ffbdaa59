package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;

/**
 * Click handler for the text options screen. One class serves many controls, and index picks the
 * branch in onClick, so the numbering must match wherever instances are created.
 */
public final class OptionsClickListener implements View.OnClickListener {

    // selects which control of the text options screen this listener serves
    public final int index;

    public final OptionsText text;

    public OptionsClickListener(OptionsText text, int index) {
        this.index = index;
        this.text = text;
    }

    /**
     * Each branch returns at once; any index above 28 falls to the default branch.
     */
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                OptionsText text2 = this.text;
                // The picker opens directly only when no fonts have been imported yet. Otherwise
                // the user is first asked about the imported fonts, with their count in the
                // message, and both answers go to PickFileListener along with this listener.
                if (text2.userFontUris.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(text2);
                    builder.setMessage(String.format(text2.getString(R.string.confirmation_delete_imported_fonts), Integer.valueOf(text2.userFontUris.size())));
                    builder.setNegativeButton(R.string.no, new PickFileListener(1, this));
                    builder.setPositiveButton(R.string.yes, new PickFileListener(0, this));
                    builder.show();
                    return;
                }
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setType("*/*");
                this.text.fontPickerLauncher.launch(intent);
                return;
            case 1:
                // The number passed to showColorDialog selects which color is being edited.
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
                OptionsText text3 = this.text;
                // The flag is read from the checkbox state rather than flipped, so it always
                // matches what the box shows. Cases 6 and 7 follow the same pattern.
                text3.stroked = text3.strokeCheckBox.isChecked();
                if (text3.stroked) {
                    text3.strokeCheckBox.setText(text3.getString(R.string.on));
                    // 0 is View.VISIBLE and 8 is View.GONE; GONE also releases the space of the
                    // stroke settings in the layout.
                    text3.strokeLayout.setVisibility(0);
                } else {
                    text3.strokeCheckBox.setText(text3.getString(R.string.off));
                    text3.strokeLayout.setVisibility(8);
                }
                // Redraw after the flag changes so the preview reflects it.
                text3.redrawPreview();
                return;
            case 6:
                OptionsText text4 = this.text;
                text4.shadowed = text4.shadowCheckBox.isChecked();
                if (text4.shadowed) {
                    text4.shadowCheckBox.setText(text4.getString(R.string.on));
                    text4.shadowLayout.setVisibility(0);
                } else {
                    text4.shadowCheckBox.setText(text4.getString(R.string.off));
                    text4.shadowLayout.setVisibility(8);
                }
                text4.redrawPreview();
                return;
            case 7:
                OptionsText text5 = this.text;
                text5.backgroundEnabled = text5.backgroundCheckBox.isChecked();
                if (text5.backgroundEnabled) {
                    text5.backgroundCheckBox.setText(text5.getString(R.string.on));
                    text5.backgroundLayout.setVisibility(0);
                } else {
                    text5.backgroundCheckBox.setText(text5.getString(R.string.off));
                    text5.backgroundLayout.setVisibility(8);
                }
                text5.redrawPreview();
                return;
            case 8:
                OptionsText text6 = this.text;
                float f = text6.strokeWidth;
                // The step buttons keep stroke width within 1 to 50, the same range
                // OptionsTextWatcher clamps typed values to. A press at the limit still refreshes
                // the field and the preview.
                if (f < 50.0f) {
                    text6.strokeWidth = f + 1.0f;
                }
                // The (int) cast truncates for display, so a width of 2.7 is shown as 2.
                text6.strokeWidthEdit.setText((int) text6.strokeWidth + "");
                text6.redrawPreview();
                return;
            case 9:
                OptionsText text7 = this.text;
                float f2 = text7.strokeWidth;
                if (f2 > 1.0f) {
                    text7.strokeWidth = f2 - 1.0f;
                }
                text7.strokeWidthEdit.setText((int) text7.strokeWidth + "");
                text7.redrawPreview();
                return;
            case 10:
                // Shadow radius steps within 1 to 50.
                OptionsText text8 = this.text;
                float f3 = text8.shadowRadius;
                if (f3 < 50.0f) {
                    text8.shadowRadius = f3 + 1.0f;
                }
                text8.shadowRadiusEdit.setText((int) text8.shadowRadius + "");
                text8.redrawPreview();
                return;
            case 11:
                OptionsText text9 = this.text;
                float f4 = text9.shadowRadius;
                if (f4 > 1.0f) {
                    text9.shadowRadius = f4 - 1.0f;
                }
                text9.shadowRadiusEdit.setText((int) text9.shadowRadius + "");
                text9.redrawPreview();
                return;
            case 12:
                OptionsText text10 = this.text;
                // Shadow offsets step within -50 to 50 on both axes, so the shadow can fall on
                // either side of the text.
                float f5 = text10.shadowOffsetX;
                if (f5 < 50.0f) {
                    text10.shadowOffsetX = f5 + 1.0f;
                }
                text10.shadowOffsetXEdit.setText((int) text10.shadowOffsetX + "");
                text10.redrawPreview();
                return;
            case 13:
                OptionsText text11 = this.text;
                float f6 = text11.shadowOffsetX;
                if (f6 > -50.0f) {
                    text11.shadowOffsetX = f6 - 1.0f;
                }
                // Truncation is toward zero: an offset of -2.7 is shown as -2.
                text11.shadowOffsetXEdit.setText((int) text11.shadowOffsetX + "");
                text11.redrawPreview();
                return;
            case 14:
                OptionsText text12 = this.text;
                float f7 = text12.shadowOffsetY;
                if (f7 < 50.0f) {
                    text12.shadowOffsetY = f7 + 1.0f;
                }
                text12.shadowOffsetYEdit.setText((int) text12.shadowOffsetY + "");
                text12.redrawPreview();
                return;
            case 15:
                this.text.finish();
                return;
            case 16:
                OptionsText text13 = this.text;
                float f8 = text13.shadowOffsetY;
                if (f8 > -50.0f) {
                    text13.shadowOffsetY = f8 - 1.0f;
                }
                text13.shadowOffsetYEdit.setText((int) text13.shadowOffsetY + "");
                text13.redrawPreview();
                return;
            case 17:
                this.text.showColorDialog(3);
                return;
            case 18:
                OptionsText text14 = this.text;
                // Background margin and corner radius step within 0 to 50; zero is allowed here,
                // unlike stroke width and shadow radius.
                float f9 = text14.backgroundMargin;
                if (f9 < 50.0f) {
                    text14.backgroundMargin = f9 + 1.0f;
                }
                text14.backgroundMarginEdit.setText((int) text14.backgroundMargin + "");
                text14.redrawPreview();
                return;
            case 19:
                OptionsText text15 = this.text;
                float f10 = text15.backgroundMargin;
                if (f10 > 0.0f) {
                    text15.backgroundMargin = f10 - 1.0f;
                }
                text15.backgroundMarginEdit.setText((int) text15.backgroundMargin + "");
                text15.redrawPreview();
                return;
            case 20:
                OptionsText text16 = this.text;
                float f11 = text16.backgroundCornerRadius;
                if (f11 < 50.0f) {
                    text16.backgroundCornerRadius = f11 + 1.0f;
                }
                text16.cornerRadiusEdit.setText((int) text16.backgroundCornerRadius + "");
                text16.redrawPreview();
                return;
            case 21:
                OptionsText text17 = this.text;
                float f12 = text17.backgroundCornerRadius;
                if (f12 > 0.0f) {
                    text17.backgroundCornerRadius = f12 - 1.0f;
                }
                text17.cornerRadiusEdit.setText((int) text17.backgroundCornerRadius + "");
                text17.redrawPreview();
                return;
            case 22:
                this.text.showColorDialog(4);
                return;
            case 23:
                OptionsText text18 = this.text;
                // Dialog for typing a hex color code; the handler on its accept button receives
                // this dialog and text18.
                Dialog dialog = new Dialog(text18);
                dialog.setContentView(R.layout.dialog_colorcode);
                dialog.setTitle(R.string.dialog_colorcode_title);
                dialog.setCancelable(true);
                EditText editText = (EditText) dialog.findViewById(R.id.dialog_colorcode_et_code);
                // text18 keeps a reference to the field in colorCodeEditText. The subtraction of
                // -16777216 below drops alpha only for opaque colors: 0xFF336699 wraps to
                // 0x00336699 and prints as 336699.
                text18.colorCodeEditText = editText;
                // hex code of the current color without its alpha channel
                editText.setText(String.format("%06X", new Object[]{Integer.valueOf(text18.currentColor - -16777216)}));
                ((ImageButton) dialog.findViewById(R.id.ib_accept)).setOnClickListener(new ColorCodeAcceptListener(text18, dialog));
                dialog.show();
                return;
            case 24:
                OptionsText text19 = this.text;
                // Preset swatch. The same value goes to currentColor and to setHsvFromColor, and
                // the update calls follow setHsvFromColor in the same order in all five presets.
                text19.currentColor = -1;
                text19.setHsvFromColor(-1);
                text19.positionHueArrow();
                text19.drawGradient();
                text19.positionSpyglass();
                text19.updateSwatchMarkers();
                return;
            case 25:
                OptionsText text20 = this.text;
                // Same steps as case 24, with another preset color.
                text20.currentColor = -4144960;
                text20.setHsvFromColor(-4144960);
                text20.positionHueArrow();
                text20.drawGradient();
                text20.positionSpyglass();
                text20.updateSwatchMarkers();
                return;
            case 26:
                OptionsText text21 = this.text;
                text21.currentColor = -8355712;
                text21.setHsvFromColor(-8355712);
                text21.positionHueArrow();
                text21.drawGradient();
                text21.positionSpyglass();
                text21.updateSwatchMarkers();
                return;
            case 27:
                OptionsText text22 = this.text;
                text22.currentColor = -12566464;
                text22.setHsvFromColor(-12566464);
                text22.positionHueArrow();
                text22.drawGradient();
                text22.positionSpyglass();
                text22.updateSwatchMarkers();
                return;
            case 28:
                OptionsText text23 = this.text;
                text23.currentColor = -16777216;
                text23.setHsvFromColor(-16777216);
                text23.positionHueArrow();
                text23.drawGradient();
                text23.positionSpyglass();
                text23.updateSwatchMarkers();
                return;
            default:
                // Any index above 28 only sets watermarkType to 1.
                this.text.watermarkType = 1;
                return;
        }
    }
}
