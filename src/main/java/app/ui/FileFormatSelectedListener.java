/*
 * Stores the save dialog's file-format choice on the activity.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixnenix.addwatermark.AddWatermarkMain;

/**
 * File format spinner of the save dialog: 0 "(auto)", 1 ".jpg", 2 ".png".
 */
public final class FileFormatSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AddWatermarkMain activity;

    public FileFormatSelectedListener(AddWatermarkMain addWatermarkMain) {
        this.activity = addWatermarkMain;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is stored as the format code itself, so the item order must stay 0
        // auto, 1 jpg, 2 png, the codes OptionsGeneral also uses.
        this.activity.targetFileFormat = position;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
