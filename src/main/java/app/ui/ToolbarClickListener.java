/*
 * Handles the main activity's toolbar and rotation-dialog buttons, each chosen by a fixed integer
 * code. Two codes step dialogRotation by one degree within -180 to 180 and write it into
 * rotationEditText, the field that OptionClickListener code 14 later parses. The others open a map
 * at the photo's EXIF position, open the about screen, or show image details.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.DialogAbout;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int code;
    public final AddWatermarkMain activity;

    public ToolbarClickListener(AddWatermarkMain addWatermarkMain, int code) {
        this.code = code;
        this.activity = addWatermarkMain;
    }

    @Override
    public final void onClick(View view) {
        AddWatermarkMain addWatermarkMain = this.activity;
        switch (this.code) {
            case 0:
                // Capped at 180: a click at 180 leaves the value at 180 and rewrites the same
                // text.
                int rotation = addWatermarkMain.dialogRotation;
                if (rotation < 180) {
                    addWatermarkMain.dialogRotation = rotation + 1;
                }
                addWatermarkMain.rotationEditText.setText(addWatermarkMain.dialogRotation + "");
                break;
            case 1:
                int currentRotation = addWatermarkMain.dialogRotation;
                if (currentRotation > -180) {
                    addWatermarkMain.dialogRotation = currentRotation - 1;
                }
                addWatermarkMain.rotationEditText.setText(addWatermarkMain.dialogRotation + "");
                break;
            case 2:
                // Builds a geo URI with zoom level 18 from the EXIF latitude and longitude; any
                // exception while formatting the values or starting the map is ignored.
                try {
                    String latitude = AddWatermarkMain.exif_latitude;
                    String latitudeRef = AddWatermarkMain.exif_latitudeRef;
                    addWatermarkMain.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("geo:" + AddWatermarkMain.formatGpsCoordinate(latitude, latitudeRef) + "," + AddWatermarkMain.formatGpsCoordinate(AddWatermarkMain.exif_longitude, AddWatermarkMain.exif_longitudeRef) + "?z=18")));
                    break;
                } catch (Exception e) {
                }
                break;
            case 3:
                addWatermarkMain.startActivity(new Intent(addWatermarkMain, DialogAbout.class));
                break;
            // Any code other than 0 to 3 shows the image details.
            default:
                addWatermarkMain.showImageDetails();
                break;
        }
    }
}
