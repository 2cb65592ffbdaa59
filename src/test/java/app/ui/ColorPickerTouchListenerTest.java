/*
 * Robolectric test that drives the colour dialog of OptionsText through a preset, the hex-code
 * dialog and touches on the hue bar and the colour square, checking the resulting HSV fields,
 * colour and labels.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixnenix.addwatermark.OptionsText;
import com.ixnenix.addwatermark.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The colour dialog: hue bar and saturation/value square, presets and hex codes in HSV. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTouchListenerTest {

    /**
     * Sends only an ACTION_DOWN at view coordinates, with no matching ACTION_UP, which is enough
     * for the listener to move the selection.
     */
    static void touch(Dialog dialog, int id, float x, float y) {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        dialog.findViewById(id).dispatchTouchEvent(down);
    }

    @Test
    public void presetsHexCodesAndTouchesMapToHsv() {
        OptionsText text = Robolectric.buildActivity(OptionsText.class).setup().get();
        // Clicking the shadow colour box opens the dialog, which is then the latest one shown.
        text.shadowColorBox.performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        // Preset 2 is 0xFFC0C0C0: grey has no saturation, value 192/255, and the "+" marks its box.
        colors.findViewById(R.id.dialog_color_tv_color_2).performClick();
        assertEquals(0xFFC0C0C0, text.currentColor);
        assertEquals(0f, text.saturation, 0);
        assertEquals(192f / 255f, text.value, 1e-6);
        assertEquals("+", ((TextView) colors.findViewById(R.id.dialog_color_tv_color_2)).getText().toString());
        assertEquals("#C0C0C0", text.colorCodeButton.getText().toString());

        // The hex dialog opens with the current code; "3366cc" is hue 220, saturation 0.75, value 0.8.
        colors.findViewById(R.id.dialog_color_btn_colorcode).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        EditText field = code.findViewById(R.id.dialog_colorcode_et_code);
        assertEquals("C0C0C0", field.getText().toString());
        field.setText("3366cc");
        code.findViewById(R.id.ib_accept).performClick();
        assertEquals(0xFF3366CC, text.currentColor);
        assertEquals(220f, text.hue, 1e-3);
        assertEquals(0.75f, text.saturation, 1e-6);
        assertEquals(0.8f, text.value, 1e-6);
        // Value 0.8 puts the spyglass 0.2 of the square's height below its top, since value grows
        // upward, plus the spyglass offset.
        assertEquals((int) (0.2f * text.pickerSize + text.spyglassOffset),
                ((RelativeLayout.LayoutParams) text.spyglass.getLayoutParams()).topMargin);
        // 3366CC matches no preset, so the mark leaves box 2.
        assertEquals("", ((TextView) colors.findViewById(R.id.dialog_color_tv_color_2)).getText().toString());

        // The hue bar keeps saturation and value; the square's top right corner is the pure hue.
        touch(colors, R.id.dialog_color_iv_hue, text.hueBarWidth / 3f, 0);
        assertEquals(120f, text.hue, 1e-3);
        // Hue 120 with saturation 0.75 and value 0.8: the max channel is 0.8*255 = 204 (0xCC) and
        // the min is 204*(1-0.75) = 51 (0x33), giving 33CC33.
        assertEquals(0xFF33CC33, text.currentColor);
        // A touch right of and above the square is clamped to its top-right corner, saturation 1
        // and value 1.
        touch(colors, R.id.dialog_color_iv_gradient, text.pickerSize + 10, -10);
        assertEquals(0xFF00FF00, text.currentColor);
        colors.findViewById(R.id.ib_accept).performClick();
        // Accept copies the picked colour into shadowColor.
        assertEquals(0xFF00FF00, text.shadowColor);
    }
}
