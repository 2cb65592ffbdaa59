/*
 * Robolectric test that types and steps values in six numeric fields of OptionsText and reads back
 * the float each one sets, checking clamping, unparsable input and the plus and minus buttons at
 * both ends.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ImageButton;
import com.ixnenix.addwatermark.OptionsText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typed and stepped values are clamped per field; half-typed input keeps the last value. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTextWatcherTest {

    @Test
    public void typedAndSteppedValuesStayInTheirRanges() {
        OptionsText text = Robolectric.buildActivity(OptionsText.class).setup().get();
        EditText[] fields = {text.strokeWidthEdit, text.shadowRadiusEdit, text.shadowOffsetXEdit,
                text.shadowOffsetYEdit, text.backgroundMarginEdit, text.cornerRadiusEdit};
        // For each field, the lowest and highest allowed value, in the same order as the arrays
        // above and below.
        float[][] cases = {{1, 50}, {1, 50}, {-50, 50}, {-50, 50}, {0, 50}, {0, 50}};
        ImageButton[] minus = {text.strokeWidthMinus, text.shadowRadiusMinus, text.shadowOffsetXMinus,
                text.shadowOffsetYMinus, text.backgroundMarginMinus, text.cornerRadiusMinus};
        ImageButton[] plus = {text.strokeWidthPlus, text.shadowRadiusPlus, text.shadowOffsetXPlus,
                text.shadowOffsetYPlus, text.backgroundMarginPlus, text.cornerRadiusPlus};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText("-80");
            assertEquals(cases[i][0], valueOf(text, i), 0);
            fields[i].setText("12.5");
            assertEquals(12.5f, valueOf(text, i), 0);
            // A lone minus sign does not parse, so the field keeps 12.5.
            fields[i].setText("-");
            assertEquals(12.5f, valueOf(text, i), 0);
            fields[i].setText("80");
            assertEquals(cases[i][1], valueOf(text, i), 0);
            plus[i].performClick();
            assertEquals(cases[i][1], valueOf(text, i), 0);
            minus[i].performClick();
            // One step down from the top shows an integer, e.g. 50 becomes "49".
            assertEquals((int) cases[i][1] - 1 + "", fields[i].getText().toString());
            fields[i].setText("" + (int) cases[i][0]);
            minus[i].performClick();
            assertEquals(cases[i][0], valueOf(text, i), 0);
            plus[i].performClick();
            // One step up from the minimum adds 1, e.g. -50 gives -49.
            assertEquals(cases[i][0] + 1, valueOf(text, i), 0);
        }
        text.textEdit.setText("");
        // Empty watermark text is taken as is rather than kept at the old value.
        assertEquals("", text.watermarkText);
    }

    /**
     * Indices match the fields array, so field i maps to the float it controls.
     */
    static float valueOf(OptionsText t, int field) {
        float[] values = {t.strokeWidth, t.shadowRadius, t.shadowOffsetX, t.shadowOffsetY,
                t.backgroundMargin, t.backgroundCornerRadius};
        return values[field];
    }
}
