package com.ixnenix.addwatermark;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.FontPickResultCallback;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Locale;

import prefs.PreferenceHelper;

import app.ui.ColorPickerTouchListener;
import app.ui.ColorSelectClickListener;
import app.ui.FontSpinnerAdapter;
import app.ui.OptionsButtonListener;
import app.ui.OptionsClickListener;
import app.ui.OptionsTextWatcher;

import app.ui.FontSpinnerListener;

/**
 * Every field is public, and each listener, watcher and result callback is built with a reference
 * to this activity, so these fields are the state the screen shares with those classes.
 */
public class OptionsText extends AppCompatActivity {
    /**
     * onResume checks these from watermarkType: 1 checks the text button, 2 the image button, and
     * any other value leaves both unchecked.
     */
    public RadioButton textRadioButton;
    public RadioButton imageRadioButton;

    public ImageView previewImage;
    /**
     * Backing bitmap and canvas for the preview strip. Both stay null if creating the bitmap fails
     * in onCreate, and redrawPreview then returns without drawing.
     */
    public Bitmap previewBitmap;
    public Canvas previewCanvas;
    /**
     * These color-picker views are looked up again from each new dialog in showColorDialog, so
     * they refer to the most recently opened dialog and are null until one has been opened.
     */
    public ImageView hueArrow;
    public Button colorCodeButton;
    public TextView newColorBox;
    public TextView color1Box;
    public TextView color2Box;
    public TextView color3Box;
    public TextView color4Box;
    public TextView color5Box;
    public ImageView gradientImage;
    public ImageView spyglass;

    public EditText textEdit;
    public Button placeholderButton;
    public Button recentTextsButton;
    public Button copyrightButton;
    public Button importFontsButton;
    public TextView fontColorCaption;
    public TextView fontColorBox;
    public LinearLayout shadowLayout;
    public CheckBox shadowCheckBox;
    public EditText shadowRadiusEdit;
    public EditText shadowOffsetXEdit;
    public EditText shadowOffsetYEdit;
    public TextView shadowColorCaption;
    public TextView shadowColorBox;
    public ImageButton shadowRadiusPlus;
    public ImageButton shadowRadiusMinus;
    public ImageButton shadowOffsetXPlus;
    public ImageButton shadowOffsetXMinus;
    public ImageButton shadowOffsetYPlus;
    public ImageButton shadowOffsetYMinus;
    public LinearLayout strokeLayout;
    public CheckBox strokeCheckBox;
    public TextView strokeColorCaption;
    public TextView strokeColorBox;
    public EditText strokeWidthEdit;
    public ImageButton strokeWidthPlus;
    public ImageButton strokeWidthMinus;
    public Spinner fontSpinner;

    public LinearLayout backgroundLayout;
    public CheckBox backgroundCheckBox;
    public TextView backgroundColorCaption;
    public TextView backgroundColorBox;
    public EditText backgroundMarginEdit;
    public ImageButton backgroundMarginPlus;
    public ImageButton backgroundMarginMinus;
    public EditText cornerRadiusEdit;
    public ImageButton cornerRadiusPlus;
    public ImageButton cornerRadiusMinus;

    // Settings variables
    public int watermarkType;
    /**
     * Text to draw. It may hold several lines separated by \n, which redrawPreview stacks, and
     * %name% tokens appended from the placeholder menu.
     */
    public String watermarkText;
    /**
     * This class only loads, saves and restores transparency, relativeSize and rotation from a
     * recent text; none of its views shows them.
     */
    public int transparency;
    public int relativeSize;
    public int rotation;
    public int textColor;
    public boolean shadowed;
    /**
     * The shadow radius and offsets, like strokeWidth and backgroundMargin, are percentages of the
     * preview text size, because redrawPreview multiplies each by textSize / 100. saveSettings
     * keeps the radius in 1 to 50 and each offset in -50 to 50.
     */
    public float shadowRadius;
    public float shadowOffsetX;
    public float shadowOffsetY;
    public int shadowColor;
    public int fontIndex;
    public boolean stroked;
    public float strokeWidth;
    public int strokeColor;
    public boolean backgroundEnabled;
    public float backgroundMargin;
    /**
     * Percent of the background box height used as the corner radius in redrawPreview. A value of
     * 50 on a box 60 px tall gives a 30 px radius.
     */
    public float backgroundCornerRadius;
    public int backgroundColor;
    /**
     * alignment, margin, xPos and yPos are likewise only carried through loading, saving and
     * recent-text restore in this class.
     */
    public int alignment;
    public float margin;
    public float xPos;
    public float yPos;
    /**
     * redrawPreview reads 0 as left, 1 as centre and 2 as right, and draws any other value as
     * left. For textVerticalAlignment it picks one of three baseline offsets for 0, 1 or 2 and
     * treats any other value as 1.
     */
    public int textHorizontalAlignment;
    public int textVerticalAlignment;
    /**
     * Twenty recent texts, paired by index with recentTextSettings. A null or empty entry gets no
     * menu item but keeps its index, so every menu item id is a valid array index.
     */
    public final String[] recentTexts = new String[20];
    /**
     * Each entry is one string of up to 23 values separated by ';'. onContextItemSelected reads
     * them in this order: transparency, size, rotation, alignment, margin, x, y, text colour and
     * font, then the shadow, stroke and background fields and the two text alignments.
     */
    public final String[] recentTextSettings = new String[20];

    // Display and color picker state
    public int screenWidth;
    public float density;
    /**
     * Colour the picker dialog opened with, copied from the chosen setting in showColorDialog.
     * currentColor starts equal to it and is the colour the dialog shows and edits.
     */
    public int pickedColor = Color.WHITE;
    public int currentColor = Color.WHITE;
    /**
     * setHsvFromColor fills these through Color.colorToHSV: hue in degrees from 0 to 360,
     * saturation and value from 0 to 1. positionHueArrow, drawGradient and positionSpyglass all
     * read them.
     */
    public float hue;
    public float saturation;
    public float value;
    /**
     * Reused scratch arrays. hsvBuffer receives the colorToHSV output, and gradientHsv builds the
     * fully saturated, full-value colour of the current hue.
     */
    public final float[] hsvBuffer = new float[3];
    public final float[] gradientHsv = new float[3];
    /**
     * Pixel sizes set by showColorDialog: the hue bar is 256 dp wide and the square picker 192 dp.
     * The offsets shift the arrow and the spyglass so that each marker's centre falls 10 dp past
     * the computed point.
     */
    public float hueBarWidth;
    public float pickerSize;
    public float arrowOffset;
    public float spyglassOffset;
    public int arrowSize;
    public int spyglassSize;

    // Fonts
    public static final int DEFAULT_INDEX = 0;
    /**
     * Has 93 slots. Slots 0 to 72 hold the built-in faces added by loadFontList, and 73 onward
     * hold imported fonts, one per loaded entry of userFontUris, so 20 imported fonts fill it,
     * matching the 20 UserFontUris preference keys. A slot index equals the spinner position and
     * the saved fontIndex.
     */
    public final Typeface[] fontTypefaces = new Typeface[93];
    /**
     * onCreate fills only indexes 0 to 9. Slots 10 to 19 stay null, so recent entries past the
     * tenth default to null when no preference is stored.
     */
    public final String[] defaultRecentTexts = new String[20];
    public final String[] defaultRecentSettings = new String[20];
    /**
     * Uris of imported fonts in spinner order. loadSettings rebuilds the list from the stored keys
     * and skips empty ones; loadFontList removes any Uri it cannot open.
     */
    public final ArrayList userFontUris = new ArrayList<>();
    /**
     * Registered in the constructor because an activity-result launcher has to be registered
     * before the activity is started. The result goes to FontPickResultCallback, which is given
     * this activity.
     */
    public final ActivityResultLauncher<Intent> fontPickerLauncher;
    public EditText colorCodeEditText;
    public FontSpinnerAdapter fontAdapter;

