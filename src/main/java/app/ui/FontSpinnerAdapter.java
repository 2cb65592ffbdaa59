/*
 * Supplies rows for a font-choice spinner, drawing each entry's label in the typeface at the same
 * position in the options' fontTypefaces array, so that array needs an entry for every item in the
 * adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;

public final class FontSpinnerAdapter extends ArrayAdapter<String> {
    public final OptionsText options;

    public FontSpinnerAdapter(OptionsText optionsText, Context context) {
        super(context, R.layout.font_spinner);
        this.options = optionsText;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // The dropdown reuses the closed-view layout through super.getView, then marks the row at
        // the current fontIndex in black and every other row in gray.
        TextView textView = (TextView) super.getView(i, view, viewGroup);
        OptionsText optionsText = this.options;
        textView.setTypeface(optionsText.fontTypefaces[i]);
        if (optionsText.fontIndex == i) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(Color.GRAY);
        }
        return textView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) super.getView(i, view, viewGroup);
        textView.setTypeface(this.options.fontTypefaces[i]);
        return textView;
    }
}
