package app.ui;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback of the settings backup launchers of OptionsGeneral: the export receives the Uri
 * of the new backup file, the import the ActivityResult of the document picker.
 */
public interface BackupResultCallback extends ActivityResultCallback {
}
