/*
 * Copies a check box's state into a setting on the main activity when the box is clicked, and the
 * code given at construction picks which setting is written.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.ixnenix.addwatermark.AddWatermarkMain;

public final class CheckBoxClickListener implements View.OnClickListener {
    public final int code;
    public final AddWatermarkMain activity;
    public final CheckBox checkBox;

    public CheckBoxClickListener(AddWatermarkMain addWatermarkMain, CheckBox checkBox, int code) {
        this.code = code;
        this.activity = addWatermarkMain;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = this.checkBox;
        // Code 0 stores the checked state in targetResized; any other code stores 2 in
        // targetAfterSaveOption when checked and 0 when unchecked.
        switch (this.code) {
            case 0:
                int type = AddWatermarkMain.watermarkType;
                this.activity.targetResized = checkBox.isChecked();
                break;
            default:
                AddWatermarkMain addWatermarkMain = this.activity;
                if (checkBox.isChecked()) {
                    addWatermarkMain.targetAfterSaveOption = 2;
                } else {
                    addWatermarkMain.targetAfterSaveOption = 0;
                }
                break;
        }
    }
}
