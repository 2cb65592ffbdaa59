/*
 * Screen of general options. onCreate fills the recent-text defaults, loads the stored values into
 * fields, finds the views and shows the fields in them. It then wires each control to
 * OptionsActionListener or OptionsToggleListener by a numeric code, with backups handled by
 * SettingsBackupCallback. onPause writes the fields back through savePreferences. The fields must
 * be loaded before refreshOptions, and the views found before either refreshOptions or
 * savePreferences reads them.
 */
package com.ixnenix.addwatermark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.FieldTextWatcher;
import app.ui.OptionsActionListener;
import app.ui.OptionsToggleListener;
import app.ui.SettingsBackupCallback;

import prefs.PreferenceHelper;

/**
 * General options. The values live in the fields below until onPause writes them; only the keys
 * of these fields are written, so a restored backup's watermark keys stay as restored.
 */
public class OptionsGeneral extends AppCompatActivity {
    public static int DEFAULT_FLAG = 0;
    /**
     * 1 is a text watermark and 2 an image watermark; the first-run default is 1.
     */
    public int watermarkType;
    public String targetNameAddition;
    /**
     * 0 auto, 1 jpg, 2 png, shown as the three format radio buttons.
     */
    public int targetFileFormat;
    /**
     * Default 90; it is held here so that savePreferences writes it back with the other keys.
     */
    public int targetJpegQuality;
    public boolean targetResized;
    /**
     * Default 1024; it is stored beside TargetResized, which the resize checkbox shows.
     */
    public int targetDownsizeTo;
    /**
     * Shown as a pair of radio buttons: the 32-bit one for true, the 24-bit one for false.
     */
    public boolean use32BitsForBitmaps;
    /**
     * Stored as an int, but shown as a checkbox that is checked only for 1.
     */
    public int shareMenuOption;
    public boolean shareMenuConfirmOption;
    // Key TargetAfterSaveOption: 2 shares after saving, 0 does not.
    public int afterSaveOption;
    /**
     * Defaults to a resource string; refreshOptions does not show it, but savePreferences writes
     * it back.
     */
    public String shareIntentSubject;
    public boolean targetExifEnabled;
    public boolean useExifRotation;
    // 1 is the default folder, 2 the custom folder.
    public int targetFolderType;
    // Fallbacks of the twenty recent texts for the settings export.
    public final String[] recentTextDefaults = new String[20];
    /**
     * Second set of twenty fallbacks, filled the same way: ten from resources, ten empty.
     */
    public final String[] recentSettingsTextDefaults = new String[20];
    public RadioButton textTypeRadioButton;
    public RadioButton imageTypeRadioButton;
    public CheckBox shareMenuCheckBox;
    public CheckBox shareMenuConfirmCheckBox;
    public RadioButton defaultFolderRadioButton;
    public RadioButton customFolderRadioButton;
    public CheckBox useExifRotationCheckBox;
    public CheckBox exifEnabledCheckBox;
    public RadioButton formatAutoRadioButton;
    public RadioButton formatJpgRadioButton;
    public RadioButton formatPngRadioButton;
    public EditText renameEditText;
    public RadioButton use32BitsOnButton;
    public RadioButton use32BitsOffButton;
    public CheckBox resizedCheckBox;
    public CheckBox afterSaveCheckBox;
    // The export creates a new document; octet-stream keeps the ".awbp" name unchanged.
    public final ActivityResultLauncher<String> exportSettingsLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/octet-stream"), new SettingsBackupCallback(this, 0));
    // The import opens any document and checks the name itself.
    public final ActivityResultLauncher<Intent> importSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsBackupCallback(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window settings come before setContentView, since requesting a window feature
        // after the content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the first ten slots of each array have resource strings.
        recentTextDefaults[0] = getString(R.string.recent_text_default_0);
        recentTextDefaults[1] = getString(R.string.recent_text_default_1);
        recentTextDefaults[2] = getString(R.string.recent_text_default_2);
        recentTextDefaults[3] = getString(R.string.recent_text_default_3);
        recentTextDefaults[4] = getString(R.string.recent_text_default_4);
        recentTextDefaults[5] = getString(R.string.recent_text_default_5);
        recentTextDefaults[6] = getString(R.string.recent_text_default_6);
        recentTextDefaults[7] = getString(R.string.recent_text_default_7);
        recentTextDefaults[8] = getString(R.string.recent_text_default_8);
        recentTextDefaults[9] = getString(R.string.recent_text_default_9);
        recentSettingsTextDefaults[0] = getString(R.string.recent_text_settings_default_0);
        recentSettingsTextDefaults[1] = getString(R.string.recent_text_settings_default_1);
        recentSettingsTextDefaults[2] = getString(R.string.recent_text_settings_default_2);
        recentSettingsTextDefaults[3] = getString(R.string.recent_text_settings_default_3);
        recentSettingsTextDefaults[4] = getString(R.string.recent_text_settings_default_4);
        recentSettingsTextDefaults[5] = getString(R.string.recent_text_settings_default_5);
        recentSettingsTextDefaults[6] = getString(R.string.recent_text_settings_default_6);
        recentSettingsTextDefaults[7] = getString(R.string.recent_text_settings_default_7);
        recentSettingsTextDefaults[8] = getString(R.string.recent_text_settings_default_8);
        recentSettingsTextDefaults[9] = getString(R.string.recent_text_settings_default_9);
        // Slots 10 to 19 get empty strings rather than staying null.
        for (int i = 10; i < 20; i++) {
            recentTextDefaults[i] = "";
            recentSettingsTextDefaults[i] = "";
        }
        // Loaded before the views exist; refreshOptions later reads these fields.
        loadPreferences();
        setContentView(R.layout.tab_general);

        textTypeRadioButton = findViewById(R.id.tab_general_rb_text);
        imageTypeRadioButton = findViewById(R.id.tab_general_rb_image);
        shareMenuCheckBox = findViewById(R.id.tab_general_cb_share_menu);
        shareMenuConfirmCheckBox = findViewById(R.id.tab_general_cb_share_menu_confirm);
        defaultFolderRadioButton = findViewById(R.id.tab_general_rb_folder_default);
        customFolderRadioButton = findViewById(R.id.tab_general_rb_folder_custom);
        useExifRotationCheckBox = findViewById(R.id.tab_general_cb_exif_rotation);
        exifEnabledCheckBox = findViewById(R.id.tab_general_cb_exif);
        formatAutoRadioButton = findViewById(R.id.tab_general_rb_format_auto);
        formatJpgRadioButton = findViewById(R.id.tab_general_rb_format_jpg);
        formatPngRadioButton = findViewById(R.id.tab_general_rb_format_png);
        renameEditText = findViewById(R.id.tab_general_et_rename);
        use32BitsOnButton = findViewById(R.id.tab_general_rb_32bit);
        use32BitsOffButton = findViewById(R.id.tab_general_rb_24bit);
        resizedCheckBox = findViewById(R.id.tab_general_cb_resized);
        afterSaveCheckBox = findViewById(R.id.tab_general_cb_after_save);
        // Must follow the findViewById calls above, as it sets every one of these views.
        refreshOptions();
        // Attached after the field is filled, so only the user's edits can warn.
        renameEditText.addTextChangedListener(new FieldTextWatcher(0, this));

        // The second argument is the action code that selects what OptionsActionListener does;
        // codes 8, 9 and 11 to 18 have no view on this screen.
        shareMenuCheckBox.setOnClickListener(new OptionsActionListener(this, 0));
        shareMenuConfirmCheckBox.setOnClickListener(new OptionsActionListener(this, 1));
        defaultFolderRadioButton.setOnClickListener(new OptionsActionListener(this, 2));
        customFolderRadioButton.setOnClickListener(new OptionsActionListener(this, 3));
        useExifRotationCheckBox.setOnClickListener(new OptionsActionListener(this, 4));
        exifEnabledCheckBox.setOnClickListener(new OptionsActionListener(this, 5));
        findViewById(R.id.tab_general_ib_about).setOnClickListener(new OptionsActionListener(this, 6));
        // The trial warning opens About like on the image screen; it is hidden.
        findViewById(R.id.tab_general_trial_warning).setOnClickListener(new OptionsActionListener(this, 7));
        findViewById(R.id.tab_general_trial_warning).setVisibility(View.GONE);
        textTypeRadioButton.setOnClickListener(new OptionsActionListener(this, 10));
        findViewById(R.id.tab_general_ib_history).setOnClickListener(new OptionsActionListener(this, 19));
        findViewById(R.id.tab_general_tv_history).setOnClickListener(new OptionsActionListener(this, 20));
        imageTypeRadioButton.setOnClickListener(new OptionsActionListener(this, 21));
        formatAutoRadioButton.setOnClickListener(new OptionsActionListener(this, 22));
        formatJpgRadioButton.setOnClickListener(new OptionsActionListener(this, 23));
        formatPngRadioButton.setOnClickListener(new OptionsActionListener(this, 24));
        findViewById(R.id.tab_general_btn_backup).setOnClickListener(new OptionsActionListener(this, 25));
        findViewById(R.id.tab_general_btn_restore).setOnClickListener(new OptionsActionListener(this, 26));
        findViewById(R.id.tab_general_btn_upgrade).setOnClickListener(new OptionsActionListener(this, 27));
        findViewById(R.id.ib_back).setOnClickListener(new OptionsActionListener(this, 28));
        findViewById(R.id.ib_accept).setOnClickListener(new OptionsActionListener(this, 29));

        // OptionsToggleListener has its own codes, 0 to 5, separate from the action codes.
        findViewById(R.id.tab_general_ib_edit_text).setOnClickListener(new OptionsToggleListener(this, 0));
        findViewById(R.id.tab_general_ib_edit_image).setOnClickListener(new OptionsToggleListener(this, 1));
        resizedCheckBox.setOnClickListener(new OptionsToggleListener(this, 2));
        afterSaveCheckBox.setOnClickListener(new OptionsToggleListener(this, 3));
        use32BitsOnButton.setOnClickListener(new OptionsToggleListener(this, 4));
        use32BitsOffButton.setOnClickListener(new OptionsToggleListener(this, 5));
    }

