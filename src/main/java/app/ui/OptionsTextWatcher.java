/*
 * Parses the numeric edit fields of the text options screen back into its fields, clamps each
 * value into the same range its step buttons use, then redraws the preview. The index chooses the
 * field, and the default case copies the watermark text as it stands. Only afterTextChanged acts,
 * and it re-reads the field from text rather than using the Editable it receives. Input that does
 * not parse, such as an empty field, a lone "-" or letters, throws NumberFormatException; the
 * catch keeps the previous value and skips the redraw.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixnenix.addwatermark.OptionsText;

public final class OptionsTextWatcher implements TextWatcher {

    /**
     * Field selector: 0 stroke width, 1 offset X, 2 offset Y, 3 shadow radius, 4 margin, 5 corner
     * radius, and any other value the watermark text.
     */
    public final int index;

    public final OptionsText text;

    /**
     * The interface requires this method, but all handling is done after the change.
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public OptionsTextWatcher(OptionsText text, int index) {
        this.index = index;
        this.text = text;
    }

    public final void afterTextChanged(Editable editable) {
        switch (this.index) {
            case 0:
                try {
                    // Float.valueOf trims whitespace and accepts decimals, so " 2.5 " gives 2.5.
                    // Out-of-range input is clamped rather than rejected: "80" becomes 50 and "0"
                    // becomes 1, while the edit field still shows what was typed.
                    text.strokeWidth = Float.valueOf(text.strokeWidthEdit.getText().toString()).floatValue();
                    if (text.strokeWidth < 1.0f) {
                        text.strokeWidth = 1.0f;
                    }
                    if (text.strokeWidth > 50.0f) {
                        text.strokeWidth = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 1:
                try {
                    // Offsets clamp to -50..50, so "-70" becomes -50. While a minus sign is typed
                    // on its own, parsing fails and the previous offset stays.
                    text.shadowOffsetX = Float.valueOf(text.shadowOffsetXEdit.getText().toString()).floatValue();
                    if (text.shadowOffsetX < -50.0f) {
                        text.shadowOffsetX = -50.0f;
                    }
                    if (text.shadowOffsetX > 50.0f) {
                        text.shadowOffsetX = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 2:
                try {
                    text.shadowOffsetY = Float.valueOf(text.shadowOffsetYEdit.getText().toString()).floatValue();
                    if (text.shadowOffsetY < -50.0f) {
                        text.shadowOffsetY = -50.0f;
                    }
                    if (text.shadowOffsetY > 50.0f) {
                        text.shadowOffsetY = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 3:
                try {
                    text.shadowRadius = Float.valueOf(text.shadowRadiusEdit.getText().toString()).floatValue();
                    if (text.shadowRadius < 1.0f) {
                        text.shadowRadius = 1.0f;
                    }
                    if (text.shadowRadius > 50.0f) {
                        text.shadowRadius = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 4:
                try {
                    // Margin and corner radius clamp to 0..50; unlike stroke width and shadow
                    // radius, they accept 0.
                    text.backgroundMargin = Float.valueOf(text.backgroundMarginEdit.getText().toString()).floatValue();
                    if (text.backgroundMargin < 0.0f) {
                        text.backgroundMargin = 0.0f;
                    }
                    if (text.backgroundMargin > 50.0f) {
                        text.backgroundMargin = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            case 5:
                try {
                    text.backgroundCornerRadius = Float.valueOf(text.cornerRadiusEdit.getText().toString()).floatValue();
                    if (text.backgroundCornerRadius < 0.0f) {
                        text.backgroundCornerRadius = 0.0f;
                    }
                    if (text.backgroundCornerRadius > 50.0f) {
                        text.backgroundCornerRadius = 50.0f;
                    }
                    text.redrawPreview();
                    return;
                } catch (NumberFormatException unused) {
                    return;
                }
            default:
                // No parsing is done here, so any text, including an empty string, is stored and
                // drawn.
                text.watermarkText = text.textEdit.getText().toString();
                text.redrawPreview();
                return;
        }
    }

    /**
     * The interface requires this method; it does nothing here.
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
