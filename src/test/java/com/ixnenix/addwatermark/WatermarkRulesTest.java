/*
 * Checks the static formatting and token rules of the main screen, and the geometry and value
 * limits of its watermark, mostly by calling its methods directly with worked numbers. The EXIF
 * fields are static, so expandsTokens sets each one it uses before expanding. The dialog test
 * drives the real number dialogs through the labels and the alignment dialog, where accept types a
 * value and confirms it.
 */
package com.ixnenix.addwatermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Watermark rules: coordinates, dates, tokens, watermark geometry and value clamping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class WatermarkRulesTest {

    @Test
    public void formatsCoordinatesAndDates() {
        // Degrees, minutes and seconds are rationals; 3645/100 seconds is 36.45 and shows as 36.
        assertEquals("51°30'36''N", AddWatermarkMain.formatDms("51/1,30/1,3645/100", "N"));
        // Minutes and seconds of 60 or more are divided by ten; negative parts are read unsigned
        assertEquals("8°35'32''E", AddWatermarkMain.formatDms("8/1,345/1,3245/10", "E"));
        // Read unsigned, -1 becomes 2^32 - 1, which is 4294967295.
        assertEquals("4294967295°0'0''S", AddWatermarkMain.formatDms("-1/1,0/1,0/1", "S"));
        // Fewer than three parts give an empty string.
        assertEquals("", AddWatermarkMain.formatDms("51/1,30/1", "N"));

        // The result is decimal degrees with six places: 51 + 30/60 + 36.45/3600 = 51.510125, and
        // S or W, in either case, makes it negative.
        assertEquals("51.510125", AddWatermarkMain.formatGpsCoordinate("51/1,30/1,3645/100", "N"));
        assertEquals("-51.510125", AddWatermarkMain.formatGpsCoordinate("51/1,30/1,3645/100", "S"));
        assertEquals("13.500000", AddWatermarkMain.formatGpsCoordinate("13/1,30/1,0/1", "E"));
        assertEquals("-13.500000", AddWatermarkMain.formatGpsCoordinate("13/1,30/1,0/1", "w"));
        assertEquals("", AddWatermarkMain.formatGpsCoordinate("x", "N"));

        // The EXIF form year:month:day hours:minutes:seconds is re-read and written in the given
        // pattern.
        assertEquals("22.03.2021", AddWatermarkMain.formatExifDate("2021:03:22 14:05:09", "dd.MM.yyyy"));
        assertEquals("2:05 PM", AddWatermarkMain.formatExifDate("2021:03:22 14:05:09", "h:mm a"));
        String year = new SimpleDateFormat("yyyy").format(new Date());
        // A null date falls back to the current date, so only the year is compared.
        assertEquals(year, AddWatermarkMain.formatExifDate(null, "yyyy"));
        // Suffixes follow English ordinals: 1, 2 and 3 take st, nd and rd, except 11 to 13, which
        // take th like the rest.
        String[] days = {"01", "02", "03", "04", "11", "12", "13", "21", "22", "23"};
        String[] ordinals = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd"};
        for (int i = 0; i < days.length; i++) {
            assertEquals(ordinals[i] + " March 2021", AddWatermarkMain.formatOrdinalDate("2021:03:" + days[i] + " 14:05:09"));
        }
        // Unreadable input also falls back to today, so the text ends with the current year.
        assertEquals(year, AddWatermarkMain.formatOrdinalDate("none").substring(AddWatermarkMain.formatOrdinalDate("none").length() - 4));
    }

    @Test
    public void expandsTokens() {
        // EXIF values are static fields, so each one used is set here rather than left over from
        // another test.
        AddWatermarkMain.exif_dateTime = "2021:03:22 14:05:09";
        AddWatermarkMain.exif_cameraMake = "Acme";
        AddWatermarkMain.exif_iso = null;
        AddWatermarkMain.exif_focalLength = "50.00";
        AddWatermarkMain.exif_shutterSpeed = null;
        AddWatermarkMain.exif_aperture = "4.00";
        // An empty latitude counts as missing, like null, and gives ???.
        AddWatermarkMain.exif_latitude = "";
        AddWatermarkMain.exif_latitudeRef = "";
        // Altitude reference 1 puts a minus sign before 12.5.
        AddWatermarkMain.exif_altitude = "12.5";
        AddWatermarkMain.exif_altitudeRef = "1";
        AddWatermarkMain.exif_artist = null;
        AddWatermarkMain.exif_imageDirection = "30";
        // filename drops only the last extension, filename-x keeps it, dirname is the last folder,
        // and width and height come from the first two arguments.
        assertEquals("22nd March 2021 photo.2021 photo.2021.jpg DCIM 640x480",
                AddWatermarkMain.expandTokens(640, 480, "%date-ensfx% %filename% %filename-x% %dirname% %width%x%height%", "DCIM/photo.2021.jpg"));
        // Without a name the file tokens stay; without a size the size tokens stay
        assertEquals("%filename% %dirpath% %width% 2021-03-22", AddWatermarkMain.expandTokens(0, 0, "%filename% %dirpath% %width% %date-iso%", null));
        // Missing values show ???, and the tokens after a missing one are still replaced
        assertEquals("Acme ??? 50.00 ??? 4.00 ??? -12.5 ??? 30 14:05",
                AddWatermarkMain.expandTokens(1, 1, "%camera% %iso% %foclen% %shutter% %aperture% %lat% %alt% %artist% %cam-dir% %time-hm-24%", "a.jpg"));
    }

    @Test
    public void computesWatermarkGeometry() {
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class).get();
        AddWatermarkMain.watermarkType = 1;
        main.backgroundEnabled = false;
        // At angle 0 the bounds are the text size itself.
        PointF size = main.computeRotatedBounds(100, 50, 0, 1);
        assertEquals(100, size.x, 0.01f);
        assertEquals(50, size.y, 0.01f);
        size = main.computeRotatedBounds(100, 50, 30, 1);
        // These are the bounds of the rotated rectangle: 100·cos30 + 50·sin30 = 86.60 + 25 =
        // 111.60 wide, and 100·sin30 + 50·cos30 = 50 + 43.30 = 93.30 high.
        assertEquals(111.60f, size.x, 0.01f);
        assertEquals(93.30f, size.y, 0.01f);
        size = main.computeRotatedBounds(100, 50, 90, 1);
        assertEquals(50, size.x, 0.01f);
        assertEquals(100, size.y, 0.01f);
        // The text background margin is a percent of twice the line height
        main.backgroundEnabled = true;
        main.backgroundMargin = 20;
        size = main.computeRotatedBounds(100, 50, 0, 2);
        // Two lines in a height of 50 give a line height of 25; twice that is 50, and 20 percent
        // of it adds 10 to both width and height.
        assertEquals(110, size.x, 0.01f);
        assertEquals(60, size.y, 0.01f);

        main.watermarkAlignment = -3;
        main.watermarkXPercent = 25;
        main.watermarkYPercent = 40;
        // Alignment -3 places the anchor at percentages of the image: 25% of 1000 is 250 and 40%
        // of 750 is 300.
        PointF anchor = main.computeAnchorPosition(200, 100, 1000, 750);
        assertEquals(250, anchor.x, 0.01f);
        assertEquals(300, anchor.y, 0.01f);
        main.watermarkMargin = 3;
        // Presets 1 to 9 go centre, top-left, top, top-right, right, bottom-right, bottom,
        // bottom-left, left. Here the 3 percent margin is 30 on both axes: top-left x is 30 + 100
        // (half the width) = 130, its y is 30 + 50 = 80, and bottom y is 750 - 30 - 50 = 670.
        float[][] presets = {{500, 375}, {130, 80}, {500, 80}, {870, 80}, {870, 375}, {870, 670}, {500, 670}, {130, 670}, {130, 375}};
        for (int alignment = 1; alignment <= 9; alignment++) {
            main.watermarkAlignment = alignment;
            anchor = main.computeAnchorPosition(200, 100, 1000, 750);
            assertEquals("x of " + alignment, presets[alignment - 1][0], anchor.x, 0.01f);
            assertEquals("y of " + alignment, presets[alignment - 1][1], anchor.y, 0.01f);
        }
    }

    /**
     * Types the value into the number field and confirms it, then returns the same dialog so its
     * views can still be reached.
     */
    private static Dialog accept(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.dialog_et_number)).setText(value);
        dialog.findViewById(R.id.ib_accept).performClick();
        return dialog;
    }

    @Test
    public void numberDialogsKeepValuesOutOfRange() {
        AddWatermarkMain main = Robolectric.buildActivity(AddWatermarkMain.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.rotationSeekBar.setProgress(0);
        // The rotation bar maps progress 0 to 360 onto -180 to 180 degrees.
        assertEquals(-180, main.watermarkRotation);
        main.rotationSeekBar.setProgress(360);
        assertEquals(180, main.watermarkRotation);
        int size = main.relativeSize;
        int transparency = main.watermarkTransparency;
        String[] sizes = {"0", "101", "x", ""};
        // Each label's dialog gets a value just below range, one just above, a non-numeric one and
        // an empty one; none of them changes the field.
        for (String value : sizes) {
            main.sizeLabel.performClick();
            accept(ShadowDialog.getLatestDialog(), value);
            main.transparencyLabel.performClick();
            accept(ShadowDialog.getLatestDialog(), value.equals("0") ? "-1" : value);
            main.rotationLabel.performClick();
            accept(ShadowDialog.getLatestDialog(), value.equals("0") ? "-181" : value.equals("101") ? "181" : value);
        }
        assertEquals(size, main.relativeSize);
        assertEquals(transparency, main.watermarkTransparency);
        // Rotation keeps the 180 set by the bar, since every dialog value was refused.
        assertEquals(180, main.watermarkRotation);

        // Margin: the number dialog steps by 0.1 within 0..10 and ignores values outside
        main.alignmentButton.performClick();
        Dialog align = ShadowDialog.getLatestDialog();
        TextView label = align.findViewById(R.id.dialog_align_tv_margin);
        label.performClick();
        accept(ShadowDialog.getLatestDialog(), "10.5");
        // 10.5 is refused, and the label keeps the margin of 3%.
        assertEquals("3%", label.getText().toString());
        label.performClick();
        Dialog number = accept(ShadowDialog.getLatestDialog(), "10");
        label.performClick();
        number = ShadowDialog.getLatestDialog();
        number.findViewById(R.id.dialog_ib_plus).performClick();
        // Plus stops at the upper limit of 10.0 instead of stepping to 10.1.
        assertEquals("10.0", ((EditText) number.findViewById(R.id.dialog_et_number)).getText().toString());
        accept(number, "0");
        label.performClick();
        number = ShadowDialog.getLatestDialog();
        number.findViewById(R.id.dialog_ib_minus).performClick();
        // Minus stops at 0.0, and confirming without typing sets the margin to 0%.
        assertEquals("0.0", ((EditText) number.findViewById(R.id.dialog_et_number)).getText().toString());
        number.findViewById(R.id.ib_accept).performClick();
        assertEquals("0%", label.getText().toString());
    }
}