    public OptionsText() {
        fontPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FontPickResultCallback(this));
    }

    /**
     * Setup order matters. First the defaults, then loadSettings, then the layout and view
     * lookups, then the font list, then the listeners. The numeric watchers go on last, so the
     * initial setText calls in the update methods do not fire them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display = this.getWindowManager().getDefaultDisplay();
        // The screen width in pixels becomes the width of the preview bitmap.
        screenWidth = display.getWidth();
        display.getHeight();
        density = this.getResources().getDisplayMetrics().density;
        
        // Initialize default text and settings arrays with localized strings
        defaultRecentTexts[0] = getString(R.string.recent_text_default_0);
        defaultRecentTexts[1] = getString(R.string.recent_text_default_1);
        defaultRecentTexts[2] = getString(R.string.recent_text_default_2);
        defaultRecentTexts[3] = getString(R.string.recent_text_default_3);
        defaultRecentTexts[4] = getString(R.string.recent_text_default_4);
        defaultRecentTexts[5] = getString(R.string.recent_text_default_5);
        defaultRecentTexts[6] = getString(R.string.recent_text_default_6);
        defaultRecentTexts[7] = getString(R.string.recent_text_default_7);
        defaultRecentTexts[8] = getString(R.string.recent_text_default_8);
        defaultRecentTexts[9] = getString(R.string.recent_text_default_9);
        
        defaultRecentSettings[0] = getString(R.string.recent_text_settings_default_0);
        defaultRecentSettings[1] = getString(R.string.recent_text_settings_default_1);
        defaultRecentSettings[2] = getString(R.string.recent_text_settings_default_2);
        defaultRecentSettings[3] = getString(R.string.recent_text_settings_default_3);
        defaultRecentSettings[4] = getString(R.string.recent_text_settings_default_4);
        defaultRecentSettings[5] = getString(R.string.recent_text_settings_default_5);
        defaultRecentSettings[6] = getString(R.string.recent_text_settings_default_6);
        defaultRecentSettings[7] = getString(R.string.recent_text_settings_default_7);
        defaultRecentSettings[8] = getString(R.string.recent_text_settings_default_8);
        defaultRecentSettings[9] = getString(R.string.recent_text_settings_default_9);

        // loadSettings uses the default arrays as fallbacks for the recent-text keys, so the
        // arrays have to be filled before this call.
        loadSettings();
        // The settings are loaded before the views exist, and the views are filled from the fields
        // further down.
        this.setContentView(R.layout.tab_text);

        // Find UI components
        textRadioButton = findViewById(R.id.tab_general_rb_text);
        imageRadioButton = findViewById(R.id.tab_general_rb_image);
        previewImage = findViewById(R.id.tab_text_iv_preview);
        textEdit = findViewById(R.id.tab_text_et_text);
        placeholderButton = findViewById(R.id.tab_text_btn_placeholder);
        recentTextsButton = findViewById(R.id.tab_text_btn_recent_texts);
        copyrightButton = findViewById(R.id.tab_text_btn_copyright);
        importFontsButton = findViewById(R.id.tab_text_btn_import_fonts);
        fontColorCaption = findViewById(R.id.tab_text_tv_fontcolor_caption);
        fontColorBox = findViewById(R.id.tab_text_tv_fontcolor_box);
        shadowCheckBox = findViewById(R.id.tab_text_cb_shadow);
        shadowRadiusEdit = findViewById(R.id.tab_text_et_shadowradius);
        shadowOffsetXEdit = findViewById(R.id.tab_text_et_shadowoffsetx);
        shadowOffsetYEdit = findViewById(R.id.tab_text_et_shadowoffsety);
        shadowColorCaption = findViewById(R.id.tab_text_tv_shadowcolor_caption);
        shadowColorBox = findViewById(R.id.tab_text_tv_shadowcolor_box);
        shadowRadiusPlus = findViewById(R.id.tab_text_ib_shadowradius_plus);
        shadowRadiusMinus = findViewById(R.id.tab_text_ib_shadowradius_minus);
        shadowOffsetXPlus = findViewById(R.id.tab_text_ib_shadowoffsetx_plus);
        shadowOffsetXMinus = findViewById(R.id.tab_text_ib_shadowoffsetx_minus);
        shadowOffsetYPlus = findViewById(R.id.tab_text_ib_shadowoffsety_plus);
        shadowOffsetYMinus = findViewById(R.id.tab_text_ib_shadowoffsety_minus);
        shadowLayout = findViewById(R.id.tab_text_layout_shadow);
        strokeLayout = findViewById(R.id.tab_text_layout_stroke);
        strokeCheckBox = findViewById(R.id.tab_text_cb_stroke);
        strokeColorCaption = findViewById(R.id.tab_text_tv_strokecolor_caption);
        strokeColorBox = findViewById(R.id.tab_text_tv_strokecolor_box);
        strokeWidthEdit = findViewById(R.id.tab_text_et_strokewidth);
        strokeWidthPlus = findViewById(R.id.tab_text_ib_strokewidth_plus);
        strokeWidthMinus = findViewById(R.id.tab_text_ib_strokewidth_minus);
        backgroundLayout = findViewById(R.id.tab_text_layout_background);
        backgroundCheckBox = findViewById(R.id.tab_text_cb_background);
        backgroundColorCaption = findViewById(R.id.tab_text_tv_backgroundcolor_caption);
        backgroundColorBox = findViewById(R.id.tab_text_tv_backgroundcolor_box);
        backgroundMarginEdit = findViewById(R.id.tab_text_et_backgroundmargin);
        backgroundMarginPlus = findViewById(R.id.tab_text_ib_backgroundmargin_plus);
        backgroundMarginMinus = findViewById(R.id.tab_text_ib_backgroundmargin_minus);
        cornerRadiusEdit = findViewById(R.id.tab_text_et_backgroundcornerradius);
        cornerRadiusPlus = findViewById(R.id.tab_text_ib_backgroundcornerradius_plus);
        cornerRadiusMinus = findViewById(R.id.tab_text_ib_backgroundcornerradius_minus);
        fontSpinner = findViewById(R.id.tab_text_spn_font);
        
        // The spinner's entries come from this adapter, which loadFontList clears and refills in
        // step with fontTypefaces.
        fontAdapter = new FontSpinnerAdapter(this, this);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontAdapter.setNotifyOnChange(true);
        fontSpinner.setAdapter(fontAdapter);
        // Needs the adapter attached and userFontUris filled by loadSettings. The typefaces and
        // the spinner entries are built together here so their indexes line up.
        // loadFontList can save the settings, which read the text field, so it is filled first.
        textEdit.setText(watermarkText);
        loadFontList();

        // If the saved index points at a slot with no typeface, such as one past the fonts that
        // loaded, the first built-in face is used instead.
        if (fontTypefaces[fontIndex] == null) {
            fontIndex = 0;
        }
        fontSpinner.setSelection(fontIndex);

        // Main navigation buttons actions
        ImageButton back = findViewById(R.id.ib_back);
        // The integer given to OptionsClickListener, OptionsButtonListener and OptionsTextWatcher
        // chooses which action the shared class runs for that view, so each number has to stay
        // paired with its view.
        back.setOnClickListener(new OptionsClickListener(this, 4));
        
        ImageButton accept = findViewById(R.id.ib_accept);
        accept.setOnClickListener(new OptionsClickListener(this, 15));
        
        fontSpinner.setOnItemSelectedListener(new FontSpinnerListener(this));

        // Setup preview canvas
        int previewWidth = screenWidth;
        // The preview strip is the screen width by 72 dp. At a density of 2 that is 144 px tall,
        // and redrawPreview takes that height as the base for the text size.
        int previewHeight = (int) (72.0F * density);
        // If the bitmap cannot be created, the canvas stays null and later redrawPreview calls
        // return without drawing.
        try {
            previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBitmap);
            previewImage.setImageBitmap(previewBitmap);
        } catch (Exception e) {
            ;
        }

        // Input listeners and context menu registration
        textEdit.setText(watermarkText);
        textEdit.addTextChangedListener(new OptionsTextWatcher(this, 6));
        textRadioButton.setOnClickListener(new OptionsClickListener(this, 29));
        imageRadioButton.setOnClickListener(new OptionsButtonListener(this, 0));
        placeholderButton.setOnClickListener(new OptionsButtonListener(this, 1));
        recentTextsButton.setOnClickListener(new OptionsButtonListener(this, 2));
        copyrightButton.setOnClickListener(new OptionsButtonListener(this, 3));
        importFontsButton.setOnClickListener(new OptionsClickListener(this, 0));
        
        registerForContextMenu(placeholderButton);
        registerForContextMenu(recentTextsButton);
        registerForContextMenu(copyrightButton);
        registerForContextMenu(importFontsButton);
        
        // With long clicks turned off, a long press on these buttons does not open their context
        // menus.
        placeholderButton.setLongClickable(false);
        recentTextsButton.setLongClickable(false);
        copyrightButton.setLongClickable(false);
        importFontsButton.setLongClickable(false);

        // Show the current settings
        updateTextColorViews();
        updateStrokeViews();
        updateStrokeColorViews();
        updateShadowViews();
        updateShadowColorViews();
        updateBackgroundViews();
        updateBackgroundColorViews();

        // Numeric field watchers
        strokeWidthEdit.addTextChangedListener(new OptionsTextWatcher(this, 0));
        shadowOffsetXEdit.addTextChangedListener(new OptionsTextWatcher(this, 1));
        shadowOffsetYEdit.addTextChangedListener(new OptionsTextWatcher(this, 2));
        shadowRadiusEdit.addTextChangedListener(new OptionsTextWatcher(this, 3));
        backgroundMarginEdit.addTextChangedListener(new OptionsTextWatcher(this, 4));
        cornerRadiusEdit.addTextChangedListener(new OptionsTextWatcher(this, 5));

        // Setup checkboxes and options button actions
        fontColorBox.setOnClickListener(new OptionsClickListener(this, 1));
        strokeColorBox.setOnClickListener(new OptionsClickListener(this, 2));
        backgroundColorBox.setOnClickListener(new OptionsClickListener(this, 3));
        strokeCheckBox.setOnClickListener(new OptionsClickListener(this, 5));
        shadowCheckBox.setOnClickListener(new OptionsClickListener(this, 6));
        backgroundCheckBox.setOnClickListener(new OptionsClickListener(this, 7));
        strokeWidthPlus.setOnClickListener(new OptionsClickListener(this, 8));
        strokeWidthMinus.setOnClickListener(new OptionsClickListener(this, 9));
        shadowRadiusPlus.setOnClickListener(new OptionsClickListener(this, 10));
        shadowRadiusMinus.setOnClickListener(new OptionsClickListener(this, 11));
        shadowOffsetXPlus.setOnClickListener(new OptionsClickListener(this, 12));
        shadowOffsetXMinus.setOnClickListener(new OptionsClickListener(this, 13));
        shadowOffsetYPlus.setOnClickListener(new OptionsClickListener(this, 14));
        shadowOffsetYMinus.setOnClickListener(new OptionsClickListener(this, 16));
        shadowColorBox.setOnClickListener(new OptionsClickListener(this, 17));
        backgroundMarginPlus.setOnClickListener(new OptionsClickListener(this, 18));
        backgroundMarginMinus.setOnClickListener(new OptionsClickListener(this, 19));
        cornerRadiusPlus.setOnClickListener(new OptionsClickListener(this, 20));
        cornerRadiusMinus.setOnClickListener(new OptionsClickListener(this, 21));
        // setOnClickListener keeps one listener per view, so this call replaces the listener set
        // on backgroundColorBox a few lines above, and action 22 is the one that runs.
        backgroundColorBox.setOnClickListener(new OptionsClickListener(this, 22));
    }

    // Builds the context menus of the placeholder, recent texts and copyright buttons
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menus are filled per button id. Item ids are the indexes onContextItemSelected switches
        // on, and the group id tells it which menu the item came from.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        int viewId = v.getId();
        // Item ids 0 to 42 match the 43 placeholder cases in onContextItemSelected, so a new item
        // also needs a case there.
        if (viewId == R.id.tab_text_btn_placeholder) {
            menu.setHeaderTitle(getString(R.string.tab_text_placeholder_contextmenu_title));
            menu.add(0, 0, 0, getString(R.string.tab_text_placeholder_contextmenu_0));
            menu.add(0, 1, 0, getString(R.string.tab_text_placeholder_contextmenu_1));
            menu.add(0, 2, 0, getString(R.string.tab_text_placeholder_contextmenu_2));
            menu.add(0, 3, 0, getString(R.string.tab_text_placeholder_contextmenu_3));
            menu.add(0, 4, 0, getString(R.string.tab_text_placeholder_contextmenu_4));
            menu.add(0, 5, 0, getString(R.string.tab_text_placeholder_contextmenu_5));
            menu.add(0, 6, 0, getString(R.string.tab_text_placeholder_contextmenu_6));
            menu.add(0, 7, 0, getString(R.string.tab_text_placeholder_contextmenu_7));
            menu.add(0, 8, 0, getString(R.string.tab_text_placeholder_contextmenu_8));
            menu.add(0, 9, 0, getString(R.string.tab_text_placeholder_contextmenu_9));
            menu.add(0, 10, 0, getString(R.string.tab_text_placeholder_contextmenu_10));
            menu.add(0, 11, 0, getString(R.string.tab_text_placeholder_contextmenu_11));
            menu.add(0, 12, 0, getString(R.string.tab_text_placeholder_contextmenu_12));
            menu.add(0, 13, 0, getString(R.string.tab_text_placeholder_contextmenu_13));
            menu.add(0, 14, 0, getString(R.string.tab_text_placeholder_contextmenu_14));
            menu.add(0, 15, 0, getString(R.string.tab_text_placeholder_contextmenu_15));
            menu.add(0, 16, 0, getString(R.string.tab_text_placeholder_contextmenu_16));
            menu.add(0, 17, 0, getString(R.string.tab_text_placeholder_contextmenu_17));
            menu.add(0, 18, 0, getString(R.string.tab_text_placeholder_contextmenu_18));
            menu.add(0, 19, 0, getString(R.string.tab_text_placeholder_contextmenu_19));
            menu.add(0, 20, 0, getString(R.string.tab_text_placeholder_contextmenu_20));
            menu.add(0, 21, 0, getString(R.string.tab_text_placeholder_contextmenu_21));
            menu.add(0, 22, 0, getString(R.string.tab_text_placeholder_contextmenu_22));
            menu.add(0, 23, 0, getString(R.string.tab_text_placeholder_contextmenu_23));
            menu.add(0, 24, 0, getString(R.string.tab_text_placeholder_contextmenu_24));
            menu.add(0, 25, 0, getString(R.string.tab_text_placeholder_contextmenu_25));
            menu.add(0, 26, 0, getString(R.string.tab_text_placeholder_contextmenu_26));
            menu.add(0, 27, 0, getString(R.string.tab_text_placeholder_contextmenu_27));
            menu.add(0, 28, 0, getString(R.string.tab_text_placeholder_contextmenu_28));
            menu.add(0, 29, 0, getString(R.string.tab_text_placeholder_contextmenu_29));
            menu.add(0, 30, 0, getString(R.string.tab_text_placeholder_contextmenu_30));
            menu.add(0, 31, 0, getString(R.string.tab_text_placeholder_contextmenu_31));
            menu.add(0, 32, 0, getString(R.string.tab_text_placeholder_contextmenu_32));
            menu.add(0, 33, 0, getString(R.string.tab_text_placeholder_contextmenu_33));
            menu.add(0, 34, 0, getString(R.string.tab_text_placeholder_contextmenu_34));
            menu.add(0, 35, 0, getString(R.string.tab_text_placeholder_contextmenu_35));
            menu.add(0, 36, 0, getString(R.string.tab_text_placeholder_contextmenu_36));
            menu.add(0, 37, 0, getString(R.string.tab_text_placeholder_contextmenu_37));
            menu.add(0, 38, 0, getString(R.string.tab_text_placeholder_contextmenu_38));
            menu.add(0, 39, 0, getString(R.string.tab_text_placeholder_contextmenu_39));
            menu.add(0, 40, 0, getString(R.string.tab_text_placeholder_contextmenu_40));
            menu.add(0, 41, 0, getString(R.string.tab_text_placeholder_contextmenu_41));
            menu.add(0, 42, 0, getString(R.string.tab_text_placeholder_contextmenu_42));
        } else if (viewId == R.id.tab_text_btn_recent_texts) {
            menu.setHeaderTitle(getString(R.string.tab_text_recent_texts_contextmenu_title));
            // Only non-empty recent texts get an item, each with its array index as item id. With
            // entries 0 and 2 filled and entry 1 empty, the items have ids 0 and 2.
            for (int count = 0; count < recentTexts.length; count++) {
                try {
                    String recentText = recentTexts[count];
                    if (!TextUtils.isEmpty(recentText)) {
                        menu.add(1, count, 0, recentText);
                    }
                } catch (Exception e) {
                    ;
                }
            }
        } else if (viewId == R.id.tab_text_btn_copyright) {
            menu.setHeaderTitle(getString(R.string.tab_text_copyright_contextmenu_title));
            menu.add(2, 0, 0, getString(R.string.tab_text_copyright_contextmenu_0));
            menu.add(2, 1, 0, getString(R.string.tab_text_copyright_contextmenu_1));
            menu.add(2, 2, 0, getString(R.string.tab_text_copyright_contextmenu_2));
            menu.add(2, 3, 0, getString(R.string.tab_text_copyright_contextmenu_3));
            menu.add(2, 4, 0, getString(R.string.tab_text_copyright_contextmenu_4));
            menu.add(2, 5, 0, getString(R.string.tab_text_copyright_contextmenu_5));
            menu.add(2, 6, 0, getString(R.string.tab_text_copyright_contextmenu_6));
            menu.add(2, 7, 0, getString(R.string.tab_text_copyright_contextmenu_7));
            menu.add(2, 8, 0, getString(R.string.tab_text_copyright_contextmenu_8));
            menu.add(2, 9, 0, getString(R.string.tab_text_copyright_contextmenu_9));
        }
    }

    // Save settings when pausing
    @Override
    public final void onPause() {
        // Settings are written each time the screen leaves the foreground, including when another
        // activity is started over this one.
        super.onPause();
        saveSettings();
    }

    @Override
    public final void onResume() {
        // Reloads the setting fields from preferences, which also rebuilds userFontUris. Of the
        // views, only the two radio buttons are refreshed here, from watermarkType.
        super.onResume();
        loadSettings();
        textRadioButton.setChecked(watermarkType == 1);
        imageRadioButton.setChecked(watermarkType == 2);
    }

    // Safely process and save all options parameters to the Android preferences storage
    public final void saveSettings() {
        // Reads the text box and the six numeric fields back into the fields and clamps them. It
        // then writes every setting, the recent texts and the imported font Uris to preferences.
        try {
            String editText = textEdit.getText().toString();
            editText.replaceAll("\n", " ");
            watermarkText = editText;
            
            // Float.valueOf throws on text that is not a number, such as an empty field. The catch
            // then skips the remaining parses, so fields parsed before the failing one keep their
            // new values and fields after it keep their old ones.
            strokeWidth = Float.valueOf(strokeWidthEdit.getText().toString());
            // Clamped to 1 to 50, so a typed 75 is saved as 50 and a 0 as 1.
            if (strokeWidth < 1.0F) strokeWidth = 1.0F;
            if (strokeWidth > 50.0F) strokeWidth = 50.0F;
            
            shadowRadius = Float.valueOf(shadowRadiusEdit.getText().toString());
            if (shadowRadius < 1.0F) shadowRadius = 1.0F;
            if (shadowRadius > 50.0F) shadowRadius = 50.0F;
            
            shadowOffsetX = Float.valueOf(shadowOffsetXEdit.getText().toString());
            if (shadowOffsetX < -50.0F) shadowOffsetX = -50.0F;
            if (shadowOffsetX > 50.0F) shadowOffsetX = 50.0F;
            
            shadowOffsetY = Float.valueOf(shadowOffsetYEdit.getText().toString());
            if (shadowOffsetY < -50.0F) shadowOffsetY = -50.0F;
            if (shadowOffsetY > 50.0F) shadowOffsetY = 50.0F;
            
            // Unlike stroke width and shadow radius, the background margin and corner radius may
            // be 0; both are clamped to 0 to 50.
            backgroundMargin = Float.valueOf(backgroundMarginEdit.getText().toString());
            if (backgroundMargin < 0.0F) backgroundMargin = 0.0F;
            if (backgroundMargin > 50.0F) backgroundMargin = 50.0F;
            
            backgroundCornerRadius = Float.valueOf(cornerRadiusEdit.getText().toString());
            if (backgroundCornerRadius < 0.0F) backgroundCornerRadius = 0.0F;
            if (backgroundCornerRadius > 50.0F) backgroundCornerRadius = 50.0F;
        } catch (Exception e) {
            ;
        }
        
        // Writing runs in its own try, so the preferences are still saved when the parsing above
        // has failed.
        try {
            SharedPreferences.Editor editor = PreferenceHelper.getPreferences(this).edit();
            editor.putInt("WatermarkType", watermarkType);
            editor.putString("WatermarkText", watermarkText);
            editor.putInt("WatermarkColor", textColor);
            editor.putBoolean("WatermarkShadowed", shadowed);
            editor.putFloat("WatermarkShadowRadius", shadowRadius);
            editor.putFloat("WatermarkShadowOffsetX", shadowOffsetX);
            editor.putFloat("WatermarkShadowOffsetY", shadowOffsetY);
            editor.putInt("WatermarkShadowColor", shadowColor);
            editor.putInt("WatermarkFont", fontIndex);
            editor.putBoolean("WatermarkStroked", stroked);
            editor.putFloat("WatermarkStrokeWidth", strokeWidth);
            editor.putInt("WatermarkStrokeColor", strokeColor);
            editor.putInt("WatermarkTransparency", transparency);
            editor.putInt("WatermarkRotation", rotation);
            editor.putInt("WatermarkRelativeSize", relativeSize);
            editor.putInt("WatermarkAlignment", alignment);
            editor.putFloat("WatermarkMargin", margin);
            editor.putFloat("WatermarkXPos", xPos);
            editor.putFloat("WatermarkYPos", yPos);
            editor.putBoolean("WatermarkBackgroundEnabled", backgroundEnabled);
            editor.putInt("WatermarkBackgroundColor", backgroundColor);
            editor.putFloat("WatermarkBackgroundMargin", backgroundMargin);
            editor.putFloat("WatermarkBackgroundCornerRadius", backgroundCornerRadius);
            editor.putInt("WatermarkTextHorizontalAlignment", textHorizontalAlignment);
            editor.putInt("WatermarkTextVerticalAlignment", textVerticalAlignment);
            
            // Locale.US keeps the index in each key as ASCII digits whatever the device locale is,
            // so the keys match the ones loadSettings builds.
            for (int i = 0; i < recentTexts.length; i++) {
                Locale locale = Locale.US;
                editor.putString(String.format(locale, "WatermarkTextRecent[%d]", i), recentTexts[i]);
                editor.putString(String.format(locale, "WatermarkTextSettingsRecent[%d]", i), recentTextSettings[i]);
            }
            
            // Always writes all 20 font slots. For a slot past the end of the list, get throws and
            // the slot is stored as an empty string, which loadSettings skips, so fonts removed
            // from the list also lose their stored key.
            for (int i = 0; i < 20; i++) {
                String uriStr = "";
                try {
                    if (userFontUris.get(i) != null) {
                        uriStr = userFontUris.get(i).toString();
                    }
                } catch (Exception e) {
                    ;
                }
                editor.putString(String.format(Locale.US, "UserFontUris[%d]", i), uriStr);
            }
            // commit writes the changes synchronously before it returns.
            editor.commit();
        } catch (Exception e) {
            ;
        }
    }

    // Show the interactive color picker dialog box
    public final void showColorDialog(int which) {
        // Builds a new dialog on each call and rebinds the shared picker views to it. which
        // selects the colour to edit: 1 text, 2 stroke, 3 shadow, 4 background, and anything else
        // the text colour.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_color);
        dialog.setTitle(R.string.dialog_color_title);
        dialog.setCancelable(true);
        
        ImageView hueView = dialog.findViewById(R.id.dialog_color_iv_hue);
        gradientImage = dialog.findViewById(R.id.dialog_color_iv_gradient);
        colorCodeButton = dialog.findViewById(R.id.dialog_color_btn_colorcode);
        newColorBox = dialog.findViewById(R.id.dialog_color_tv_new_box);
        hueArrow = dialog.findViewById(R.id.dialog_color_iv_arrow);
        spyglass = dialog.findViewById(R.id.dialog_color_iv_spyglass);
        color1Box = dialog.findViewById(R.id.dialog_color_tv_color_1);
        color2Box = dialog.findViewById(R.id.dialog_color_tv_color_2);
        color3Box = dialog.findViewById(R.id.dialog_color_tv_color_3);
        color4Box = dialog.findViewById(R.id.dialog_color_tv_color_4);
        color5Box = dialog.findViewById(R.id.dialog_color_tv_color_5);
        
        arrowSize = 11;
        spyglassSize = 15;
        // This local density is the pixel size of the addwatermark_onedp dimension, and inside
        // this method it hides the field of the same name.
        float density = this.getResources().getDimension(R.dimen.addwatermark_onedp);
        hueBarWidth = 256.0F * density;
        pickerSize = 192.0F * density;
        float tenDp = 10.0F * density;
        // The 11 px arrow's left edge is placed 5.5 px before the 10 dp mark so that its middle
        // sits on it. At 2 px per dp the offset is 20 - 5.5 = 14.5 px, truncated later when added
        // into an int margin.
        arrowOffset = tenDp - arrowSize / 2.0F;
        spyglassOffset = tenDp - spyglassSize / 2.0F;
        
        switch (which) {
            case 1:
                pickedColor = textColor;
                break;
            case 2:
                pickedColor = strokeColor;
                break;
            case 3:
                pickedColor = shadowColor;
                break;
            case 4:
                pickedColor = backgroundColor;
                break;
            default:
                pickedColor = textColor;
                break;
        }
        
        // hue, saturation and value must be set from the colour before the arrow, gradient and
        // spyglass are placed, because those three methods read them.
        currentColor = pickedColor;
        setHsvFromColor(currentColor);
        positionHueArrow();
        drawGradient();
        positionSpyglass();
        updateSwatchMarkers();
        
        // Adding 0x01000000 to an opaque colour wraps its 0xFF alpha byte round to 0 and leaves
        // six hex digits: white 0xFFFFFFFF becomes 0x00FFFFFF and prints as #FFFFFF.
        colorCodeButton.setText(String.format("#%06X", currentColor + 0x01000000));
        colorCodeButton.setOnClickListener(new OptionsClickListener(this, 23));
        // Touch listener mode 0 goes on the hue bar and mode 1 on the gradient square.
        hueView.setOnTouchListener(new ColorPickerTouchListener(this, 0));
        gradientImage.setOnTouchListener(new ColorPickerTouchListener(this, 1));
        
        // The five swatches get actions 24 to 28, in the same order as the boxes that
        // updateSwatchMarkers marks.
        color1Box.setOnClickListener(new OptionsClickListener(this, 24));
        color2Box.setOnClickListener(new OptionsClickListener(this, 25));
        color3Box.setOnClickListener(new OptionsClickListener(this, 26));
        color4Box.setOnClickListener(new OptionsClickListener(this, 27));
        color5Box.setOnClickListener(new OptionsClickListener(this, 28));
        
        ImageButton accept = dialog.findViewById(R.id.ib_accept);
        // The accept listener is given which and the dialog itself, so the choice of setting goes
        // with it.
        accept.setOnClickListener(new ColorSelectClickListener(this, which, dialog));
        dialog.show();
    }

    // Refresh marker plus signs showing color selection colors
    public final void updateSwatchMarkers() {
        // Shows the edited colour and its hex code, and puts a '+' on the swatch whose preset
        // equals currentColor exactly.
        try {
            newColorBox.setBackgroundColor(currentColor);
            colorCodeButton.setText(String.format("#%06X", currentColor + 0x01000000));
            int color = currentColor;
            // Exact comparisons: box 5 for black, 4 for 0xFF404040, 3 for 0xFF808080, 2 for
            // 0xFFC0C0C0 and 1 for white. Any other colour marks no box, even a near match such as
            // 0xFF808081.
            if (color != Color.BLACK) {
                if (color != 0xFF404040) {
                    if (color != 0xFF808080) {
                        if (color != 0xFFC0C0C0) {
                            if (color != Color.WHITE) {
                                color1Box.setText("");
                                color2Box.setText("");
                                color3Box.setText("");
                                color4Box.setText("");
                                color5Box.setText("");
                            } else {
                                color1Box.setText("+");
                                color2Box.setText("");
                                color3Box.setText("");
                                color4Box.setText("");
                                color5Box.setText("");
                            }
                        } else {
                            color1Box.setText("");
                            color2Box.setText("+");
                            color3Box.setText("");
                            color4Box.setText("");
                            color5Box.setText("");
                        }
                    } else {
                        color1Box.setText("");
                        color2Box.setText("");
                        color3Box.setText("+");
                        color4Box.setText("");
                        color5Box.setText("");
                    }
                } else {
                    color1Box.setText("");
                    color2Box.setText("");
                    color3Box.setText("");
                    color4Box.setText("+");
                    color5Box.setText("");
                }
            } else {
                color1Box.setText("");
                color2Box.setText("");
                color3Box.setText("");
                color4Box.setText("");
                color5Box.setText("+");
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Sets the three HSV fields through the reused hsvBuffer; pure red 0xFFFF0000 gives hue 0,
     * saturation 1 and value 1.
     */
    public final void setHsvFromColor(int color) {
        Color.colorToHSV(color, hsvBuffer);
        hue = hsvBuffer[0];
        saturation = hsvBuffer[1];
        value = hsvBuffer[2];
    }

    /**
     * Draws the saturation/value square for the current hue. Horizontally it runs from white
     * to the full hue, and vertically from white down to black. MULTIPLY combines the
     * two, so the top left is white, the top right is the pure hue and the bottom row is black.
     * This matches the x = saturation, y = 1 - value mapping in positionSpyglass.
     */
    public final void drawGradient() {
        try {
            Paint paint = new Paint();
            // The bitmap size is pickerSize truncated to an int, while the gradients and the
            // rectangle use the float size.
            int size = (int) pickerSize;
            Bitmap gradientBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(gradientBitmap);
            
            // Full saturation and value with the current hue give the colour of the top right
            // corner; for hue 120 that is pure green.
            gradientHsv[2] = 1.0F;
            gradientHsv[1] = 1.0F;
            gradientHsv[0] = hue;
            int hueColor = Color.HSVToColor(gradientHsv);
            
            LinearGradient horizontalGradient = new LinearGradient(0.0F, 0.0F, pickerSize, 0.0F, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            LinearGradient verticalGradient = new LinearGradient(0.0F, 0.0F, 0.0F, pickerSize, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            
            // MULTIPLY takes the per-channel product of the two gradients. Along the top row white
            // times the horizontal mix leaves that mix, and on the bottom row black times anything
            // is black.
            paint.setShader(new ComposeShader(verticalGradient, horizontalGradient, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0.0F, 0.0F, pickerSize, pickerSize, paint);
            gradientImage.setImageBitmap(gradientBitmap);
        } catch (Exception e) {
            ;
        }
    }

    // Get file name from a selected Uri reference
    public final String getFileName(Uri uri) {
        // Returns a display name for uri: the provider's _display_name column for content Uris,
        // and otherwise the last segment of the path, so /sdcard/fonts/sans.ttf gives sans.ttf.
        String fileName = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // _display_name is the column name behind OpenableColumns.DISPLAY_NAME.
                    int idx = cursor.getColumnIndex("_display_name");
                    fileName = cursor.getString(idx);
                }
            } finally {
                // The cursor is closed in finally, even when reading the row throws.
                if (cursor != null) cursor.close();
            }
        }
        // Falls back to the path both for schemes other than content and when the provider
        // returned no row or a null name.
        if (fileName == null) {
            fileName = uri.getPath();
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return fileName;
    }

    /**
     * Moves the arrow above the hue bar to the position of the current hue.
     */
    public final void positionHueArrow() {
        try {
            // This reduces to hue * hueBarWidth / 360, so on a 512 px bar hue 90 gives 128 px.
            float arrowX = hueBarWidth - (360.0F - hue) * hueBarWidth / 360.0F;
            // Hue 360 is the same colour as hue 0, so the right end of the bar is mapped to the
            // left end.
            if (arrowX == hueBarWidth) arrowX = 0.0F;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hueArrow.getLayoutParams();
            // leftMargin is an int, so the position is truncated to whole pixels, and topMargin is
            // reset to 0 each time.
            params.leftMargin = (int) (arrowX + arrowOffset);
            params.topMargin = 0;
            hueArrow.setLayoutParams(params);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Puts the spyglass on the gradient square at x from saturation and y from 1 - value, matching
     * the layout drawGradient paints.
     */
    public final void positionSpyglass() {
        try {
            // With a 384 px square, saturation 0.5 and value 0.25 give x = 192 and y = 288 before
            // the offset is added.
            float spyglassX = saturation * pickerSize;
            float spyglassY = (1.0F - value) * pickerSize;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spyglass.getLayoutParams();
            params.leftMargin = (int) (spyglassX + spyglassOffset);
            params.topMargin = (int) (spyglassY + spyglassOffset);
            spyglass.setLayoutParams(params);
        } catch (Exception e) {
            ;
        }
    }

    // Process context menu clicks for placeholders, recent texts and copyright notices
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        if (groupId != 0) {
            if (groupId != 1) {
                if (groupId == 2) {
                    String text = textEdit.getText().toString();
                    switch (item.getItemId()) {
                        case 0: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_0)).toString(); break;
                        case 1: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_1)).toString(); break;
                        case 2: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_2)).toString(); break;
                        case 3: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_3)).toString(); break;
                        case 4: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_4)).toString(); break;
                        case 5: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_5)).toString(); break;
                        case 6: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_6)).toString(); break;
                        case 7: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_7)).toString(); break;
                        case 8: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_8)).toString(); break;
                        case 9: text = new StringBuilder(text).append(this.getString(R.string.tab_text_copyright_contextmenu_9)).toString(); break;
                    }
                    textEdit.setText(text);
                    redrawPreview();
                }
            } else {
                // The item id is the array index set in onCreateContextMenu, so recentTexts and
                // recentTextSettings are read at the same index.
                textEdit.setText(recentTexts[item.getItemId()]);
                String recentSetting = recentTextSettings[item.getItemId()];
                if (recentSetting != null && recentSetting.length() > 0) {
                    // Each field is parsed only if the string has that many parts, so a short
                    // settings string updates only its leading fields. A parse error stops at that
                    // field and keeps the values already read.
                    String[] parts = recentSetting.split(";");
                    try {
                        if (parts.length > 0) transparency = Integer.parseInt(parts[0]);
                        if (parts.length > 1) relativeSize = Integer.parseInt(parts[1]);
                        if (parts.length > 2) rotation = Integer.parseInt(parts[2]);
                        if (parts.length > 3) alignment = Integer.parseInt(parts[3]);
                        // Decimal commas become dots before parsing, so a stored '3,5' reads as
                        // 3.5.
                        if (parts.length > 4) margin = Float.parseFloat(parts[4].replace(',', '.'));
                        if (parts.length > 5) xPos = Float.parseFloat(parts[5].replace(',', '.'));
                        if (parts.length > 6) yPos = Float.parseFloat(parts[6].replace(',', '.'));
                        if (parts.length > 7) textColor = Integer.parseInt(parts[7]);
                        if (parts.length > 8) fontIndex = Integer.parseInt(parts[8]);
                        // A restored font index whose slot holds no typeface falls back to 0.
                        if (fontTypefaces[fontIndex] == null) fontIndex = 0;
                        if (parts.length > 9) shadowed = Boolean.parseBoolean(parts[9]);
                        if (parts.length > 10) shadowRadius = Float.parseFloat(parts[10].replace(',', '.'));
                        if (parts.length > 11) shadowOffsetX = Float.parseFloat(parts[11].replace(',', '.'));
                        if (parts.length > 12) shadowOffsetY = Float.parseFloat(parts[12].replace(',', '.'));
                        if (parts.length > 13) shadowColor = Integer.parseInt(parts[13]);
                        if (parts.length > 14) stroked = Boolean.parseBoolean(parts[14]);
                        if (parts.length > 15) strokeWidth = Float.parseFloat(parts[15].replace(',', '.'));
                        if (parts.length > 16) strokeColor = Integer.parseInt(parts[16]);
                        if (parts.length > 17) backgroundEnabled = Boolean.parseBoolean(parts[17]);
                        if (parts.length > 18) backgroundMargin = Float.parseFloat(parts[18].replace(',', '.'));
                        if (parts.length > 19) backgroundCornerRadius = Float.parseFloat(parts[19].replace(',', '.'));
                        if (parts.length > 20) backgroundColor = Integer.parseInt(parts[20]);
                        if (parts.length > 21) textHorizontalAlignment = Integer.parseInt(parts[21]);
                        if (parts.length > 22) textVerticalAlignment = Integer.parseInt(parts[22]);
                    } catch (Exception e) {
                        ;
                    }
                }
                // Checked again here because the settings string may be missing, or parsing may
                // have stopped before the check above.
                if (fontTypefaces[fontIndex] == null) fontIndex = 0;
                // After a restore, the spinner, the preview and each option view are refreshed
                // from the fields. The update methods set the numeric fields' text, and their
                // watchers see that change.
                fontSpinner.setSelection(fontIndex);
                redrawPreview();
                updateTextColorViews();
                updateStrokeViews();
                updateStrokeColorViews();
                updateShadowViews();
                updateShadowColorViews();
                updateBackgroundViews();
                updateBackgroundColorViews();
            }
        } else {
            // A space goes between the existing text and the token unless the text is empty or
            // already ends with one. 'Photo' plus item 8 gives 'Photo %year%', and empty text
            // gives just '%year%'.
            String text = textEdit.getText().toString();
            if (!text.endsWith(" ") && text.length() > 0) {
                text = text.concat(" ");
            }
            switch (item.getItemId()) {
                // Each item id maps to one %name% token, and these case numbers have to stay in
                // step with the menu item ids 0 to 42 added in onCreateContextMenu.
                case 0: watermarkText = text + "%date%"; break;
                case 1: watermarkText = text + "%date-usa%"; break;
                case 2: watermarkText = text + "%date-bri%"; break;
                case 3: watermarkText = text + "%date-iso%"; break;
                case 4: watermarkText = text + "%date-ensfx%"; break;
                case 5: watermarkText = text + "%day-dd%"; break;
                case 6: watermarkText = text + "%month-mm%"; break;
                case 7: watermarkText = text + "%month-long%"; break;
                case 8: watermarkText = text + "%year%"; break;
                case 9: watermarkText = text + "%time%"; break;
                case 10: watermarkText = text + "%time-12%"; break;
                case 11: watermarkText = text + "%time-hm-24%"; break;
                case 12: watermarkText = text + "%time-hm-12%"; break;
                case 13: watermarkText = text + "%filename%"; break;
                case 14: watermarkText = text + "%filepath%"; break;
                case 15: watermarkText = text + "%filename-x%"; break;
                case 16: watermarkText = text + "%filepath-x%"; break;
                case 17: watermarkText = text + "%dirpath%"; break;
                case 18: watermarkText = text + "%dirname%"; break;
                case 19: watermarkText = text + "%width%"; break;
                case 20: watermarkText = text + "%height%"; break;
                case 21: watermarkText = text + "%lat%"; break;
                case 22: watermarkText = text + "%lat-dms%"; break;
                case 23: watermarkText = text + "%lon%"; break;
                case 24: watermarkText = text + "%lon-dms%"; break;
                case 25: watermarkText = text + "%alt%"; break;
                case 26: watermarkText = text + "%camera%"; break;
                case 27: watermarkText = text + "%cam-model%"; break;
                case 28: watermarkText = text + "%fnumber%"; break;
                case 29: watermarkText = text + "%exptime%"; break;
                case 30: watermarkText = text + "%iso%"; break;
                case 31: watermarkText = text + "%foclen%"; break;
                case 32: watermarkText = text + "%shutter%"; break;
                case 33: watermarkText = text + "%aperture%"; break;
                case 34: watermarkText = text + "%distance%"; break;
                case 35: watermarkText = text + "%flash%"; break;
                case 36: watermarkText = text + "%lens-model%"; break;
                case 37: watermarkText = text + "%artist%"; break;
                case 38: watermarkText = text + "%software%"; break;
                case 39: watermarkText = text + "%copyright%"; break;
                case 40: watermarkText = text + "%exif-ver%"; break;
                case 41: watermarkText = text + "%cam-dir%"; break;
                case 42: watermarkText = text + "%cam-dirs%"; break;
            }
            // watermarkText already holds the new text, so redrawPreview can draw it straight
            // away; setText also passes it to the text watcher.
            textEdit.setText(watermarkText);
            redrawPreview();
        }
        return true;
    }

    // Load font lists
    public final void loadFontList() {
        // Clears the earlier typefaces, so imported fonts that fail to load this time leave empty
        // slots, which the fontIndex checks treat as missing.
        for (int i = 0; i < fontTypefaces.length - 1; i++) {
            fontTypefaces[i] = null;
        }
        
        // The adapter is emptied and refilled in the same order as the array below: name 00 pairs
        // with slot 0, name 72 with slot 72, and imported fonts follow from 73, so spinner
        // positions and typeface indexes stay equal.
        fontAdapter.clear();
        fontAdapter.add(getString(R.string.font_name_00));
        fontAdapter.add(getString(R.string.font_name_01));
        fontAdapter.add(getString(R.string.font_name_02));
        fontAdapter.add(getString(R.string.font_name_03));
        fontAdapter.add(getString(R.string.font_name_04));
        fontAdapter.add(getString(R.string.font_name_05));
        fontAdapter.add(getString(R.string.font_name_06));
        fontAdapter.add(getString(R.string.font_name_07));
        fontAdapter.add(getString(R.string.font_name_08));
        fontAdapter.add(getString(R.string.font_name_09));
        fontAdapter.add(getString(R.string.font_name_10));
        fontAdapter.add(getString(R.string.font_name_11));
        fontAdapter.add(getString(R.string.font_name_12));
        fontAdapter.add(getString(R.string.font_name_13));
        fontAdapter.add(getString(R.string.font_name_14));
        fontAdapter.add(getString(R.string.font_name_15));
        fontAdapter.add(getString(R.string.font_name_16));
        fontAdapter.add(getString(R.string.font_name_17));
        fontAdapter.add(getString(R.string.font_name_18));
        fontAdapter.add(getString(R.string.font_name_19));
        fontAdapter.add(getString(R.string.font_name_20));
        fontAdapter.add(getString(R.string.font_name_21));
        fontAdapter.add(getString(R.string.font_name_22));
        fontAdapter.add(getString(R.string.font_name_23));
        fontAdapter.add(getString(R.string.font_name_24));
        fontAdapter.add(getString(R.string.font_name_25));
        fontAdapter.add(getString(R.string.font_name_26));
        fontAdapter.add(getString(R.string.font_name_27));
        fontAdapter.add(getString(R.string.font_name_28));
        fontAdapter.add(getString(R.string.font_name_29));
        fontAdapter.add(getString(R.string.font_name_30));
        fontAdapter.add(getString(R.string.font_name_31));
        fontAdapter.add(getString(R.string.font_name_32));
        fontAdapter.add(getString(R.string.font_name_33));
        fontAdapter.add(getString(R.string.font_name_34));
        fontAdapter.add(getString(R.string.font_name_35));
        fontAdapter.add(getString(R.string.font_name_36));
        fontAdapter.add(getString(R.string.font_name_37));
        fontAdapter.add(getString(R.string.font_name_38));
        fontAdapter.add(getString(R.string.font_name_39));
        fontAdapter.add(getString(R.string.font_name_40));
        fontAdapter.add(getString(R.string.font_name_41));
        fontAdapter.add(getString(R.string.font_name_42));
        fontAdapter.add(getString(R.string.font_name_43));
        fontAdapter.add(getString(R.string.font_name_44));
        fontAdapter.add(getString(R.string.font_name_45));
        fontAdapter.add(getString(R.string.font_name_46));
        fontAdapter.add(getString(R.string.font_name_47));
        fontAdapter.add(getString(R.string.font_name_48));
        fontAdapter.add(getString(R.string.font_name_49));
        fontAdapter.add(getString(R.string.font_name_50));
        fontAdapter.add(getString(R.string.font_name_51));
        fontAdapter.add(getString(R.string.font_name_52));
        fontAdapter.add(getString(R.string.font_name_53));
        fontAdapter.add(getString(R.string.font_name_54));
        fontAdapter.add(getString(R.string.font_name_55));
        fontAdapter.add(getString(R.string.font_name_56));
        fontAdapter.add(getString(R.string.font_name_57));
        fontAdapter.add(getString(R.string.font_name_58));
        fontAdapter.add(getString(R.string.font_name_59));
        fontAdapter.add(getString(R.string.font_name_60));
        fontAdapter.add(getString(R.string.font_name_61));
        fontAdapter.add(getString(R.string.font_name_62));
        fontAdapter.add(getString(R.string.font_name_63));
        fontAdapter.add(getString(R.string.font_name_64));
        fontAdapter.add(getString(R.string.font_name_65));
        fontAdapter.add(getString(R.string.font_name_66));
        fontAdapter.add(getString(R.string.font_name_67));
        fontAdapter.add(getString(R.string.font_name_68));
        fontAdapter.add(getString(R.string.font_name_69));
        fontAdapter.add(getString(R.string.font_name_70));
        fontAdapter.add(getString(R.string.font_name_71));
        fontAdapter.add(getString(R.string.font_name_72));

        // Slots 0 to 3 hold the platform faces, and 4 to 72 are loaded from the app's assets
        // folder.
        fontTypefaces[0] = Typeface.DEFAULT;
        fontTypefaces[1] = Typeface.DEFAULT_BOLD;
        fontTypefaces[2] = Typeface.MONOSPACE;
        fontTypefaces[3] = Typeface.SERIF;
        fontTypefaces[4] = Typeface.createFromAsset(getAssets(), "fonts/alegreya.otf");
        fontTypefaces[5] = Typeface.createFromAsset(getAssets(), "fonts/alexbrush.otf");
        fontTypefaces[6] = Typeface.createFromAsset(getAssets(), "fonts/amadeus.ttf");
        fontTypefaces[7] = Typeface.createFromAsset(getAssets(), "fonts/amaranth.otf");
        fontTypefaces[8] = Typeface.createFromAsset(getAssets(), "fonts/arimo.ttf");
        fontTypefaces[9] = Typeface.createFromAsset(getAssets(), "fonts/artbrush.ttf");
        fontTypefaces[10] = Typeface.createFromAsset(getAssets(), "fonts/arvoregular.ttf");
        fontTypefaces[11] = Typeface.createFromAsset(getAssets(), "fonts/avdiraj.otf");
        fontTypefaces[12] = Typeface.createFromAsset(getAssets(), "fonts/bergamostd.otf");
        fontTypefaces[13] = Typeface.createFromAsset(getAssets(), "fonts/blackjack.ttf");
        fontTypefaces[14] = Typeface.createFromAsset(getAssets(), "fonts/broken15.ttf");
        fontTypefaces[15] = Typeface.createFromAsset(getAssets(), "fonts/cambo.otf");
        fontTypefaces[16] = Typeface.createFromAsset(getAssets(), "fonts/carousel.ttf");
        fontTypefaces[17] = Typeface.createFromAsset(getAssets(), "fonts/cartogothic.otf");
        fontTypefaces[18] = Typeface.createFromAsset(getAssets(), "fonts/chunkfive.otf");
        fontTypefaces[19] = Typeface.createFromAsset(getAssets(), "fonts/chunky.ttf");
        fontTypefaces[20] = Typeface.createFromAsset(getAssets(), "fonts/creditvalley.ttf");
        fontTypefaces[21] = Typeface.createFromAsset(getAssets(), "fonts/cuprum.otf");
        fontTypefaces[22] = Typeface.createFromAsset(getAssets(), "fonts/days.otf");
        fontTypefaces[23] = Typeface.createFromAsset(getAssets(), "fonts/dejavuserif.ttf");
        fontTypefaces[24] = Typeface.createFromAsset(getAssets(), "fonts/distantgalaxy.ttf");
        fontTypefaces[25] = Typeface.createFromAsset(getAssets(), "fonts/eastmarket.ttf");
        fontTypefaces[26] = Typeface.createFromAsset(getAssets(), "fonts/edmunds.otf");
        fontTypefaces[27] = Typeface.createFromAsset(getAssets(), "fonts/england.ttf");
        fontTypefaces[28] = Typeface.createFromAsset(getAssets(), "fonts/erikaormig.ttf");
        fontTypefaces[29] = Typeface.createFromAsset(getAssets(), "fonts/flavorsregular.ttf");
        fontTypefaces[30] = Typeface.createFromAsset(getAssets(), "fonts/greenfuz.otf");
        fontTypefaces[31] = Typeface.createFromAsset(getAssets(), "fonts/harabara.ttf");
        fontTypefaces[32] = Typeface.createFromAsset(getAssets(), "fonts/hartingplain.ttf");
        fontTypefaces[33] = Typeface.createFromAsset(getAssets(), "fonts/journal.ttf");
        fontTypefaces[34] = Typeface.createFromAsset(getAssets(), "fonts/judson.otf");
        fontTypefaces[35] = Typeface.createFromAsset(getAssets(), "fonts/justoldfashion.ttf");
        fontTypefaces[36] = Typeface.createFromAsset(getAssets(), "fonts/kingthings.ttf");
        fontTypefaces[37] = Typeface.createFromAsset(getAssets(), "fonts/komtxtti.ttf");
        fontTypefaces[38] = Typeface.createFromAsset(getAssets(), "fonts/kulminoituva.ttf");
        fontTypefaces[39] = Typeface.createFromAsset(getAssets(), "fonts/leaguegothic.ttf");
        fontTypefaces[40] = Typeface.createFromAsset(getAssets(), "fonts/learningcurve.otf");
        fontTypefaces[41] = Typeface.createFromAsset(getAssets(), "fonts/lmmonolt.otf");
        fontTypefaces[42] = Typeface.createFromAsset(getAssets(), "fonts/luxiserif.ttf");
        fontTypefaces[43] = Typeface.createFromAsset(getAssets(), "fonts/magenta.ttf");
        fontTypefaces[44] = Typeface.createFromAsset(getAssets(), "fonts/metrophobic.otf");
        fontTypefaces[45] = Typeface.createFromAsset(getAssets(), "fonts/oldstamper.ttf");
        fontTypefaces[46] = Typeface.createFromAsset(getAssets(), "fonts/orbitron.otf");
        fontTypefaces[47] = Typeface.createFromAsset(getAssets(), "fonts/otfpoc.otf");
        fontTypefaces[48] = Typeface.createFromAsset(getAssets(), "fonts/paulmaul.ttf");
        fontTypefaces[49] = Typeface.createFromAsset(getAssets(), "fonts/piedraregular.otf");
        fontTypefaces[50] = Typeface.createFromAsset(getAssets(), "fonts/plainblack.ttf");
        fontTypefaces[51] = Typeface.createFromAsset(getAssets(), "fonts/playtime.ttf");
        fontTypefaces[52] = Typeface.createFromAsset(getAssets(), "fonts/pusab.otf");
        fontTypefaces[53] = Typeface.createFromAsset(getAssets(), "fonts/qlassiktb.otf");
        fontTypefaces[54] = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        fontTypefaces[55] = Typeface.createFromAsset(getAssets(), "fonts/redressed.ttf");
        fontTypefaces[56] = Typeface.createFromAsset(getAssets(), "fonts/resagokr.otf");
        fontTypefaces[57] = Typeface.createFromAsset(getAssets(), "fonts/riesling.ttf");
        fontTypefaces[58] = Typeface.createFromAsset(getAssets(), "fonts/serifbeta.otf");
        fontTypefaces[59] = Typeface.createFromAsset(getAssets(), "fonts/sfarchery.ttf");
        fontTypefaces[60] = Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf");
        fontTypefaces[61] = Typeface.createFromAsset(getAssets(), "fonts/spicyrice.otf");
        fontTypefaces[62] = Typeface.createFromAsset(getAssets(), "fonts/telegramaraw.otf");
        fontTypefaces[63] = Typeface.createFromAsset(getAssets(), "fonts/titanone.ttf");
        fontTypefaces[64] = Typeface.createFromAsset(getAssets(), "fonts/trocchi.otf");
        fontTypefaces[65] = Typeface.createFromAsset(getAssets(), "fonts/truecrimes.ttf");
        fontTypefaces[66] = Typeface.createFromAsset(getAssets(), "fonts/ukijkuyb.ttf");
        fontTypefaces[67] = Typeface.createFromAsset(getAssets(), "fonts/ukijqolyazma.ttf");
        fontTypefaces[68] = Typeface.createFromAsset(getAssets(), "fonts/vanilla.ttf");
        fontTypefaces[69] = Typeface.createFromAsset(getAssets(), "fonts/vollkorn.ttf");
        fontTypefaces[70] = Typeface.createFromAsset(getAssets(), "fonts/vtypewriter.ttf");
        fontTypefaces[71] = Typeface.createFromAsset(getAssets(), "fonts/wcmanonegrabta.otf");
        fontTypefaces[72] = Typeface.createFromAsset(getAssets(), "fonts/yiggivoo.otf");

        // Load user-imported fonts from their stored Uris
        ParcelFileDescriptor pfd = null;
        // userFontCount counts only the fonts that loaded, so imported faces fill slots 73, 74 and
        // on without gaps even when a Uri fails.
        int userFontCount = 0;
        for (int index = 0; index < userFontUris.size(); index++) {
            try {
                if (userFontUris.get(index) != null) {
                    // If opening the Uri or building the typeface throws, the catch marks that
                    // entry null so it is removed below.
                    pfd = getContentResolver().openFileDescriptor((Uri) userFontUris.get(index), "r");
                    Typeface.Builder builder = new Typeface.Builder(pfd.getFileDescriptor());
                    Typeface face = builder.build();
                    
                    // The slot and the spinner entry are added together, so the typeface index
                    // stays equal to the spinner position.
                    fontTypefaces[73 + userFontCount] = face;
                    String fileName = getFileName((Uri) userFontUris.get(index));
                    // Imported fonts are labelled by their order and file name, so the first one
                    // shows as '[1] sans.ttf'.
                    fontAdapter.add("[" + (userFontCount + 1) + "] " + fileName);
                    userFontCount++;
                }
            } catch (Exception e) {
                userFontUris.set(index, null);
            } finally {
                try {
                    if (pfd != null) pfd.close();
                } catch (Exception e) {
                    ;
                }
            }
        }
        
        try {
            int cutCount = 0;
            // Walks from the end, so removing an entry does not shift indexes still to be visited,
            // and fixes fontIndex for each removal. With imports at 73, 74 and 75 and the one at
            // 74 removed, a selected 75 becomes 74 and a selected 74 falls back to 0.
            for (int i = userFontUris.size() - 1; i >= 0; i--) {
                if (userFontUris.get(i) == null) {
                    userFontUris.remove(i);
                    if (fontIndex == 73 + i) fontIndex = 0;
                    if (fontIndex > 73 + i) fontIndex--;
                    cutCount++;
                }
            }
            // Saves only when something was removed, so the stored Uris drop the ones that could
            // not be opened.
            if (cutCount > 0) {
                saveSettings();
            }
        } catch (Exception e) {
            ;
        }
    }

    // Safely load all stored options parameter preferences
    public final void loadSettings() {
        // Fills each setting field from preferences, with a default for any absent key, then
        // rebuilds userFontUris. It does not touch any view.
        SharedPreferences prefs;
        try {
            prefs = PreferenceHelper.getPreferences(this);
            // watermarkType defaults to 1, which onResume shows as the text radio button.
            watermarkType = prefs.getInt("WatermarkType", 1);
            watermarkText = prefs.getString("WatermarkText", "Sample text");
            transparency = prefs.getInt("WatermarkTransparency", 50);
            rotation = prefs.getInt("WatermarkRotation", 0);
            relativeSize = prefs.getInt("WatermarkRelativeSize", 50);
            textColor = prefs.getInt("WatermarkColor", Color.WHITE);
            fontIndex = prefs.getInt("WatermarkFont", 0);
            strokeColor = prefs.getInt("WatermarkStrokeColor", Color.GRAY);
            stroked = prefs.getBoolean("WatermarkStroked", true);
            strokeWidth = prefs.getFloat("WatermarkStrokeWidth", 3.0F);
            alignment = prefs.getInt("WatermarkAlignment", -1);
            margin = prefs.getFloat("WatermarkMargin", 3.0F);
            xPos = prefs.getFloat("WatermarkXPos", 50.0F);
            yPos = prefs.getFloat("WatermarkYPos", 50.0F);
            shadowed = prefs.getBoolean("WatermarkShadowed", true);
            shadowRadius = prefs.getFloat("WatermarkShadowRadius", 5.0F);
            shadowOffsetX = prefs.getFloat("WatermarkShadowOffsetX", 3.0F);
            shadowOffsetY = prefs.getFloat("WatermarkShadowOffsetY", 3.0F);
            shadowColor = prefs.getInt("WatermarkShadowColor", Color.BLACK);
            backgroundEnabled = prefs.getBoolean("WatermarkBackgroundEnabled", false);
            backgroundMargin = prefs.getFloat("WatermarkBackgroundMargin", 20.0F);
            backgroundCornerRadius = prefs.getFloat("WatermarkBackgroundCornerRadius", 20.0F);
            backgroundColor = prefs.getInt("WatermarkBackgroundColor", Color.WHITE);
            textHorizontalAlignment = prefs.getInt("WatermarkTextHorizontalAlignment", 0);
            textVerticalAlignment = prefs.getInt("WatermarkTextVerticalAlignment", 1);
            
            // Each recent-text key carries its index, and a missing key takes the default array
            // entry, which is null for indexes 10 to 19.
            for (int i = 0; i < recentTexts.length; i++) {
                recentTexts[i] = prefs.getString(String.format(Locale.US, "WatermarkTextRecent[%d]", i), defaultRecentTexts[i]);
                recentTextSettings[i] = prefs.getString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", i), defaultRecentSettings[i]);
            }
        } catch (Exception e) {
            // If reading fails, the method returns before the font Uris are loaded and leaves
            // userFontUris as it was.
            return;
        }
        
        try {
            // Rebuilt from up to 20 keys. Empty strings are skipped, so the list holds only stored
            // Uris, packed in key order.
            userFontUris.clear();
            for (int i = 0; i < 20; i++) {
                try {
                    String uriStr = prefs.getString(String.format(Locale.US, "UserFontUris[%d]", i), "");
                    if (!TextUtils.isEmpty(uriStr)) {
                        userFontUris.add(Uri.parse(uriStr));
                    }
                } catch (Exception e) {
                    ;
                }
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * The background options show only while the background is on. The fields show whole numbers,
     * so a margin of 20.7 displays as "20". setText also fires any watcher already attached to these fields.
     */
    public final void updateBackgroundViews() {
        backgroundCheckBox.setChecked(backgroundEnabled);
        if (backgroundEnabled) {
            backgroundCheckBox.setText(getString(R.string.on));
            backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            backgroundCheckBox.setText(getString(R.string.off));
            backgroundLayout.setVisibility(View.GONE);
        }
        backgroundMarginEdit.setText("" + (int) backgroundMargin);
        cornerRadiusEdit.setText("" + (int) backgroundCornerRadius);
    }

    public final void updateBackgroundColorViews() {
        backgroundColorBox.setBackgroundColor(backgroundColor);
        // The + 0x01000000 turns an opaque colour into six hex digits, so 0xFF102030 shows as
        // #102030.
        backgroundColorCaption.setText(String.format("#%06X", backgroundColor + 0x01000000));
    }

    /**
     * Same swatch-and-caption pattern as the background colour, applied to the text colour.
     */
    public final void updateTextColorViews() {
        fontColorBox.setBackgroundColor(textColor);
        fontColorCaption.setText(String.format("#%06X", textColor + 0x01000000));
    }

    /**
     * Shows the shadow section only while shadowed is set, and labels the checkbox with the on or
     * off string.
     */
    public final void updateShadowViews() {
        // The three shadow values are shown truncated to whole numbers.
        shadowCheckBox.setChecked(shadowed);
        if (shadowed) {
            shadowCheckBox.setText(getString(R.string.on));
            shadowLayout.setVisibility(View.VISIBLE);
        } else {
            shadowCheckBox.setText(getString(R.string.off));
            shadowLayout.setVisibility(View.GONE);
        }
        shadowRadiusEdit.setText("" + (int) shadowRadius);
        shadowOffsetXEdit.setText("" + (int) shadowOffsetX);
        shadowOffsetYEdit.setText("" + (int) shadowOffsetY);
    }

    public final void updateShadowColorViews() {
        shadowColorBox.setBackgroundColor(shadowColor);
        shadowColorCaption.setText(String.format("#%06X", shadowColor + 0x01000000));
    }

    /**
     * Shows the stroke section only while stroked is set, with the same on and off labels as the
     * other sections.
     */
    public final void updateStrokeViews() {
        // The width is shown truncated to a whole number.
        strokeCheckBox.setChecked(stroked);
        if (stroked) {
            strokeCheckBox.setText(getString(R.string.on));
            strokeLayout.setVisibility(View.VISIBLE);
        } else {
            strokeCheckBox.setText(getString(R.string.off));
            strokeLayout.setVisibility(View.GONE);
        }
        strokeWidthEdit.setText("" + (int) strokeWidth);
    }

    public final void updateStrokeColorViews() {
        strokeColorBox.setBackgroundColor(strokeColor);
        strokeColorCaption.setText(String.format("#%06X", strokeColor + 0x01000000));
    }

    // Redraw the preview image with the current text settings
    public final void redrawPreview() {
        // Paints the current text into previewBitmap. It fits the text to the strip and centres
        // the block of lines, then draws the background, the stroke pass and the fill pass, and
        // invalidates the image view.
        Canvas canvas = previewCanvas;
        if (canvas == null) return;
        
        try {
            // CLEAR mode sets every pixel to transparent, so none of the previous preview remains
            // under the new text.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            ;
        }
        
        try {
            // The clip bounds of a fresh canvas on a bitmap cover the whole bitmap, so width and
            // height are the preview size in pixels.
            Rect bounds = new Rect();
            previewCanvas.getClipBounds(bounds);
            int height = bounds.height();
            int width = bounds.width();
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            
            String text = watermarkText;
            // A null slot leaves the paint's default typeface in place.
            Typeface typeface = fontTypefaces[fontIndex];
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            // Measuring at the full height is only to find the widest line; the size is replaced
            // below.
            paint.setTextSize(height);
            
            Rect textBounds = new Rect();
            String[] lines = text.split("\n");
            int maxIndex = 0;
            float widest = 0.0F;
            
            // Finds the widest line by its ink bounds; because of >=, a later line wins a tie.
            for (int i = 0; i <= lines.length - 1; i++) {
                String line = lines[i];
                paint.getTextBounds(line, 0, line.length(), textBounds);
                if (textBounds.width() >= widest) {
                    maxIndex = i;
                    widest = textBounds.width();
                }
            }
            
            // Each line gets an equal share of 90% of the height, so a 144 px strip with two lines
            // gives 64.8 px.
            float textSize = height * 0.9F / lines.length;
            
            if (backgroundEnabled && backgroundMargin > 0.0F && backgroundMargin <= 50.0F) {
                // With a background, the size shrinks by backgroundMargin / lines percent: margin
                // 20 on two lines scales by 0.9, turning 64.8 into 58.32.
                textSize = textSize * (100.0F - backgroundMargin / lines.length) / 100.0F;
            }
            
            paint.setTextSize(textSize);
            String maxLine = lines[maxIndex];
            paint.getTextBounds(maxLine, 0, maxLine.length(), textBounds);
            
            // If the widest line is wider than 90% of the strip, the size is scaled by limit over
            // width. At size 58.32, a 1200 px line in a 1080 px strip (limit 972) gives 58.32 *
            // 972 / 1200, about 47.24.
            if (textBounds.width() > width * 0.9F) {
                textSize = width * 0.9F / (textBounds.width() / textSize);
                paint.setTextSize(textSize);
                String widestLine = lines[maxIndex];
                paint.getTextBounds(widestLine, 0, widestLine.length(), textBounds);
            }
            
            float widestLineWidth = textBounds.width();
            float totalHeight = lines.length * textSize;
            
            // The block is centred: its box spans the widest line's width and lines * textSize in
            // height. Integer division in width / 2 drops half a pixel on odd sizes.
            float boxLeft = (float) (width / 2) - widestLineWidth / 2.0F;
            float boxTop = (float) (height / 2) - totalHeight / 2.0F;
            float boxRight = (float) (width / 2) + widestLineWidth / 2.0F;
            float boxBottom = (float) (height / 2) + totalHeight / 2.0F;
            
            Rect testBounds = new Rect();
            float bgWidth = 0.0F;
            float bgHeight = 0.0F;
            
            if (backgroundEnabled) {
                // The background adds backgroundMargin percent of the text size on each side, so
                // margin 20 at size 50 adds 10 px left, right, top and bottom.
                bgWidth = textSize * 2.0F * backgroundMargin / 100.0F + widestLineWidth;
                bgHeight = textSize * 2.0F * backgroundMargin / 100.0F + totalHeight;
                
                boxLeft = (float) (width / 2) - bgWidth / 2.0F;
                boxTop = (float) (height / 2) - bgHeight / 2.0F;
                boxRight = (float) (width / 2) + bgWidth / 2.0F;
                boxBottom = (float) (height / 2) + bgHeight / 2.0F;
            }
            
            String widestLine = lines[maxIndex];
            paint.getTextBounds(widestLine, 0, widestLine.length(), testBounds);
            float textX;
            // textX is the anchor for every line. Left alignment starts at the box's left edge
            // minus the widest line's left bearing, so its ink begins at the edge. Right alignment
            // anchors at the right edge plus that bearing, and centre at the middle.
            switch (textHorizontalAlignment) {
                default:
                case 0:
                    paint.setTextAlign(Paint.Align.LEFT);
                    textX = (float) (width / 2) - widestLineWidth / 2.0F - (float) testBounds.left;
                    break;
                case 1:
                    paint.setTextAlign(Paint.Align.CENTER);
                    textX = (float) (width / 2);
                    break;
                case 2:
                    paint.setTextAlign(Paint.Align.RIGHT);
                    textX = (float) (width / 2) + widestLineWidth / 2.0F + (float) testBounds.left;
                    break;
            }
            
            // The two reference strings give one bottom that includes descenders ('A1lg') and one
            // that sits on the baseline ('01AB'), and offY is their average.
            paint.getTextBounds("A1lg", 0, 4, testBounds);
            float descenderBottom = testBounds.bottom;
            paint.getTextBounds("01AB", 0, 4, testBounds);
            float baselineBottom = testBounds.bottom;
            float offY = (descenderBottom + baselineBottom) / 2.0F;
            paint.getFontMetrics();
            
            float textY;
            // textY is the baseline of the last line: the block's bottom edge raised by a bottom
            // measure. Case 0 raises it by the descender depth, case 2 by the baseline-only
            // bottom, and case 1 by the average of both.
            switch (textVerticalAlignment) {
                case 0:
                    textY = (float) (height / 2) + totalHeight / 2.0F - descenderBottom;
                    break;
                default:
                case 1:
                    textY = (float) (height / 2) + totalHeight / 2.0F - offY;
                    break;
                case 2:
                    textY = (float) (height / 2) + totalHeight / 2.0F - baselineBottom;
                    break;
            }
            
            if (backgroundEnabled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(backgroundColor);
                // The corner radius is a percent of the background's height, so 20 on a 70 px box
                // gives 14 px.
                float corner = bgHeight * backgroundCornerRadius / 100.0F;
                previewCanvas.drawRoundRect(boxLeft, boxTop, boxRight, boxBottom, corner, corner, paint);
            }
            
            if (shadowed) {
                // The shadow radius and offsets scale with the text size, so radius 5 at size 40
                // is 2 px. The layer stays on the paint for the next pass drawn.
                paint.setShadowLayer(shadowRadius * textSize / 100.0F, shadowOffsetX * textSize / 100.0F, shadowOffsetY * textSize / 100.0F, shadowColor);
            }
            
            int currentLine;
            int lineHeight;
            // The outline is drawn first so the fill covers its inner half. Lines are drawn from
            // last to first, each textSize higher, and lineHeight is truncated to an int at each
            // step, so at size 47.24 the lines sit 0, 47 and 94 px above textY.
            if (stroked) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth * textSize / 100.0F);
                paint.setColor(strokeColor);
                currentLine = lines.length;
                lineHeight = 0;
                
                while (currentLine >= 1) {
                    canvas = previewCanvas;
                    String curLine = lines[currentLine - 1];
                    canvas.drawText(curLine, textX, textY - lineHeight, paint);
                    currentLine--;
                    lineHeight = (int) (lineHeight + textSize);
                }
            } else {
                lineHeight = 0;
            }
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            // When stroked, the outline has already cast the shadow, so the shadow is cleared for
            // the fill and lineHeight restarts at 0. Without a stroke, the fill carries the shadow
            // itself.
            if (stroked) {
                lineHeight = 0;
                paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            }
            
            currentLine = lines.length;
            while (currentLine >= 1) {
                canvas = previewCanvas;
                String curLine = lines[currentLine - 1];
                canvas.drawText(curLine, textX, textY - lineHeight, paint);
                currentLine--;
                lineHeight = (int) (lineHeight + textSize);
            }
            
            // The bitmap was changed in place, so the image view is invalidated to show the new
            // pixels.
            previewImage.invalidate();
        } catch (Exception e) {
            ;
        }
    }
}
