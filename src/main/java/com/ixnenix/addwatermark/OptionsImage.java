/*
 * Lets the user choose an image watermark (a document from storage, a built-in sticker or a recent
 * entry), set its flips and see a scaled preview. Settings are read from shared preferences in
 * loadSettings, at creation and on every resume, and written back by saveSettings on pause. The
 * working choice lives in currentWatermarkName and currentWatermarkUri and reaches the persisted
 * fields only in saveSettings. Recent watermarks sit in three parallel 20-slot arrays whose slot
 * index is also the context menu item id. updatePreview resolves the choice to a sticker, a
 * document stream or the default sample drawable, fits it to half-screen bounds and shows it
 * flipped.
 */
package com.ixnenix.addwatermark;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import app.ui.ImagePickResultCallback;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.ui.ImageOptionsClickListener;

import prefs.PreferenceHelper;

/**
 * Image watermark options: the watermark file or built-in sticker, recent watermarks, flips and a preview.
 */
@SuppressLint({"NewApi"})
public class OptionsImage extends AppCompatActivity {
    // Fallback used when a display query or a sticker index parse fails; an unparsable sticker
    // name therefore maps to sticker slot 0.
    public static final int DEFAULT_ZERO = 0;
    public CheckBox flipHorizontalCheckBox;
    public CheckBox flipVerticalCheckBox;
    public ImageView imagePreview;
    public LinearLayout trialWarningLayout;
    // Persisted selection: filled by loadSettings and overwritten from currentWatermarkName and
    // currentWatermarkUri at the start of saveSettings, before anything is written.
    public String watermarkFileName;
    public Uri watermarkFileUri;
    // Read from preferences with default 1; onResume checks the text radio button for 1 and the
    // image radio button for 2.
    public int watermarkType;