    @Override
    public final void onPause() {
        // Runs whenever the screen leaves the foreground, including when About or another screen
        // opens, so the fields are stored before that screen can read them.
        super.onPause();
        savePreferences();
    }

    // Keys and defaults as in AddWatermarkMain.loadPreferences.
    public final void loadPreferences() {
        SharedPreferences preferences = PreferenceHelper.getPreferences(this);
        // Defaults apply only when a key is missing; they are the first-run values.
        watermarkType = preferences.getInt("WatermarkType", 1);
        // The default suffix is "_wm"; savePreferences replaces it with whatever the rename field
        // holds, even an empty string.
        targetNameAddition = preferences.getString("TargetNameAddition", "_wm");
        targetFileFormat = preferences.getInt("TargetFileFormat", 0);
        targetJpegQuality = preferences.getInt("TargetJpegQuality", 90);
        targetResized = preferences.getBoolean("TargetResized", false);
        targetDownsizeTo = preferences.getInt("TargetDownsizeTo", 1024);
        use32BitsForBitmaps = preferences.getBoolean("Use32BitsForBitmaps", true);
        shareMenuOption = preferences.getInt("ShareMenuOption", 1);
        shareMenuConfirmOption = preferences.getBoolean("ShareMenuConfirmOption", true);
        afterSaveOption = preferences.getInt("TargetAfterSaveOption", 0);
        shareIntentSubject = preferences.getString("ShareIntentSubject", getString(R.string.share_intent_subject));
        targetExifEnabled = preferences.getBoolean("TargetExifEnabled", true);
        useExifRotation = preferences.getBoolean("UseExifRotation", true);
        // -1 marks a missing key. The older CustomTargetFolderIsEnabled boolean is then mapped,
        // true to 2 and false to 1, and the next savePreferences stores the new key.
        targetFolderType = preferences.getInt("TargetFolderType", -1);
        if (targetFolderType == -1) {
            targetFolderType = preferences.getBoolean("CustomTargetFolderIsEnabled", false) ? 2 : 1;
        }
    }

