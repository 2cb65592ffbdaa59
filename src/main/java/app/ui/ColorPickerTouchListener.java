/*
 * Turns touches on a colour picker into an HSV colour stored in the shared OptionsText. caseId 0
 * serves the hue bar and reads only x, while any other id serves the saturation/value square and
 * reads x and y. Both paths clamp the touch, fill hsvBuffer, convert it into currentColor and then
 * ask OptionsText to move its markers.
 */
package app.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ixnenix.addwatermark.OptionsText;

public final class ColorPickerTouchListener implements View.OnTouchListener {
    public final int caseId;
    public final OptionsText options;

    public ColorPickerTouchListener(OptionsText options, int caseId) {
        this.caseId = caseId;
        this.options = options;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        OptionsText t = options;
        float x, y;
        switch (caseId) {

            case 0: {
                // Down, move and up all update the colour and return true, while any other action
                // falls through and returns false.
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    x = event.getX();
                    if (x < 0) x = 0;
                    if (x > t.hueBarWidth)
                        x = t.hueBarWidth - 0.001f;
                    /* constrain 0 to 360 */
                    t.hue = 360f / t.hueBarWidth * x;
                    // An x equal to hueBarWidth still gives 360, which is folded to 0. On a bar
                    // 300 wide, x 150 gives hue 360/300*150 = 180.
                    if (t.hue == 360f) t.hue = 0;

                    t.hsvBuffer[0] = t.hue;
                    t.hsvBuffer[1] = t.saturation;
                    t.hsvBuffer[2] = t.value;
                    t.currentColor = Color.HSVToColor(t.hsvBuffer);
                    t.positionHueArrow();
                    // Only the hue path redraws the gradient.
                    t.drawGradient();
                    t.positionSpyglass();
                    t.updateSwatchMarkers();
                    return true;
                }
                break;
            }

            default: {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_UP) {

                    x = event.getX();
                    y = event.getY();

                    if (x < 0) x = 0;
                    if (x > t.pickerSize) x = t.pickerSize;
                    if (y < 0) y = 0;
                    if (y > t.pickerSize) y = t.pickerSize;

                    // With pickerSize 200, a touch at (50, 50) gives saturation 0.25 and value
                    // 0.75, so value rises toward the top of the square.
                    t.saturation = x * (1f / t.pickerSize);
                    t.value = 1f - y * (1f / t.pickerSize);
                    t.hsvBuffer[0] = t.hue;
                    t.hsvBuffer[1] = t.saturation;
                    t.hsvBuffer[2] = t.value;
                    t.currentColor = Color.HSVToColor(t.hsvBuffer);

                    t.positionSpyglass();
                    t.updateSwatchMarkers();
                    return true;
                }
                break;
            }

        }
        return false;
    }
}