    // Chooses which error updatePreview shows when a storage image reports no usable size.
    public boolean writePermissionGranted;
    // Twenty slots, of which onCreate fills indices 0 to 12; getStickerResourceId indexes this
    // with the number parsed from a stored name.
    public final int[] stickerResourceIds = new int[20];
    // Menu labels, indexed the same way as stickerResourceIds.
    public final String[] stickerLabels = new String[20];
    // Edge in px of the square thumbnails in the sticker dialog, set in onCreate.
    public int stickerSize;
    // Working selection drawn by updatePreview. Only saveSettings copies it into watermarkFileName
    // and watermarkFileUri, so the reload in onResume does not replace it.
    public String currentWatermarkName;
    public Uri currentWatermarkUri;
    public Boolean flipHorizontal;
    public Boolean flipVertical;
    public Button recentWatermarksButton;
    public Button predefinedWatermarksButton;
    // Recent watermarks are kept as three parallel lists indexed by slot, and that slot number is
    // also the context menu item id.
    public final String[] recentFileNames = new String[20];
    // Raw list of Uri. loadSettings clears it and appends exactly one entry per slot, adding null
    // when parsing fails, so index i stays aligned with recentFileNames[i].
    public final ArrayList recentFileUris = new ArrayList(20);
    public final String[] recentSettings = new String[20];
    // Placement values loaded from preferences, replaced from a recent entry's settings string,
    // and written back in saveSettings.
    public int watermarkTransparency;
    public int watermarkRotation;
    public float watermarkXPos;
    public float watermarkYPos;
    public int watermarkRelativeSize;
    public int watermarkAlignment;
    public float watermarkMargin;
    public ImageButton aboutButton;
    public RadioButton textTypeRadioButton;
    public RadioButton imageTypeRadioButton;
    public TextView fileNameTextView;
    public ImageButton browseButton;
    // Preview bounds in px, set in onCreate: half the display height, and half the display width,
    // or the full width in portrait.
    public int maxHeight = 0;
    public int maxWidth = 0;
    public int displayWidth = 0;
    public int displayHeight = 0;
    // Registered as a field initializer so it exists before the activity starts, which
    // registerForActivityResult requires; picked results go to ImagePickResultCallback.
    public final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImagePickResultCallback(this));

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        String[] settings;
        if (item.getGroupId() == 0) {
            watermarkFileName = recentFileNames[item.getItemId()];
            // Guards the list read: the name array has a fixed length, but the URI list is rebuilt
            // entry by entry in loadSettings.
            if (item.getItemId() < recentFileUris.size()) {
                watermarkFileUri = (Uri) recentFileUris.get(item.getItemId());
            }
            // Stored as transparency;relative size;rotation;alignment;margin;x;y;flip horizontal;flip vertical
            String setting = recentSettings[item.getItemId()];
            // An empty or missing settings string leaves the current placement values and flips as
            // they are.
            if (setting != null && setting.length() > 0 && (settings = setting.split(";")) != null) {
                // Fields are parsed left to right, so a malformed field stops parsing there and
                // keeps the ones before it. Example: "50;40;0;-1;3,0;50;50;true;false" sets
                // transparency 50, size 40, margin 3.0, horizontal flip on.
                try {
                    if (settings.length > 0) {
                        watermarkTransparency = Integer.valueOf(settings[0]);
                    }
                    if (settings.length > 1) {
                        watermarkRelativeSize = Integer.valueOf(settings[1]);
                    }
                    if (settings.length > 2) {
                        watermarkRotation = Integer.valueOf(settings[2]);
                    }
                    if (settings.length > 3) {
                        watermarkAlignment = Integer.valueOf(settings[3]);
                    }
                    if (settings.length > 4) {
                        // Commas are turned into points because Float.parseFloat accepts only a
                        // point as the decimal separator.
                        watermarkMargin = Float.parseFloat(settings[4].replace(',', '.'));
                    }
                    if (settings.length > 5) {
                        watermarkXPos = Float.parseFloat(settings[5].replace(',', '.'));
                    }
                    if (settings.length > 6) {
                        watermarkYPos = Float.parseFloat(settings[6].replace(',', '.'));
                    }
                    if (settings.length > 7) {
                        // Boolean.valueOf gives true only for "true", ignoring case; any other
                        // text gives false.
                        flipHorizontal = Boolean.valueOf(settings[7]);
                    }
                    if (settings.length > 8) {
                        flipVertical = Boolean.valueOf(settings[8]);
                    }
                } catch (Exception ignored) {
                }
            }
            // Also sets the working selection, so the preview and the next save use the chosen
            // entry.
            currentWatermarkName = watermarkFileName;
            currentWatermarkUri = watermarkFileUri;
            flipHorizontalCheckBox.setChecked(flipHorizontal);
            flipVerticalCheckBox.setChecked(flipVertical);
            updatePreview();
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView, after which
        // requestWindowFeature can no longer be called.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the display queries fail, both sizes stay 0, which makes the preview bounds 0 as
        // well.
        try {
            Display display = getWindowManager().getDefaultDisplay();
            int displayWidthTemp = DEFAULT_ZERO;
            int displayHeightTemp = DEFAULT_ZERO;
            try {
                displayWidthTemp = display.getWidth();
                displayHeightTemp = display.getHeight();
            } catch (Exception ignored) {
            }
            this.displayWidth = displayWidthTemp;
            this.displayHeight = displayHeightTemp;
        } catch (Exception ignored) {
        }
        try {
            // Example: a 1080x2340 portrait display gives maxHeight 1170 and maxWidth 1080; a
            // 2340x1080 landscape display gives maxWidth 1170 and maxHeight 540.
            maxHeight = (int) Math.round(displayHeight * 0.5d);
            maxWidth = (int) Math.round(displayWidth * 0.5d);
            if (displayWidth < displayHeight) {
                maxWidth = displayWidth;
            }
        } catch (Exception ignored) {
        }
        // Settings are loaded before the views are bound so the updatePreview call below sees the
        // saved selection and flips.
        loadSettings();
        setContentView(R.layout.tab_image);

        stickerResourceIds[0] = R.drawable.sample_watermark_800px;
        stickerResourceIds[1] = R.drawable.sample_watermark_mail;
        stickerResourceIds[2] = R.drawable.sample_watermark_protected;
        stickerResourceIds[3] = R.drawable.sample_watermark_flowers;
        stickerResourceIds[4] = R.drawable.sample_watermark_giftbox;
        stickerResourceIds[5] = R.drawable.sample_watermark_glasses;
        stickerResourceIds[6] = R.drawable.sample_watermark_mustache;
        stickerResourceIds[7] = R.drawable.sample_watermark_merrychristmas;
        stickerResourceIds[8] = R.drawable.sample_watermark_happynewyear;
        stickerResourceIds[9] = R.drawable.sample_watermark_christmashat;
        stickerResourceIds[10] = R.drawable.sample_watermark_specialoffer;
        stickerResourceIds[11] = R.drawable.sample_watermark_sale;
        stickerResourceIds[12] = R.drawable.sample_watermark_topsecret;
        stickerLabels[0] = "Sticker: Add Watermark";
        stickerLabels[1] = "Sticker: Mail stamp";
        stickerLabels[2] = "Sticker: Protected";
        stickerLabels[3] = "Sticker: Flowers";
        stickerLabels[4] = "Sticker: Gift box";
        stickerLabels[5] = "Sticker: Glasses";
        stickerLabels[6] = "Sticker: Mustache";
        stickerLabels[7] = "Sticker: Merry Christmas";
        stickerLabels[8] = "Sticker: Happy new year";
        stickerLabels[9] = "Sticker: Christmas hat";
        stickerLabels[10] = "Sticker: Special offer";
        stickerLabels[11] = "Sticker: Sale";
        stickerLabels[12] = "Sticker: Top secret";
        // 64 dp converted to px; at density 2.75 that is 176.
        stickerSize = (int) (64.0f * getResources().getDisplayMetrics().density);

        textTypeRadioButton = findViewById(R.id.tab_general_rb_text);
        imageTypeRadioButton = findViewById(R.id.tab_general_rb_image);
        fileNameTextView = findViewById(R.id.tab_image_tv_filename);
        browseButton = findViewById(R.id.tab_image_ib_browse);
        imagePreview = findViewById(R.id.tab_image_iv_image);
        trialWarningLayout = findViewById(R.id.tab_image_trial_warning);
        aboutButton = findViewById(R.id.tab_general_ib_about);
        flipHorizontalCheckBox = findViewById(R.id.tab_image_cb_flip_horizontal);
        flipVerticalCheckBox = findViewById(R.id.tab_image_cb_flip_vertical);
        recentWatermarksButton = findViewById(R.id.tab_image_btn_recent_watermarks);
        predefinedWatermarksButton = findViewById(R.id.tab_image_btn_predefined_watermarks);
        // The trial warning takes no space.
        trialWarningLayout.setVisibility(View.GONE);
        browseButton.setEnabled(true);

        // The working selection starts from the saved one.
        currentWatermarkName = watermarkFileName;
        currentWatermarkUri = watermarkFileUri;
        updatePreview();

        // Each view gets its own ImageOptionsClickListener instance with a distinct number from 0
        // to 10.
        textTypeRadioButton.setOnClickListener(new ImageOptionsClickListener(this, 2));
        imageTypeRadioButton.setOnClickListener(new ImageOptionsClickListener(this, 3));
        browseButton.setOnClickListener(new ImageOptionsClickListener(this, 4));
        trialWarningLayout.setOnClickListener(new ImageOptionsClickListener(this, 5));
        aboutButton.setOnClickListener(new ImageOptionsClickListener(this, 6));
        flipHorizontalCheckBox.setChecked(flipHorizontal);
        flipVerticalCheckBox.setChecked(flipVertical);
        flipHorizontalCheckBox.setOnClickListener(new ImageOptionsClickListener(this, 7));
        flipVerticalCheckBox.setOnClickListener(new ImageOptionsClickListener(this, 8));

        recentWatermarksButton.setOnClickListener(new ImageOptionsClickListener(this, 9));
        predefinedWatermarksButton.setOnClickListener(new ImageOptionsClickListener(this, 10));
        // registerForContextMenu makes the button long-clickable, so turning that off afterwards
        // keeps a long press from opening the menu; this order matters.
        registerForContextMenu(recentWatermarksButton);
        recentWatermarksButton.setLongClickable(false);
        predefinedWatermarksButton.setLongClickable(false);

        findViewById(R.id.ib_back).setOnClickListener(new ImageOptionsClickListener(this, 0));
        findViewById(R.id.ib_accept).setOnClickListener(new ImageOptionsClickListener(this, 1));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.tab_image_btn_recent_watermarks) {
            menu.setHeaderTitle(getString(R.string.tab_image_recent_watermarks_contextmenu_title));
            for (int i = 0; i < recentFileNames.length; i++) {
                if (!TextUtils.isEmpty(recentFileNames[i])) {
                    String titre;
                    int stickerResID = getStickerResourceId(recentFileNames[i]);
                    try {
                        if (stickerResID == -1) {
                            recentFileNames[i].lastIndexOf("/");
                            titre = recentFileNames[i];
                        } else {
                            // A name such as "0003" parses to 3 and shows "Sticker: Flowers".
                            titre = stickerLabels[Integer.parseInt(recentFileNames[i])];
                        }
                        menu.add(0, i, 0, titre);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving here persists the working selection whenever the screen leaves the foreground.
        saveSettings();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads preferences, which may have changed in the meantime. currentWatermarkName and
        // currentWatermarkUri are not touched, so the previewed choice stays.
        loadSettings();
        textTypeRadioButton.setChecked(watermarkType == 1);
        imageTypeRadioButton.setChecked(watermarkType == 2);
    }

    // Built-in stickers are stored by name as "000" followed by their index
    public final int getStickerResourceId(String fileName) {
        int sticker_res_id = -1;
        // Only names of 4 to 6 characters that start with "000" count as stickers; anything else
        // returns -1, meaning a file. Example: "0005" gives the glasses drawable, and "000ab"
        // fails to parse and falls back to index 0.
        if (fileName.length() > 3 && fileName.length() <= 6 && fileName.indexOf("000") == 0) {
            int sticker_index = DEFAULT_ZERO;
            try {
                sticker_index = Integer.parseInt(fileName);
            } catch (NumberFormatException ignored) {
            }
            sticker_res_id = stickerResourceIds[sticker_index];
        }
        return sticker_res_id;
    }

    // Works in three phases. It reads the image size from bounds only, fits that size into
    // maxWidth by maxHeight, then decodes the real pixels for whichever source applies, flips them
    // and shows them with the name and original size. Each source branch returns once the image is
    // shown; if it throws, control falls through to an error toast.
    public final void updatePreview() {
        boolean isFileFromStorage = false;
        boolean imageRatioCorrect = false;
        int originalImageWidth = 0;
        int originalImageHeight = 0;
        // getDocumentId throws for a URI that is not a document URI, leaving isFileFromStorage
        // false, so such URIs fall back to the sample drawable.
        if (currentWatermarkUri != null) {
            try {
                if (DocumentsContract.getDocumentId(currentWatermarkUri) != null) {
                    isFileFromStorage = true;
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // Failures, such as a null or non-persistable URI, are ignored, and loading proceeds
            // anyway.
            grantUriPermission(getPackageName(), currentWatermarkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(currentWatermarkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int sticker_res_id = getStickerResourceId(currentWatermarkName);
        // Only the dimensions are read here; any failure stops further attempts
        try {
            // Files that are not document URIs, or that report no size, are measured as the
            // default sample drawable instead.
            if (sticker_res_id == -1) {
                if (isFileFromStorage) {
                    InputStream inputStream = getContentResolver().openInputStream(currentWatermarkUri);
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    originalImageWidth = options.outWidth;
                    originalImageHeight = options.outHeight;
                    // A zero or negative size means the stream could not be decoded.
                    // writePermissionGranted then decides between the no-access message and the
                    // load-error message.
                    if (originalImageWidth > 0 && originalImageHeight > 0) {
                        imageRatioCorrect = true;
                    } else if (!writePermissionGranted) {
                        showErrorDialog(getString(R.string.access_not_granted));
                    } else {
                        showErrorDialog(getString(R.string.error_loading_watermark_image));
                    }
                }
                if (!isFileFromStorage || !imageRatioCorrect) {
                    BitmapFactory.decodeResource(getResources(), R.drawable.sample_watermark_800px, options);
                    originalImageWidth = options.outWidth;
                    originalImageHeight = options.outHeight;
                }
            } else {
                BitmapFactory.decodeResource(getResources(), sticker_res_id, options);
                originalImageWidth = options.outWidth;
                originalImageHeight = options.outHeight;
            }
        } catch (Exception e) {
            Log.e("____DEBUG", "Determine original logo size: " + e.toString());
        }

        int originalImageHeightFinal;
        int originalImageWidthFinal;
        // These locals hold the preview bounds. previewHeight ends up as the target preview
        // height.
        int previewWidth = this.maxWidth;
        int previewHeight = this.maxHeight;
        // Fits the size into the bounds. Example with bounds 1080x1170: a 2000x1500 image becomes
        // 1080 wide with height 1170, while an 800x600 image keeps its size and previewHeight
        // drops to 600.
        if (originalImageWidth > previewWidth) {
            originalImageHeightFinal = (previewWidth * previewHeight) / previewWidth;
            originalImageWidthFinal = previewWidth;
        } else {
            originalImageHeightFinal = originalImageHeight;
            originalImageWidthFinal = originalImageWidth;
        }
        // previewHeight is either kept as the cap or lowered to the fitted height; it is the
        // height later passed to decodeSampledBitmap.
        if (originalImageHeightFinal > previewHeight) {
            originalImageWidthFinal = (previewWidth * previewHeight) / previewHeight;
        } else {
            previewHeight = originalImageHeightFinal;
        }

        // Applies only to storage images of at least 8192 pixels. The scale is taken from
        // whichever axis differs more from its target.
        if (isFileFromStorage && options.outHeight * options.outWidth * 2 >= 16384) {
            int scale = 1;
            if (Math.abs(options.outHeight - previewHeight) >= Math.abs(options.outWidth - originalImageWidthFinal)) {
                scale = options.outHeight / previewHeight;
            } else {
                scale = options.outWidth / originalImageWidthFinal;
            }
            // Round the scale down to a power of two
            double fraclog = Math.floor(Math.log((float) scale) / Math.log(2.0d));
            // Example: a height of 3000 against a target of 600 gives scale 5; log2 of 5 is 2.32,
            // which floors to 2, so the sample size is 4.
            options.inSampleSize = (int) Math.pow(2.0d, fraclog);
        }
        BitmapFactory.Options resmp = new BitmapFactory.Options();
        resmp.inJustDecodeBounds = true;

        if (sticker_res_id == -1) {
            // Only storage images with a valid size are decoded from the URI. decodeSampledBitmap
            // reopens the stream and picks its own sample size.
            if (isFileFromStorage && imageRatioCorrect) {
                try {
                    Bitmap resizedBitmap = decodeSampledBitmap(currentWatermarkUri, originalImageWidthFinal, previewHeight);
                    // The horizontal flip is applied before the vertical one, and each creates a
                    // new bitmap.
                    if (flipHorizontal) {
                        resizedBitmap = flipBitmap(resizedBitmap, 2);
                    }
                    if (flipVertical.booleanValue()) {
                        resizedBitmap = flipBitmap(resizedBitmap, 1);
                    }
                    imagePreview.setImageBitmap(resizedBitmap);
                    imagePreview.setAdjustViewBounds(true);
                    // The label shows the original size, not the decoded size.
                    fileNameTextView.setText(currentWatermarkName + " (" + originalImageWidth + "x" + originalImageHeight + ")");
                    return;
                } catch (Exception ignored) {
                }
            } else {
                // Fallback for URIs that are not documents or that gave no size.
                try {
                    Bitmap drawableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_watermark_800px);
                    if (flipHorizontal) {
                        drawableBitmap = flipBitmap(drawableBitmap, 2);
                    }
                    if (flipVertical.booleanValue()) {
                        drawableBitmap = flipBitmap(drawableBitmap, 1);
                    }
                    imagePreview.setImageBitmap(drawableBitmap);
                    fileNameTextView.setText(getString(R.drawable.sample_watermark_800px) + " (" + originalImageWidth + "x" + originalImageHeight + ")");
                    return;
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                Bitmap drawableBitmap2 = BitmapFactory.decodeResource(getResources(), sticker_res_id);
                if (flipHorizontal) {
                    drawableBitmap2 = flipBitmap(drawableBitmap2, 2);
                }
                if (flipVertical.booleanValue()) {
                    drawableBitmap2 = flipBitmap(drawableBitmap2, 1);
                }
                imagePreview.setImageBitmap(drawableBitmap2);
                fileNameTextView.setText(getString(sticker_res_id) + " (" + originalImageWidth + "x" + originalImageHeight + ")");
                return;
            } catch (Exception ignored) {
            }
        }

        // Reached only when the chosen branch threw. The toast is centered, with offsets set to
        // half the default ones.
        Toast toast = Toast.makeText(this, getString(R.string.error_loading_watermark_image), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, (-toast.getYOffset()) / 2);
        toast.show();
    }

    // Reads every field from the app's shared preferences, using defaults for missing keys. The
    // whole read is in one try block, so a failure keeps the values read before it. Called at
    // creation and on every resume.
    public final void loadSettings() {
        try {
            SharedPreferences settings = PreferenceHelper.getPreferences(this);
            watermarkType = settings.getInt("WatermarkType", 1);
            try {
                // A stored URI string that cannot be parsed leaves the URI null.
                watermarkFileUri = Uri.parse(settings.getString("WatermarkFileUri", ""));
            } catch (Exception ignored) {
                watermarkFileUri = null;
            }
            watermarkFileName = settings.getString("WatermarkFileName", "");
            settings.getInt("ApplicationBuild", -1);
            settings.getBoolean("Use32BitsForBitmaps", true);
            settings.getInt("LastGoodImageWidth", 0);
            settings.getInt("LastGoodImageHeight", 0);
            settings.getInt("LastBadImageWidth", 0);
            settings.getInt("LastBadImageHeight", 0);
            watermarkTransparency = settings.getInt("WatermarkTransparency", 50);
            watermarkRotation = settings.getInt("WatermarkRotation", 0);
            watermarkRelativeSize = settings.getInt("WatermarkRelativeSize", 50);
            watermarkAlignment = settings.getInt("WatermarkAlignment", -1);
            watermarkMargin = settings.getFloat("WatermarkMargin", 3.0f);
            watermarkXPos = settings.getFloat("WatermarkXPos", 50.0f);
            watermarkYPos = settings.getFloat("WatermarkYPos", 50.0f);
            flipHorizontal = Boolean.valueOf(settings.getBoolean("ImageWatermarkFlipHorizontal", false));
            flipVertical = Boolean.valueOf(settings.getBoolean("ImageWatermarkFlipVertical", false));
            // Clearing first keeps the list at exactly one entry per slot across repeated loads.
            recentFileUris.clear();
            int i = 0;
            while (true) {
                if (i >= recentFileNames.length) {
                    break;
                }
                // Keys look like "WatermarkImageFileNameRecent[3]"; Locale.US keeps the digits
                // ASCII whatever the device locale.
                recentFileNames[i] = settings.getString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), "");
                try {
                    recentFileUris.add(Uri.parse(settings.getString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "")));
                } catch (Exception e) {
                    recentFileUris.add(null);
                }
                recentSettings[i] = settings.getString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), "");
                i++;
            }
            writePermissionGranted = settings.getBoolean("UserHasGrantedWritePermissionApi23", false);
        } catch (Exception ignored) {
        }
    }

    // Copies the working selection into the persisted fields, then writes the type, selection,
    // flips, placement values and all twenty recent slots through a single editor.
    public final void saveSettings() {
        int i;
        try {
            try {
                watermarkFileName = currentWatermarkName;
                watermarkFileUri = currentWatermarkUri;
            } catch (Exception ignored) {
            }
            android.content.SharedPreferences.Editor ed = PreferenceHelper.getPreferences(OptionsImage.this).edit();
            ed.putInt("WatermarkType", watermarkType);

            try {
                // A null URI throws here and is stored as an empty string instead.
                ed.putString("WatermarkFileUri", watermarkFileUri.toString());
            } catch (Exception e) {
                ed.putString("WatermarkFileUri", "");
            }

            ed.putString("WatermarkFileName", watermarkFileName);
            ed.putBoolean("ImageWatermarkFlipHorizontal", flipHorizontal);
            ed.putBoolean("ImageWatermarkFlipVertical", flipVertical);
            ed.putInt("WatermarkTransparency", watermarkTransparency);
            ed.putInt("WatermarkRotation", watermarkRotation);
            ed.putInt("WatermarkRelativeSize", watermarkRelativeSize);
            ed.putInt("WatermarkAlignment", watermarkAlignment);
            ed.putFloat("WatermarkMargin", watermarkMargin);
            ed.putFloat("WatermarkXPos", watermarkXPos);
            ed.putFloat("WatermarkYPos", watermarkYPos);
            for (i = 0; i < recentFileNames.length; i++) {
                ed.putString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), recentFileNames[i]);
                try {
                    // Slots with no URI, or with no list entry, are stored as empty strings.
                    ed.putString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), recentFileUris.get(i).toString());
                } catch (Exception ignored) {
                    ed.putString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "");
                }
                ed.putString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), recentSettings[i]);
            }
            // commit writes synchronously before onPause returns, unlike apply.
            ed.commit();
        } catch (Exception ignored) {
        }
    }

    // Shows an alert titled with the app name. The OK button has no listener, so it only dismisses
    // the dialog.
    public final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    // Returns null on any failure. The stream is opened twice because the bounds pass consumes the
    // first one; each is closed after its decode.
    public final Bitmap decodeSampledBitmap(Uri imageUri, int reqWidth, int reqHeight) {
        Bitmap src = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            // Both ratios round up, and the larger one becomes inSampleSize. Example: 2000x1500
            // requested at 1080x1170 gives ratios 2 and 2, so the result is 1000x750.
            // BitmapFactory rounds sample sizes down to a power of two.
            int heightRatio = (int) Math.ceil(options.outHeight / (float) reqHeight);
            int widthRatio = (int) Math.ceil(options.outWidth / (float) reqWidth);
            // Images already within the requested size keep the default sample size of 1.
            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            options.inJustDecodeBounds = false;
            imageStream = getContentResolver().openInputStream(imageUri);
            src = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            return src;
        } catch (Exception e) {
            return src;
        }
    }

    // Type 1 flips vertically, type 2 horizontally; other types leave the bitmap unchanged
    public final Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type != 2) {
            return src;
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        // Builds a new filtered bitmap from the full source through the matrix; a negative scale
        // mirrors it along that axis.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    // Returns the provider's display name for a content URI, or else the last segment of the URI
    // path. Example: a path of /pictures/logo.png gives logo.png.
    public final String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        cursor.getColumnIndex("_size");
                        result = cursor.getString(nameIndex);
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
                cursor.close();
            }
        }
        // Also covers a content URI whose provider returned no row or no name.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