    // Writes only the keys of this screen; the name addition is taken from its field.
    public final void savePreferences() {
        // Read from the field, so this must not run before onCreate has found renameEditText.
        targetNameAddition = renameEditText.getText().toString();
        SharedPreferences.Editor ed = PreferenceHelper.getPreferences(this).edit();
        ed.putInt("WatermarkType", watermarkType);
        ed.putString("TargetNameAddition", targetNameAddition);
        ed.putInt("TargetFileFormat", targetFileFormat);
        ed.putInt("TargetJpegQuality", targetJpegQuality);
        ed.putBoolean("TargetResized", targetResized);
        ed.putInt("TargetDownsizeTo", targetDownsizeTo);
        ed.putBoolean("Use32BitsForBitmaps", use32BitsForBitmaps);
        ed.putInt("ShareMenuOption", shareMenuOption);
        ed.putBoolean("ShareMenuConfirmOption", shareMenuConfirmOption);
        ed.putInt("TargetAfterSaveOption", afterSaveOption);
        ed.putString("ShareIntentSubject", shareIntentSubject);
        ed.putBoolean("TargetExifEnabled", targetExifEnabled);
        ed.putBoolean("UseExifRotation", useExifRotation);
        ed.putInt("TargetFolderType", targetFolderType);
        // commit writes synchronously, so the values are stored before the next screen loads them.
        ed.commit();
    }

    // Shows the fields in the views, also after a restore has set them.
    public final void refreshOptions() {
        // Each radio button or checkbox is checked only for its exact code; an unknown code, such
        // as a watermark type of 3, leaves both buttons of the group unchecked.
        textTypeRadioButton.setChecked(watermarkType == 1);
        imageTypeRadioButton.setChecked(watermarkType == 2);
        shareMenuCheckBox.setChecked(shareMenuOption == 1);
        shareMenuConfirmCheckBox.setChecked(shareMenuConfirmOption);
        defaultFolderRadioButton.setChecked(targetFolderType == 1);
        customFolderRadioButton.setChecked(targetFolderType == 2);
        useExifRotationCheckBox.setChecked(useExifRotation);
        exifEnabledCheckBox.setChecked(targetExifEnabled);
        formatAutoRadioButton.setChecked(targetFileFormat == 0);
        formatJpgRadioButton.setChecked(targetFileFormat == 1);
        formatPngRadioButton.setChecked(targetFileFormat == 2);
        // When this runs after onCreate, as after a restore, setting the text also fires the
        // FieldTextWatcher attached to this field.
        renameEditText.setText(targetNameAddition);
        use32BitsOnButton.setChecked(use32BitsForBitmaps);
        use32BitsOffButton.setChecked(!use32BitsForBitmaps);
        resizedCheckBox.setChecked(targetResized);
        // 2 shows as checked; any other stored value, including 0, shows as unchecked.
        afterSaveCheckBox.setChecked(afterSaveOption == 2);
    }

    public final void openAbout() {
        // Opens About as its own activity; this screen's onPause then saves its fields.
        startActivity(new Intent(this, DialogAbout.class));
    }
}
