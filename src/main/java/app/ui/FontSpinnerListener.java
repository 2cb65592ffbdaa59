package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixnenix.addwatermark.OptionsText;

/**
 * Font spinner of {@link OptionsText}: the spinner position is the font index.
 */
public final class FontSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final OptionsText options;

    public FontSpinnerListener(OptionsText options) {
        this.options = options;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        OptionsText t = options;
        // The position is used directly as the font index, so the spinner's order must match the
        // font list's order.
        t.fontIndex = position;
        t.redrawPreview();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
