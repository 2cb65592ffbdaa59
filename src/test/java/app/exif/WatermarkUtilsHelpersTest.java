/*
 * Robolectric checks of the WatermarkUtils colour and date helpers, with expected values worked
 * out by hand.
 */
package app.exif;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkUtilsHelpersTest {
    @Test
    public void colours() {
        // Alpha 0xC8 (200) scaled by 128 gives 0x64 (100), while the RGB bytes stay 0x112233.
        assertEquals(0x64112233, WatermarkUtils.withAlphaScaled(0xC8112233, 128));
        // Half of white over black gives 0x7F (127) in each channel, with alpha left opaque.
        assertEquals(0xFF7F7F7F, WatermarkUtils.blendColor(Color.WHITE, 0.5f, Color.BLACK));
        assertEquals(PorterDuff.Mode.MULTIPLY, WatermarkUtils.toPorterDuffMode(14, null));
        assertEquals(PorterDuff.Mode.SRC_IN, WatermarkUtils.toPorterDuffMode(7, PorterDuff.Mode.SRC_IN));
    }

    @Test
    public void formatDateAutoShowsYearOnlyForOtherYears() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int year = date.get(Calendar.YEAR);
        // clear() zeroes the time fields, so the date falls at midnight UTC of the chosen day.
        date.clear();
        date.set(year, Calendar.JUNE, 15);
        assertEquals("Jun 15", WatermarkUtils.formatDateAuto(date.getTimeInMillis()));
        date.set(2001, Calendar.JANUARY, 15);
        assertEquals("Jan 15, 2001", WatermarkUtils.formatDateAuto(date.getTimeInMillis()));
    }
}
