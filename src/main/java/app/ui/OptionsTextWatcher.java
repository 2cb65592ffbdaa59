package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixnenix.addwatermark.OptionsText;

/**
 * Watches the numeric fields of OptionsText plus the watermark text. Index picks which field is
 * read and which range its value is clamped to.
 */
public final class OptionsTextWatcher implements TextWatcher {

    public final int index;

    public final OptionsText text;

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public OptionsTextWatcher(OptionsText text2, int index) {
        this.index = index;
        this.text = text2;
    }

    /**
     * Runs after every edit. The clamped value is stored, but this method never rewrites the
     * field, so typing 80 leaves "80" shown while 50 is used.
     */
    public final void afterTextChanged(Editable editable) {
        switch (this.index) {
            case 0:
                OptionsText text2 = this.text;
                try {
                    // Half-typed input such as "" or "-" throws NumberFormatException. The
                    // previous value is then kept and no redraw happens.
                    text2.strokeWidth = Float.valueOf(text2.strokeWidthEdit.getText().toString()).floatValue();
                    OptionsText text3 = this.text;
                    float f = text3.strokeWidth;
                    // Stroke width and shadow radius are kept within 1 to 50.
                    if (f < 1.0f) {
                        text3.strokeWidth = 1.0f;
                    }
                    if (text3.strokeWidth > 50.0f) {
                        text3.strokeWidth = 50.0f;
                    }
                    text3.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 1:
                OptionsText text4 = this.text;
                try {
                    text4.shadowOffsetX = Float.valueOf(text4.shadowOffsetXEdit.getText().toString()).floatValue();
                    OptionsText text5 = this.text;
                    float f2 = text5.shadowOffsetX;
                    // Shadow offsets allow -50 to 50 on both axes.
                    if (f2 < -50.0f) {
                        text5.shadowOffsetX = -50.0f;
                    }
                    if (text5.shadowOffsetX > 50.0f) {
                        text5.shadowOffsetX = 50.0f;
                    }
                    text5.redrawPreview();
                    return;
                } catch (NumberFormatException unused2) {
                    return;
                }
            case 2:
                OptionsText text6 = this.text;
                try {
                    text6.shadowOffsetY = Float.valueOf(text6.shadowOffsetYEdit.getText().toString()).floatValue();
                    OptionsText text7 = this.text;
                    float f3 = text7.shadowOffsetY;
                    if (f3 < -50.0f) {
                        text7.shadowOffsetY = -50.0f;
                    }
                    if (text7.shadowOffsetY > 50.0f) {
                        text7.shadowOffsetY = 50.0f;
                    }
                    text7.redrawPreview();
                    return;
                } catch (NumberFormatException unused3) {
                    return;
                }
            case 3:
                OptionsText text8 = this.text;
                try {
                    text8.shadowRadius = Float.valueOf(text8.shadowRadiusEdit.getText().toString()).floatValue();
                    OptionsText text9 = this.text;
                    float f4 = text9.shadowRadius;
                    if (f4 < 1.0f) {
                        text9.shadowRadius = 1.0f;
                    }
                    if (text9.shadowRadius > 50.0f) {
                        text9.shadowRadius = 50.0f;
                    }
                    text9.redrawPreview();
                    return;
                } catch (NumberFormatException unused4) {
                    return;
                }
            case 4:
                OptionsText text10 = this.text;
                try {
                    text10.backgroundMargin = Float.valueOf(text10.backgroundMarginEdit.getText().toString()).floatValue();
                    OptionsText text11 = this.text;
                    float f5 = text11.backgroundMargin;
                    // Margin and corner radius allow 0 to 50.
                    if (f5 < 0.0f) {
                        text11.backgroundMargin = 0.0f;
                    }
                    if (text11.backgroundMargin > 50.0f) {
                        text11.backgroundMargin = 50.0f;
                    }
                    text11.redrawPreview();
                    return;
                } catch (NumberFormatException unused5) {
                    return;
                }
            case 5:
                OptionsText text12 = this.text;
                try {
                    text12.backgroundCornerRadius = Float.valueOf(text12.cornerRadiusEdit.getText().toString()).floatValue();
                    OptionsText text13 = this.text;
                    float f6 = text13.backgroundCornerRadius;
                    if (f6 < 0.0f) {
                        text13.backgroundCornerRadius = 0.0f;
                    }
                    if (text13.backgroundCornerRadius > 50.0f) {
                        text13.backgroundCornerRadius = 50.0f;
                    }
                    text13.redrawPreview();
                    return;
                } catch (NumberFormatException unused6) {
                    return;
                }
            default:
                OptionsText text14 = this.text;
                // Any index above 5 copies the watermark text as it is, with no parsing, so empty
                // text is accepted and still redraws.
                text14.watermarkText = text14.textEdit.getText().toString();
                this.text.redrawPreview();
                return;
        }
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
