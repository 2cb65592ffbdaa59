/*
 * On a long press, opens the text or image options screen for the current watermark type of the
 * owning AddWatermarkMain, unless a drag is outside.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.OptionsImage;
import com.ixnenix.addwatermark.OptionsText;

public final class OptionsLongClickListener extends Activity implements View.OnLongClickListener {

    public final AddWatermarkMain owner;

    public OptionsLongClickListener(AddWatermarkMain addWatermarkMain) {
        this.owner = addWatermarkMain;
    }

    @Override
    public final boolean onLongClick(View view) {
        AddWatermarkMain addWatermarkMain = this.owner;
        // Nothing happens while dragOutside is set, and touchInProgress is left as it is.
        if (!addWatermarkMain.dragOutside) {
            // Cleared before any screen opens, even when the type matches neither 1 nor 2.
            addWatermarkMain.touchInProgress = false;
            // watermarkType is read statically from the class rather than from the owner instance.
            int type = AddWatermarkMain.watermarkType;
            if (type == 1) {
                addWatermarkMain.startActivity(new Intent(addWatermarkMain, OptionsText.class));
            } else if (type == 2) {
                addWatermarkMain.startActivity(new Intent(addWatermarkMain, OptionsImage.class));
            }
        }
        // Returning false reports the long click as not consumed, so the view's other handling
        // still runs.
        return false;
    }
}
