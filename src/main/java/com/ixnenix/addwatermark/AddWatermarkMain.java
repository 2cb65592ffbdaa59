/*
 * Runs the main screen of a watermarking app. It loads a source picture and a text or image
 * watermark, scales both into an on-screen preview, and draws the watermark centred on an anchor
 * point, either at one of nine preset alignments or at a free position the user drags, pinches and
 * rotates. onCreate fills default lists, restores settings with loadPreferences, reads
 * shared-image intents, and then either starts WatermarkTask or runs loadSourceImage,
 * loadWatermarkImage and redrawPreview. These three must run in that order, because each needs the
 * preview size or bitmaps set by the one before. EXIF values live in static fields that
 * expandTokens and showImageDetails read. Many small static accessors expose instance fields to
 * the listener classes, and savePreferences writes the whole state back on pause.
 */
package com.ixnenix.addwatermark;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import app.ui.AutoDismissRunnable;
import app.ui.CameraResultListener;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.DismissCallbackListener;
import app.ui.OptionsLongClickListener;
import app.ui.WatermarkTask;
import app.ui.ViewImageClickListener;
import app.ui.MainSeekBarListener;
import app.ui.AddWatermarkResultListener;
import app.ui.MainClickListener;
import app.ui.MainDialogListener;
import app.ui.OptionClickListener;
import app.ui.ToolbarClickListener;
import app.ui.ChoiceClickListener;
import prefs.PreferenceHelper;
import app.exif.WatermarkUtils;

/**
 * The activity is also the touch listener of the preview image (set in onCreate), so onTouch
 * receives every drag and pinch on the preview and turns it into watermark position, size and
 * rotation.
 */
public class AddWatermarkMain extends AppCompatActivity implements View.OnTouchListener {

    // EXIF data of the current source image
    public static String exif_dateTime;
    /**
     * The EXIF strings are static, so one set of values is shared by every instance and static
     * helper. expandTokens turns null or empty values into "???", and showImageDetails shows them
     * as "-".
     */
    public static String exif_cameraMaker;
    public static String exif_cameraMake;
    public static String exif_cameraModel;
    public static String exif_latitude;
    public static String exif_latitudeRef;
    public static String exif_longitude;
    public static String exif_longitudeRef;
    public static String exif_altitude;
    public static String exif_altitudeRef;
    public static String exif_imageDirection;
    public static String exif_imageDirectionRef;
    public static String exif_fNumber;
    public static String exif_exposureTime;
    public static String exif_iso;
    public static String exif_focalLength;
    public static String exif_shutterSpeed;
    public static String exif_aperture;
    public static String exif_subjectDistance;
    public static String exif_flash;
    public static String exif_lensModel;
    public static String exif_artist;
    public static String exif_software;
    public static String exif_copyright;
    public static String exif_exifVersion;
    /**
     * useExifRotation and sourceRotation are stored by savePreferences. Each shared intent in
     * onCreate resets sourceRotation to 0, and updateControls shows a distinct rotation icon only
     * for 90, 180 and 270.
     */
    public static boolean useExifRotation;
    /**
     * A value of 1 draws text and 2 draws an image bitmap; redrawPreview and loadWatermarkImage
     * branch on it. loadPreferences turns a stored 0 into 1 or 2 from the older WatermarkAsText
     * flag.
     */
    public static int watermarkType;
    /**
     * Rotation of the source picture as chosen by the user; updateControls maps it to the rotation
     * button icon.
     */
    public static int sourceRotation;
    public static int imageOrientation;
    /**
     * Only 0, 90, 180 and 270 are drawn by redrawPreview. For 90 and 270, loadSourceImage swaps
     * previewWidth and previewHeight after scaling the source bitmap.
     */
    public static int displayRotation;

    // App parameters
    public boolean watermarkAsText;
    /**
     * May contain %token% placeholders, which redrawPreview expands through expandTokens. It is
     * split on "\n" into lines, so one string can hold a multiline watermark.
     */
    public String watermarkText;
    public String watermarkQrCode;
    /**
     * Percent from 0 to 100; redrawPreview inverts it into paint alpha, so 0 is fully opaque and
     * 100 fully transparent.
     */
    public int watermarkTransparency;
    /**
     * Degrees, kept between -180 and 180 by onTouch. The rotation seek bar stores it shifted by
     * 180, so its 0..360 range covers the full circle.
     */
    public int watermarkRotation;
    public int watermarkRotationStep;
    /**
     * Percent from 1 to 100. For an image watermark it is the share of the preview's longer side
     * taken by the watermark's longer side; for text it is the share of that side taken by the
     * longest line.
     */
    public int relativeSize;
    public int watermarkColor;
    public String watermarkFileName;
    public Uri watermarkFileUri;
    public String sourceFileName;
    public Uri sourceFileUri;
    public String pendingWatermarkName;
    public Uri pendingWatermarkUri;
    public String targetExtension;
    public boolean replaceOriginal;
    public String nameAddition;
    /**
     * A value of 1 is centre and 2 to 9 run clockwise from top left around the edges, as in
     * updateControls. Zero or a negative value means free placement at watermarkXPercent/YPercent.
     * A drag in onTouch stores the negated absolute value, so 6 becomes -6 and the number keeps
     * its magnitude.
     */
    public int watermarkAlignment;
    /**
     * Percent of the preview width. computeAnchorPosition uses it for the vertical edge distance
     * as well, so top and bottom margins are measured against the width too.
     */
    public float watermarkMargin;
    /**
     * Centre of the watermark in free placement, in percent of preview width (X) and height (Y);
     * 50/50 is the middle.
     */
    public float watermarkXPercent;
    public float watermarkYPercent;
    public boolean watermarkShadowed;
    public float shadowRadius;
    public float shadowOffsetX;
    public float shadowOffsetY;
    public int shadowColor;
    public boolean backgroundEnabled;
    public int backgroundColor;
    public float backgroundMargin;
    public float backgroundCornerRadius;
    public int textHorizontalAlignment;
    public int textVerticalAlignment;
    /**
     * Fixed 50 slots kept parallel to historyFileUris by index. addToHistory shifts both lists
     * down one place, and savePreferences writes all 50 slots.
     */
    public final String[] historyFileNames = new String[50];
    /**
     * loadPreferences refills this list with exactly 50 entries (null where parsing fails).
     * addToHistory relies on that: it removes the last entry and inserts at 0 to keep the size.
     */
    public final ArrayList historyFileUris = new ArrayList<>(50);
    public int targetJpegQuality;
    public int targetAfterSaveOption;
    public boolean targetResized;
    public int targetDownsizeTo;
    public boolean autoDownsizeEnabled;
    public boolean targetExifEnabled;
    public int targetFileFormat;
    public int shareMenuOption;
    public boolean shareMenuConfirmOption;
    public int packageBuild;
    public boolean askOnExit;
    public int fontIndex;
    public boolean watermarkStroked;
    public float strokeWidth;
    public int strokeColor;
    public int applicationStartCount;
    public int applicationSaveCount;
    public int lastGoodImageWidth;
    public int lastGoodImageHeight;
    public int lastBadImageWidth;
    public int lastBadImageHeight;
    public boolean fullscreenPreferred;
    public boolean largeLayout;
    public int packageVersionCode;
    public boolean use32BitsForBitmaps;
    public boolean customTargetFolderEnabled;
    public int targetFolderType;
    public String customTargetFolder;
    public String pictureBrowserLastPath;
    public boolean clearCameraCacheOnExit;
    public Boolean imageWatermarkFlipHorizontal;
    public Boolean imageWatermarkFlipVertical;
    public String imageNumbers;
    public String shareIntentSubject;
    /**
     * 20 slots, of which onCreate fills 13 with built-in watermark drawables; the rest stay 0.
     * getWatermarkResourceId uses the number in a "000n" file name as the index.
     */
    public final int[] sampleWatermarkIds = new int[20];
    /**
     * recentTexts and recentTextSettings pair up by index. Missing preference keys fall back to
     * defaultRecentTexts and defaultRecentTextSettings, which onCreate fills before
     * loadPreferences runs.
     */
    public final String[] recentTexts = new String[20];
    public final String[] recentTextSettings = new String[20];
    public final String[] defaultRecentTexts = new String[20];
    public final String[] defaultRecentTextSettings = new String[20];
    public final String[] recentImageFileNames = new String[20];
    public final ArrayList recentImageUris = new ArrayList<>(20);
    /**
     * Holds strings in the semicolon format built by getImageWatermarkSettings, one per recent
     * image at the same index as recentImageFileNames and recentImageUris.
     */
    public final String[] recentImageSettings = new String[20];

    // Preview state
    public Bitmap previewBitmap;
    /**
     * Drawing surface over previewBitmap. redrawPreview paints the whole preview into it, and
     * previewView shows previewBitmap, so an invalidate is enough to show a redraw.
     */
    public Canvas previewCanvas;
    public Paint paint;
    public int sourceHeight;
    public int sourceWidth;
    /**
     * The source decoded and scaled to the preview size once per loadSourceImage. Each
     * redrawPreview reuses it instead of decoding the file again.
     */
    public Bitmap scaledSourceBitmap;
    public int previewHeight;
    public int previewWidth;
    /**
     * The decoded image watermark after any flips. loadWatermarkImage recycles it and sets it to
     * null when the watermark is not an image.
     */
    public Bitmap watermarkBitmap;
    /**
     * Size of the decoded watermarkBitmap, which may already be reduced by inSampleSize.
     * redrawPreview uses only its aspect ratio when sizing the watermark.
     */
    public int watermarkHeight;
    public int watermarkWidth;
    /**
     * Target size the watermark is fitted into, limited to the preview's landscape width and
     * height. It is used only to choose the decode sample size.
     */
    public int watermarkScaledHeight;
    public int watermarkScaledWidth;
    /**
     * Full pixel size read from the watermark file header before any sampling.
     */
    public int watermarkImageHeight;
    public int watermarkImageWidth;
    public Bitmap scaledWatermarkBitmap;

    // Views
    public ImageView iconView;
    public ImageButton topLeftMenuButton;
    public ImageView previewView;
    public ImageButton rotationButton;
    public ImageButton alignmentButton;
    public ImageButton editButton;
    public ImageButton settingsButton;
    public ImageButton topRightMenuButton;
    public TextView sizeText;
    public TextView transparencyText;
    public TextView rotationText;
    public TextView fileNameText;
    public TextView sourceSizeText;
    public SeekBar sizeSeekBar;
    public SeekBar transparencySeekBar;
    public SeekBar rotationSeekBar;
    public ImageView sizeIcon;
    public ImageView transparencyIcon;
    public ImageView rotationIcon;
    public TextView sizeLabel;
    public TextView transparencyLabel;
    public TextView rotationLabel;
    public TextView marginLabel;
    public ImageButton alignBottomRightButton;
    public ImageButton alignBottomMiddleButton;
    public ImageButton alignBottomLeftButton;
    public ImageButton alignMiddleRightButton;
    public ImageButton alignCenterButton;
    public ImageButton alignMiddleLeftButton;
    public ImageButton alignTopRightButton;
    public ImageButton alignTopMiddleButton;
    public ImageButton alignTopLeftButton;
    public SeekBar marginSeekBar;
    public EditText sizeEditText;
    public EditText rotationEditText;
    public EditText transparencyEditText;
    public EditText marginEditText;
    public ProgressDialog progressDialog;

    public int sdkVersion;
    public int displayHeight;
    public int displayWidth;
    public int maxPreviewHeight;
    public int maxPreviewWidth;
    /**
     * Width and height of the box drawn last time. After a quarter-turn rotation redrawPreview
     * uses them to swap the hit box.
     */
    public float watermarkDrawnHeight;
    public float watermarkDrawnWidth;
    /**
     * Hit box of the watermark in preview pixels, written by redrawPreview. onTouch tests
     * ACTION_DOWN against it to decide whether the finger grabbed the watermark.
     */
    public float watermarkTop;
    public float watermarkBottom;
    public float watermarkLeft;
    public float watermarkRight;
    /**
     * Distance from the watermark centre to the point where it was grabbed. Subtracting it while
     * dragging keeps the same part of the watermark under the finger instead of snapping the
     * centre to it.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * True only while the current gesture started inside the watermark box; onTouch clears the
     * grab offsets when it is false.
     */
    public boolean touchedWatermark;
    /**
     * While true, redrawPreview draws the selection frame. onCreate sets it before the first
     * redraw, so the frame shows from the start.
     */
    public boolean touchInProgress;
    /**
     * Set when the gesture began outside the watermark or moved more than 2 px. On ACTION_UP it
     * switches the alignment to free placement.
     */
    public boolean dragOutside;
    /**
     * Set on the first two-finger event, when the pinch start values are captured. While it stays
     * set after one finger lifts, single-finger events no longer move the watermark.
     */
    public boolean pinching;
    public float touchStartX;
    public float touchStartY;
    /**
     * Shared by loadSourceImage and loadWatermarkImage, so they hold whichever decode ran last.
     */
    public boolean sampleByHeight;
    public double sampleScale;
    public boolean sourceLoaded;
    public boolean watermarkReadable;
    public String statusText;
    public String sourceExtension;
    public String targetDirectory;
    /**
     * True when the app was opened with shared images without the ReopenFromHistory extra;
     * onCreate then either auto-processes or only previews.
     */
    public boolean pendingProcessing;
    public boolean multipleSources;
    public float density;
    /**
     * Set when the source could not be read, so loadSourceImage warns only once before falling
     * back to the sample image.
     */
    public boolean sourceMissing;
    public ArrayAdapter extensionAdapter;
    public Spinner extensionSpinner;
    public String countryCode;
    public boolean fullscreenActive;
    /**
     * Alignment highlighted in the alignment dialog, using the same 1..9 numbering as
     * watermarkAlignment.
     */
    public int selectedAlignment;
    public float selectedMargin;
    public float dialogMargin;
    /**
     * 93 slots: 0..72 hold the built-in faces filled by loadFonts (4 system plus 69 asset fonts),
     * and 73..92 hold up to 20 user fonts.
     */
    public final Typeface[] fonts = new Typeface[93];
    public boolean autoProcessEnabled;
    public final boolean showPixelSize;
    public final boolean showDisplayName;
    public String displayFileName;
    /**
     * onCreate clears it on first start and after an update, so the first loadSourceImage skips
     * the missing-source toast; loadSourceImage sets it back to true afterwards.
     */
    public boolean showMissingWarnings;
    /**
     * Values captured at the start of a pinch. The current distance and angle are compared with
     * them to scale and rotate relative to where the gesture began.
     */
    public float pinchStartDistance;
    public float pinchStartAngle;
    public int pinchStartSize;
    public int pinchStartRotation;
    /**
     * Working copies taken when the number dialogs open; the dialog listeners change these rather
     * than the live settings.
     */
    public int dialogSize;
    public int dialogTransparency;
    public int dialogRotation;
    public boolean[] imageSaved;
    public String[] imageErrors;
    /**
     * Created in onCreate and released in onPause if held.
     */
    public PowerManager.WakeLock wakeLock;
    public boolean storagePermissionGranted;
    public boolean cameraPermissionGranted;
    public String referrerHost;
    /**
     * FileProvider content URI that takePhoto hands to the camera as the output file. It is stored
     * as TempCameraImageUri.
     */
    public Uri tempCameraUri;
    /**
     * sourceUris and sourceNames are parallel lists of shared inputs. For SEND_MULTIPLE their last
     * entry also becomes sourceFileUri/sourceFileName.
     */
    public final ArrayList sourceUris;
    public final ArrayList sourceNames;
    public final ArrayList pendingUris;
    public final ArrayList pendingNames;
    /**
     * At most 20 URIs are restored by loadPreferences. loadFonts removes entries that fail to
     * open, so the list index plus 73 matches the fonts slot.
     */
    public final ArrayList userFontUris;
    /**
     * Registering these in the constructor keeps them ahead of onCreate, which the AndroidX
     * activity result API requires.
     */
    public final ActivityResultLauncher takePictureLauncher;
    public final ActivityResultLauncher pickSourceLauncher;
    public final ActivityResultLauncher pickFontLauncher;
    /**
     * The integer tells the shared MainSeekBarListener which bar it serves: 0 size, 1
     * transparency, 2 rotation, 3 margin.
     */
    public final MainSeekBarListener sizeSeekBarListener;
    public final MainSeekBarListener transparencySeekBarListener;
    public final MainSeekBarListener rotationSeekBarListener;
    public final MainSeekBarListener marginSeekBarListener;

    /**
     * The final fields are set here, so the lists and launchers exist before onCreate. The two
     * StartActivityForResult launchers share AddWatermarkResultListener, told apart by 0 for the
     * source picker and 1 for the font picker.
     */
    public AddWatermarkMain() {
        showPixelSize = true;
        showDisplayName = true;
        showMissingWarnings = true;
        sourceUris = new ArrayList<>();
        sourceNames = new ArrayList<>();
        pendingUris = new ArrayList<>();
        pendingNames = new ArrayList<>();
        userFontUris = new ArrayList<>();
        ActivityResultContracts.TakePicture takePictureContract = new ActivityResultContracts.TakePicture();
        takePictureLauncher = registerForActivityResult(takePictureContract, new CameraResultListener(this));
        ActivityResultContracts.StartActivityForResult pickSourceContract = new ActivityResultContracts.StartActivityForResult();
        pickSourceLauncher = registerForActivityResult(pickSourceContract, new AddWatermarkResultListener(this, 0));
        ActivityResultContracts.StartActivityForResult pickFontContract = new ActivityResultContracts.StartActivityForResult();
        pickFontLauncher = registerForActivityResult(pickFontContract, new AddWatermarkResultListener(this, 1));
        sizeSeekBarListener = new MainSeekBarListener(this, 0);
        transparencySeekBarListener = new MainSeekBarListener(this, 1);
        rotationSeekBarListener = new MainSeekBarListener(this, 2);
        marginSeekBarListener = new MainSeekBarListener(this, 3);
    }

    // Format an EXIF rational coordinate as degrees, minutes and seconds
    public static String formatDms(String value, String ref) {

        // Expects an EXIF rational triple such as "52/1,30/1,1234/100". With ref "N" that gives
        // 52, 30 and 12.34, printed rounded as 52°30'12''N. Any parse error, missing part or null
        // argument leaves the result empty.
        String result = "";
        try {
            String[] coords = value.split(",");
            String[] degreeParts = coords[0].split("/");
            String[] minuteParts = coords[1].split("/");
            String[] secondParts = coords[2].split("/");
            // Both numerator and denominator pass through toUnsigned, which moves negative values
            // into the unsigned 32-bit range before dividing.
            double degrees = toUnsigned(Double.parseDouble(degreeParts[0])) / toUnsigned(Double.parseDouble(degreeParts[1]));
            double minutes = toUnsigned(Double.parseDouble(minuteParts[0])) / toUnsigned(Double.parseDouble(minuteParts[1]));
            // Divides by 10 until the value is below 60, so 305 becomes 30.5; seconds get the same
            // treatment below.
            while (minutes >= 60) {
                minutes = minutes / 10;
            }
            double seconds = toUnsigned(Double.parseDouble(secondParts[0])) / toUnsigned(Double.parseDouble(secondParts[1]));
            while (seconds >= 60) {
                seconds = seconds / 10;
            }

            // Each part is rounded to a whole number; String.format without a locale uses the
            // device's default digits.
            result = String.format("%d", Math.round(degrees)) + "°" + String.format("%d", Math.round(minutes)) + "'" + String.format("%d", Math.round(seconds)) + "''" + ref;
        } catch (Exception ignored) {
        }
        return result;
    }

    // Convert unsigned int
    public static Double toUnsigned(Double x) {
        // Adds 2^32, so -1 becomes 4294967295 and a positive value passes through unchanged.
        if (x < 0) {
            return x + 4294967296D;
        }
        return x;
    }

    public static String getNativeHeapUsage() {
        // Allocated native heap in whole MiB, truncated by integer division; 5 MiB plus a few
        // bytes prints "5".
        return String.format("%d", (int) (Debug.getNativeHeapAllocatedSize() / 1048576));
    }

    // Replace the %token% placeholders of a watermark text
    public static String expandTokens(int width, int height, String text, String originalFileName) {

        // Replaces each known token wherever it occurs, working on result step by step. Null text
        // is returned as is. An exception in the first two date replacements returns the text as
        // far as replaced; a later exception is swallowed and the partly replaced result returned.
        // Date and time tokens read exif_dateTime through formatExifDate, which formats the
        // current time when parsing fails.
        String result = text;

        if (text != null && text != "") {

            try {
                // %date%
                if (text.indexOf("%date%") != -1) {
                    // The first replacement reads text, which still equals result at this point;
                    // later steps must read result so earlier replacements are kept.
                    result = text.replace("%date%", formatExifDate(exif_dateTime, "dd.MM.yyyy"));
                }

                // %date-eur%
                if (result.indexOf("%date-eur%") != -1) {
                    result = result.replace("%date-eur%", formatExifDate(exif_dateTime, "dd.MM.yyyy"));
                }
            } catch (Exception e) {
                return result;
            }

            try {
                int index;
                String dateString;

                // %date-usa%
                index = result.indexOf("%date-usa%");
                if (index != -1) {
                    // Each date token is a different SimpleDateFormat pattern over the same EXIF
                    // timestamp; a 14:05:09 capture gives "2:05:09 PM" for %time-12% in an English
                    // locale.
                    dateString = formatExifDate(exif_dateTime, "M/d/yy");
                    result = result.replace("%date-usa%", dateString);
                }

                // %date-bri%
                index = result.indexOf("%date-bri%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "dd/MM/yyyy");
                    result = result.replace("%date-bri%", dateString);
                }

                // %date-iso%
                index = result.indexOf("%date-iso%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "yyyy-MM-dd");
                    result = result.replace("%date-iso%", dateString);
                }

                // %date-ensfx%
                index = result.indexOf("%date-ensfx%");
                if (index != -1) {
                    // Ordinal English form such as "3rd May" plus the year, built by
                    // formatOrdinalDate.
                    dateString = formatOrdinalDate(exif_dateTime);
                    result = result.replace("%date-ensfx%", dateString);
                }

                // %day-dd%
                index = result.indexOf("%day-dd%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "dd");
                    result = result.replace("%day-dd%", dateString);
                }

                // %month-mm%
                index = result.indexOf("%month-mm%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "MM");
                    result = result.replace("%month-mm%", dateString);
                }

                // %month-long%
                index = result.indexOf("%month-long%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "MMMM");
                    result = result.replace("%month-long%", dateString);
                }

                // %year%
                index = result.indexOf("%year%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "yyyy");
                    result = result.replace("%year%", dateString);
                }

                // %time%
                index = result.indexOf("%time%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "HH:mm:ss");
                    result = result.replace("%time%", dateString);
                }

                // %time-24%
                index = result.indexOf("%time-24%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "HH:mm:ss");
                    result = result.replace("%time-24%", dateString);
                }

                // %time-12%
                index = result.indexOf("%time-12%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "h:mm:ss a");
                    result = result.replace("%time-12%", dateString);
                }

                // %time-hm-24%
                index = result.indexOf("%time-hm-24%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "HH:mm");
                    result = result.replace("%time-hm-24%", dateString);
                }

                // %time-hm-12%
                index = result.indexOf("%time-hm-12%");
                if (index != -1) {
                    dateString = formatExifDate(exif_dateTime, "h:mm a");
                    result = result.replace("%time-hm-12%", dateString);
                }

                // Splits at the last "/": "a/b/photo.jpg" gives shortFileName "photo.jpg" and
                // folderPath "a/b". A name without a slash keeps the whole name and an empty
                // folder.
                String shortFileName = originalFileName;
                int lastSlash = 0;
                if (originalFileName != "" && originalFileName != null) {
                    lastSlash = originalFileName.lastIndexOf("/");
                    shortFileName = originalFileName.substring(lastSlash + 1);
                } else {
                    shortFileName = "";
                }

                String folderPath = lastSlash > 0 ? originalFileName.substring(0, lastSlash) : "";

                // %filename%
                index = result.indexOf("%filename%");
                // Drops the extension from the file name only: "photo.jpg" gives "photo", and a
                // name without a dot stays whole.
                if (index != -1 && shortFileName != "") {
                    int lastIndex = shortFileName.lastIndexOf(".");
                    String fileNameNoExtension = shortFileName.substring(0, lastIndex < 0 ? shortFileName.length() : lastIndex);
                    result = result.replace("%filename%", fileNameNoExtension);
                }

                // %filepath%
                index = result.indexOf("%filepath%");
                if (index != -1 && shortFileName != "") {
                    // Remove extension
                    int lastIndex = originalFileName.lastIndexOf(".");
                    String fileNameNoExtension = originalFileName.substring(0, lastIndex < 0 ? originalFileName.length() : lastIndex);
                    result = result.replace("%filepath%", fileNameNoExtension);
                }

                // %filename-x%
                index = result.indexOf("%filename-x%");
                if (index != -1 && shortFileName != "") {
                    result = result.replace("%filename-x%", shortFileName);
                }

                // %filepath-x%
                index = result.indexOf("%filepath-x%");
                if (index != -1 && shortFileName != "") {
                    result = result.replace("%filepath-x%", originalFileName);
                }

                // %dirpath%
                index = result.indexOf("%dirpath%");
                if (index != -1 && folderPath != "") {
                    result = result.replace("%dirpath%", folderPath);
                }

                // %dirname%
                index = result.indexOf("%dirname%");
                if (index != -1 && folderPath != "") {
                    // Keeps only the last folder segment: folderPath "a/b" gives "b".
                    result = result.replace("%dirname%", folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length()));
                }

                // %width%
                index = result.indexOf("%width%");
                // Width and height are replaced only when positive; otherwise the token stays in
                // the text.
                if (index != -1 && width > 0) {
                    result = result.replace("%width%", "" + width);
                }

                // %height%
                index = result.indexOf("%height%");
                if (index != -1 && height > 0) {
                    result = result.replace("%height%", "" + height);
                }

                String latString;
                // %lat%
                index = result.indexOf("%lat%");
                // Coordinates need both value and reference; without them the token becomes "???".
                // %lat% and %lon% use signed decimal degrees from formatGpsCoordinate, the -dms
                // forms use formatDms.
                if (index != -1) {
                    if (exif_latitude != null && exif_latitudeRef != null) {

                        if (exif_latitude != "" && exif_latitudeRef != "") {
                            latString = formatGpsCoordinate(exif_latitude, exif_latitudeRef);
                            result = result.replace("%lat%", latString);

                        } else {
                            result = result.replace("%lat%", "???");
                        }

                    } else {
                        result = result.replace("%lat%", "???");
                    }
                }

                // %lat-dms%
                index = result.indexOf("%lat-dms%");
                if (index != -1) {
                    if (exif_latitude != null && exif_latitudeRef != null) {

                        if (exif_latitude != "" && exif_latitudeRef != "") {
                            String latStringDms = formatDms(exif_latitude, exif_latitudeRef);
                            result = result.replace("%lat-dms%", latStringDms);

                        } else {
                            result = result.replace("%lat-dms%", "???");
                        }

                    } else {
                        result = result.replace("%lat-dms%", "???");
                    }
                }

                // %lon%
                index = result.indexOf("%lon%");
                if (index != -1) {
                    if (exif_longitude != null && exif_longitudeRef != null) {

                        if (exif_longitude != "" && exif_longitudeRef != "") {
                            String longString = formatGpsCoordinate(exif_longitude, exif_longitudeRef);
                            result = result.replace("%lon%", longString);

                        } else {
                            result = result.replace("%lon%", "???");
                        }

                    } else {
                        result = result.replace("%lon%", "???");
                    }
                }

                // %lon-dms%
                index = result.indexOf("%lon-dms%");
                if (index != -1) {
                    if (exif_longitude != null && exif_longitudeRef != null) {

                        if (exif_longitude != "" && exif_longitudeRef != "") {
                            String longDmsString = formatDms(exif_longitude, exif_longitudeRef);
                            result = result.replace("%lon-dms%", longDmsString);

                        } else {
                            result = result.replace("%lon-dms%", "???");
                        }

                    } else {
                        result = result.replace("%lon-dms%", "???");
                    }
                }

                // %alt%
                index = result.indexOf("%alt%");
                if (index != -1) {
                    if (exif_altitude != null && exif_altitudeRef != null) {

                        if (exif_altitude != "" && exif_altitudeRef != "") {
                            // EXIF altitude reference "0" means above sea level, so no sign; any
                            // other reference prefixes "-", giving "-12" for a value of 12.
                            String altitudeString = (exif_altitudeRef.equals("0") ? "" : "-") + exif_altitude;
                            result = result.replace("%alt%", altitudeString);

                        } else {
                            result = result.replace("%alt%", "???");
                        }

                    } else {
                        result = result.replace("%alt%", "???");
                    }
                }

                // %camera%
                index = result.indexOf("%camera%");
                // Camera and exposure tokens copy the EXIF string unchanged, or "???" when it is
                // missing.
                if (index != -1) {
                    if (exif_cameraMake != null && exif_cameraMake != "") {
                        result = result.replace("%camera%", exif_cameraMake);

                    } else {
                        result = result.replace("%camera%", "???");
                    }
                }

                // %cam-model%
                index = result.indexOf("%cam-model%");
                if (index != -1) {
                    if (exif_cameraModel != null && exif_cameraModel != "") {
                        result = result.replace("%cam-model%", exif_cameraModel);

                    } else {
                        result = result.replace("%cam-model%", "???");
                    }
                }

                // %fnumber%
                index = result.indexOf("%fnumber%");
                if (index != -1) {
                    if (exif_fNumber != null && exif_fNumber != "") {
                        result = result.replace("%fnumber%", exif_fNumber);

                    } else {
                        result = result.replace("%fnumber%", "???");
                    }
                }

                // %exptime%
                index = result.indexOf("%exptime%");
                if (index != -1) {
                    if (exif_exposureTime != null && exif_exposureTime != "") {
                        result = result.replace("%exptime%", exif_exposureTime);

                    } else {
                        result = result.replace("%exptime%", "???");
                    }
                }

                // %iso%
                index = result.indexOf("%iso%");
                if (index != -1) {
                    if (exif_iso != null && exif_iso != "") {
                        result = result.replace("%iso%", exif_iso);

                    } else {
                        result = result.replace("%iso%", "???");
                    }
                }

                // %foclen%
                index = result.indexOf("%foclen%");
                if (index != -1) {
                    if (exif_focalLength != null && exif_focalLength != "") {
                        result = result.replace("%foclen%", exif_focalLength);

                    } else {
                        result = result.replace("%foclen%", "???");
                    }
                }

                // %shutter%
                index = result.indexOf("%shutter%");
                if (index != -1) {
                    if (exif_shutterSpeed != null && exif_shutterSpeed != "") {
                        result = result.replace("%shutter%", exif_shutterSpeed);

                    } else {
                        result = result.replace("%shutter%", "???");
                    }
                }

                // %aperture%
                index = result.indexOf("%aperture%");
                if (index != -1) {
                    if (exif_aperture != null && exif_aperture != "") {
                        result = result.replace("%aperture%", exif_aperture);

                    } else {
                        result = result.replace("%aperture%", "???");
                    }
                }

                // %distance%
                index = result.indexOf("%distance%");
                if (index != -1) {
                    if (exif_subjectDistance == null || exif_subjectDistance == "") {

                        result = result.replace("%distance%", "???");

                    } else {
                        result = result.replace("%distance%", exif_subjectDistance);
                    }
                }

                // %flash%
                index = result.indexOf("%flash%");
                if (index != -1) {
                    if (exif_flash == null || exif_flash == "") {

                        result = result.replace("%flash%", "???");

                    } else {
                        result = result.replace("%flash%", exif_flash);
                    }
                }

                // %lens-model%
                index = result.indexOf("%lens-model%");
                if (index != -1) {
                    if (exif_lensModel == null || exif_lensModel == "") {

                        result = result.replace("%lens-model%", "???");

                    } else {
                        result = result.replace("%lens-model%", exif_lensModel);
                    }
                }

                // %artist%
                index = result.indexOf("%artist%");
                if (index != -1) {
                    if (exif_artist == null || exif_artist == "") {

                        result = result.replace("%artist%", "???");

                    } else {
                        result = result.replace("%artist%", exif_artist);
                    }
                }

                // %software%
                index = result.indexOf("%software%");
                if (index != -1) {
                    if (exif_software == null || exif_software == "") {

                        result = result.replace("%software%", "???");

                    } else {
                        result = result.replace("%software%", exif_software);
                    }
                }

                // %copyright%
                index = result.indexOf("%copyright%");
                if (index != -1) {
                    if (exif_copyright == null || exif_copyright == "") {

                        result = result.replace("%copyright%", "???");

                    } else {
                        result = result.replace("%copyright%", exif_copyright);
                    }
                }

                // %exif-ver%
                index = result.indexOf("%exif-ver%");
                if (index != -1) {
                    if (exif_exifVersion == null || exif_exifVersion == "") {

                        result = result.replace("%exif-ver%", "???");

                    } else {
                        result = result.replace("%exif-ver%", exif_exifVersion);
                    }
                }

                // %cam-dir%
                index = result.indexOf("%cam-dir%");
                if (index != -1) {
                    if (exif_imageDirection != null && exif_imageDirection != "") {
                        result = result.replace("%cam-dir%", exif_imageDirection);

                    } else {
                        result = result.replace("%cam-dir%", "???");
                    }
                }

                // %cam-dirs%
                index = result.indexOf("%cam-dirs%");
                if (index != -1) {
                    if (exif_imageDirectionRef != null && exif_imageDirectionRef != "") {
                        result = result.replace("%cam-dirs%", exif_imageDirectionRef);

                    } else {
                        result = result.replace("%cam-dirs%", "???");
                    }
                }

            } catch (Exception ee) {
            }
        }

        return result;
    }

    /**
     * The static accessors below let listener and task classes read and change this activity's
     * state through a passed-in instance.
     */
    public static void setDisplayFileName(AddWatermarkMain activity, String name) {
        activity.displayFileName = name;
    }

    public static void discardText(AddWatermarkMain activity, String text) {
    }

    public static boolean isSourceMissing(AddWatermarkMain activity) {
        return activity.sourceMissing;
    }

    public static void setSourceMissing(AddWatermarkMain activity, boolean missing) {
        activity.sourceMissing = missing;
    }

    public static boolean isSourceLoaded(AddWatermarkMain activity) {
        return activity.sourceLoaded;
    }

    public static void setSourceLoaded(AddWatermarkMain activity, boolean loaded) {
        activity.sourceLoaded = loaded;
    }

    public static void clearStatusText(AddWatermarkMain activity) {
        activity.statusText = "";
    }

    public static int getSourceWidth(AddWatermarkMain activity) {
        return activity.sourceWidth;
    }

    public static void setSourceWidth(AddWatermarkMain activity, int width) {
        activity.sourceWidth = width;
    }

    public static boolean isAutoProcessEnabled(AddWatermarkMain activity) {
        return activity.autoProcessEnabled;
    }

    public static int getSourceHeight(AddWatermarkMain activity) {
        return activity.sourceHeight;
    }

    public static void setSourceHeight(AddWatermarkMain activity, int height) {
        activity.sourceHeight = height;
    }

    public static void clearAutoProcessEnabled(AddWatermarkMain activity) {
        activity.autoProcessEnabled = false;
    }

    public static void readShowMissingWarnings(AddWatermarkMain activity) {
        boolean showWarnings = activity.showMissingWarnings;
    }

    public static void enableMissingWarnings(AddWatermarkMain activity) {
        activity.showMissingWarnings = true;
    }

    public static void discardName(AddWatermarkMain activity, String name) {
    }

    public static boolean isWatermarkReadable(AddWatermarkMain activity) {
        return activity.watermarkReadable;
    }

    public static void setWatermarkReadable(AddWatermarkMain activity, boolean readable) {
        activity.watermarkReadable = readable;
    }

    public static int getWatermarkImageWidth(AddWatermarkMain activity) {
        return activity.watermarkImageWidth;
    }

    public static void setWatermarkImageWidth(AddWatermarkMain activity, int width) {
        activity.watermarkImageWidth = width;
    }

    public static int getWatermarkImageHeight(AddWatermarkMain activity) {
        return activity.watermarkImageHeight;
    }

    public static void setWatermarkImageHeight(AddWatermarkMain activity, int height) {
        activity.watermarkImageHeight = height;
    }

    public static boolean isSampleByHeight(AddWatermarkMain activity) {
        return activity.sampleByHeight;
    }

    public static void setSampleByHeight(AddWatermarkMain activity, boolean byHeight) {
        activity.sampleByHeight = byHeight;
    }

    public static double getSampleScale(AddWatermarkMain activity) {
        return activity.sampleScale;
    }

    public static void setSampleScale(AddWatermarkMain activity, double scale) {
        activity.sampleScale = scale;
    }

    public static Paint getPaint(AddWatermarkMain activity) {
        return activity.paint;
    }

    public static Typeface[] getFonts(AddWatermarkMain activity) {
        return activity.fonts;
    }

    /**
     * Static entry points that forward to the instance methods, so outside callers such as
     * WatermarkTask can use the same rotation and anchor math as the preview.
     */
    public static PointF rotatedBoundsFor(float width, float height, int rotation, int lineCount, AddWatermarkMain activity) {
        return activity.computeRotatedBounds(width, height, rotation, lineCount);
    }

    public static PointF anchorPositionFor(float rotatedWidth, float rotatedHeight, int currentPreviewWidth, int currentPreviewHeight, AddWatermarkMain activity) {
        return activity.computeAnchorPosition(rotatedWidth, rotatedHeight, currentPreviewWidth, currentPreviewHeight);
    }

    public static String formatExifDate(String exifDate, String outputPattern) {

        // Parses the EXIF form "yyyy:MM:dd HH:mm:ss" and reformats it with outputPattern. When
        // exifDate is null or malformed, d is still the new Date(), so the current date and time
        // are formatted instead. Both formats use the default locale, so "MMMM" gives month names
        // in the device language.
        Date d = new Date();
        DateFormat exifSDF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        DateFormat resultSDF = new SimpleDateFormat(outputPattern);
        String resultString = "";

        try {
            d = exifSDF.parse(exifDate);
            resultString = resultSDF.format(d);

        } catch (Exception e) {
            resultString = resultSDF.format(d);
        }

        return resultString;
    }

    public static String formatOrdinalDate(String exifDate) {

        // Builds "day+suffix Month year" in English, e.g. day 22 of month 2 gives "22nd February"
        // plus the year. When parsing fails d stays at now, so today's date is used. The month
        // name comes from a fixed English list, unlike formatExifDate.
        Date d = new Date();
        String result = "";
        DateFormat exifSDF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        DateFormat resultSDF = new SimpleDateFormat("yyyy");

        try {
            d = exifSDF.parse(exifDate);
        } catch (Exception e) {
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        String monthNames[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        int month = calendar.get(Calendar.MONTH);
        String monthString = monthNames[month];

        // English ordinal suffix, 11~13 take "th"
        int lastDigit = day % 10;
        // 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd"; 11, 12 and 13 are excluded by the
        // day checks and fall through to "th".
        String suffix = lastDigit == 1 && day != 11 ? "st" : lastDigit == 2 && day != 12 ? "nd" : lastDigit == 3 && day != 13 ? "rd" : "th";

        result = day + suffix + " " + monthString + " " + resultSDF.format(d);

        return result;
    }

    // Format an EXIF rational coordinate as signed decimal degrees
    public static String formatGpsCoordinate(String value, String ref) {
        // Parses the same rational triple as formatDms but sums degrees + (seconds/60 +
        // minutes)/60. For "52/1,30/1,1800/100" with "S": 52 + (18/60 + 30)/60 = 52.505, printed
        // as "-52.505000". Parse failures return an empty string.
        String result = "";
        try {
            String[] coords = value.split(",");
            String[] degreeParts = coords[0].split("/");
            String[] minuteParts = coords[1].split("/");
            String[] secondParts = coords[2].split("/");
            double degrees = toUnsigned(Double.parseDouble(degreeParts[0])) / toUnsigned(Double.parseDouble(degreeParts[1]));
            double minutes = toUnsigned(Double.parseDouble(minuteParts[0])) / toUnsigned(Double.parseDouble(minuteParts[1]));
            while (minutes >= 60) {
                minutes = minutes / 10;
            }
            double seconds = toUnsigned(Double.parseDouble(secondParts[0])) / toUnsigned(Double.parseDouble(secondParts[1]));
            while (seconds >= 60) {
                seconds = seconds / 10;
            }
            // South and west are negative
            String sign = (!ref.startsWith("s") && !ref.startsWith("S") && !ref.startsWith("w") && !ref.startsWith("W")) ? "" : "-";
            // Locale.ENGLISH keeps the decimal point as "." whatever the device language.
            result = sign + String.format(Locale.ENGLISH, "%.6f", degrees + (float) ((seconds / 60.0 + minutes) / 60.0));
        } catch (Exception ignored) {
        }
        return result;
    }

    public final void loadSourceImage() {

        // Reads the source size from its header, falls back to the bundled sample when that fails,
        // fits a preview size into the free screen area, decodes with a power-of-two sample size,
        // scales to the exact preview size and creates the preview bitmap. It sets
        // previewWidth/Height, which loadWatermarkImage and redrawPreview read.
        displayFileName = "";

        System.gc();

        BitmapFactory.Options loaderOptions = new BitmapFactory.Options();
        sourceLoaded = false;
        String displayName = "";

        try {
            sourceMissing = false;
            // A null sourceFileUri makes this call throw, which lands in the catch below and marks
            // the source as not loaded.
            InputStream inStream = getContentResolver().openInputStream(sourceFileUri);

            // With inJustDecodeBounds only the dimensions are read and no pixel memory is
            // allocated.
            loaderOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inStream, null, loaderOptions);
            inStream.close();
            sourceWidth = loaderOptions.outWidth;
            sourceHeight = loaderOptions.outHeight;

            int separator = sourceFileName.lastIndexOf("/");
            displayName = sourceFileName;
            sourceLoaded = true;
            try {
                // Asks for a persistable read grant so the same URI can be opened again later.
                // Failures are ignored and do not change sourceLoaded.
                grantUriPermission(getPackageName(), sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            sourceLoaded = false;
        }
        try {
            if (sourceLoaded) {
                // A header that yields no positive size counts as a failed load. The toast tells
                // apart a missing storage permission from a read error.
                if (sourceWidth <= 0 || sourceHeight <= 0) {
                    sourceLoaded = false;

                    if (!storagePermissionGranted) {
                        showToast(getString(R.string.access_not_granted));
                    } else {
                        showToast(getString(R.string.error_loading_source_image));
                    }

                    sourceMissing = true;
                }
            }

            if (!sourceLoaded) {
                // The source-not-specified or not-found toast appears at most once per missing
                // state. showMissingWarnings is switched back on so later loads warn again.
                if (!sourceMissing) {
                    // No source picture yet - show alert
                    String requestPhotoText = sourceFileName == "" ? getString(R.string.source_image_not_specified) : getString(R.string.source_image_not_found);

                    if (showMissingWarnings) {
                        showToast(requestPhotoText);
                    }
                    sourceMissing = true;
                    showMissingWarnings = true;
                }

                // Load sample image instead
                BitmapFactory.decodeResource(getResources(), R.drawable.sample_image_800px, loaderOptions);
                sourceWidth = loaderOptions.outWidth;
                sourceHeight = loaderOptions.outHeight;

                // The value string of the sample drawable resource is its path, and the part after
                // the last "/" becomes the shown file name. sourceFileUri becomes null, so the
                // second decode below reads the resource and savePreferences stores an empty URI.
                sourceFileName = getString(R.drawable.sample_image_800px).substring(getString(R.drawable.sample_image_800px).lastIndexOf("/") + 1, getString(R.drawable.sample_image_800px).length());
                sourceFileUri = null;
                displayName = getString(R.drawable.sample_image_800px).substring(getString(R.drawable.sample_image_800px).lastIndexOf("/") + 1, getString(R.drawable.sample_image_800px).length());
                String sampleFileFolder = getString(R.drawable.sample_image_800px).substring(0, getString(R.drawable.sample_image_800px).lastIndexOf("/"));
            }

            displayFileName = displayName;

            // Display text on screen
            if (sourceFileName.length() > 0) {
                fileNameText.setText(sourceFileName);
            }

            // showDisplayName is final and true, so displayFileName is what normally ends up in
            // fileNameText.
            if (!showDisplayName) {
                if (sourceFileName.length() > 0) {
                    fileNameText.setText(sourceFileName);
                }
            } else {
                if (displayFileName.length() > 0) {
                    fileNameText.setText(displayFileName);
                }
            }

        } catch (Exception ignored) {
        }

        // Load EXIF data into watermark
        WatermarkUtils.loadExifIntoWatermark(getContentResolver(), sourceFileUri, sourceLoaded);

        // Calculate the space available for the preview
        try {
            maxPreviewHeight = (int) Math.round(displayHeight * 0.5);
            maxPreviewWidth = (int) Math.round(displayWidth * 0.5);

            int bottomReserve, sideReserve;
            // Reserves screen space in dp for the controls: portrait keeps 240 dp (large layout)
            // or 190 dp at the bottom, landscape 48 dp at the bottom and 155 dp at the side, plus
            // 25 dp without fullscreen. Example: portrait 1080x2160 at density 2.75, large layout,
            // fullscreen gives maxPreviewHeight 2160 - 660 = 1500 and maxPreviewWidth 1080.
            if (displayWidth < displayHeight) {
                bottomReserve = largeLayout ? 240 : 190;
                sideReserve = 0;
            } else {
                bottomReserve = 48;
                sideReserve = 155;
            }
            if (!fullscreenActive) {
                bottomReserve = bottomReserve + 25;
            }
            maxPreviewHeight = (int) (displayHeight - bottomReserve * density);
            maxPreviewWidth = (int) (displayWidth - sideReserve * density);
        } catch (Exception ignored) {
        }

        try {
            if (displayWidth < displayHeight) { // Portrait view

                // For a 90 or 270 display rotation the fit is done in the turned frame; the width
                // and height are swapped after scaling further down.
                if (displayRotation != 0 && displayRotation != 180) {

                    previewHeight = displayWidth;
                    previewWidth = Math.round((float) sourceWidth / sourceHeight * displayWidth);

                    if (previewWidth > maxPreviewHeight) {
                        previewWidth = maxPreviewHeight;
                        previewHeight = Math.round((float) sourceHeight / sourceWidth * maxPreviewHeight);
                    }

                } else {

                    // Fills the display width and derives the height from the aspect ratio, capped
                    // by maxPreviewHeight. Example: a 4000x3000 source on a 1080 px wide screen
                    // gives height round(0.75 x 1080) = 810, so the preview is 1080x810.
                    previewWidth = displayWidth;
                    previewHeight = Math.round((float) sourceHeight / sourceWidth * displayWidth);

                    if (previewHeight > maxPreviewHeight) {
                        previewHeight = maxPreviewHeight;
                        previewWidth = Math.round((float) sourceWidth / sourceHeight * maxPreviewHeight);
                    }
                }

            } else { // Landscape view

                if (displayRotation != 0 && displayRotation != 180) {

                    previewWidth = maxPreviewHeight;
                    previewHeight = Math.round((float) sourceHeight / sourceWidth * maxPreviewHeight);

                    if (previewHeight > maxPreviewWidth) {
                        previewHeight = maxPreviewWidth;
                        previewWidth = Math.round((float) sourceWidth / sourceHeight * maxPreviewWidth);
                    }
                } else {

                    // Landscape fills maxPreviewHeight first and shrinks to maxPreviewWidth when
                    // the resulting width is too wide.
                    previewHeight = maxPreviewHeight;
                    previewWidth = Math.round((float) sourceWidth / sourceHeight * maxPreviewHeight);

                    if (previewWidth > maxPreviewWidth) {
                        previewWidth = maxPreviewWidth;
                        previewHeight = Math.round((float) sourceHeight / sourceWidth * maxPreviewWidth);
                    }
                }
            }

            // Only images of 8192 pixels or more are sampled; a 64x128 image just reaches the
            // threshold.
            if (sourceWidth * sourceHeight * 2 >= 16384) {

                // Find more close to 1 resample method
                sampleByHeight = Math.abs(sourceHeight - previewHeight) >= Math.abs(sourceWidth - previewWidth);
                int original, target;
                if (sampleByHeight) {
                    original = sourceHeight;
                    target = previewHeight;
                } else {
                    original = sourceWidth;
                    target = previewWidth;
                }
                // Integer division truncates before the log: 4000/1080 is 3, log2(3) = 1.58,
                // floored to 1, so inSampleSize is 2 and the decode produces 2000x1500. A preview
                // larger than the source gives 0, which BitmapFactory treats as 1.
                sampleScale = original / target;
                loaderOptions.inSampleSize = (int) (Math.pow(2, Math.floor(Math.log(sampleScale) / Math.log(2))));
            }

        } catch (Exception ignored) {
        }

        // Scale source image every time
        try {
            // The second decode reads pixels with the chosen sample size; the bundled sample is
            // decoded with the same options.
            loaderOptions.inJustDecodeBounds = false;
            Bitmap tempNatural;
            if (sourceLoaded) {
                InputStream inStream = getContentResolver().openInputStream(sourceFileUri);
                tempNatural = BitmapFactory.decodeStream(inStream, null, loaderOptions);
                inStream.close();
            } else {
                tempNatural = BitmapFactory.decodeResource(getResources(), R.drawable.sample_image_800px, loaderOptions);
            }
            // Scales with filtering to the exact preview size. createScaledBitmap can return the
            // same object when the size already matches, so the decoded bitmap is recycled only
            // when it differs.
            scaledSourceBitmap = Bitmap.createScaledBitmap(tempNatural, previewWidth, previewHeight, true);

            if (scaledSourceBitmap != tempNatural) {
                tempNatural.recycle();
            }

            System.gc();

            // The scaled bitmap keeps the unrotated size; swapping here gives the preview bitmap
            // the turned size that redrawPreview rotates into.
            if (displayRotation == 90 || displayRotation == 270) {
                int temp = previewWidth;
                previewWidth = previewHeight;
                previewHeight = temp;
            }

        } catch (Exception e) {
        }

        try {
            // ARGB_8888 uses 4 bytes per pixel. On OutOfMemoryError the preview falls back to
            // RGB_565 at 2 bytes per pixel, which drops the alpha channel.
            previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBitmap);
        } catch (OutOfMemoryError e) {
            // Fall back to 16-bit mode
            System.gc();
            previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
            previewCanvas = new Canvas(previewBitmap);
        } catch (SecurityException e) {
            showToast(getString(R.string.access_not_granted) + ":\n " + sourceFileName);
        } catch (Exception e) {
            showToast(getString(R.string.error_loading_source_image) + ":\n " + sourceFileName);
        }

        if (previewBitmap != null) {
            previewView.setImageBitmap(previewBitmap);
        }
        // Display text info about source bitmap
        if (!showPixelSize) { // Memory size
            int bytes = 2;
            if (use32BitsForBitmaps) {
                bytes = 4;
            }
            float mBytes = sourceWidth * bytes * sourceHeight / 1048576.0F;
            sourceSizeText.setText("RAM: " + String.format("%.1f", mBytes) + " Mb");
        } else {
            // Shows the full source size, e.g. "4000x3000", not the preview size.
            sourceSizeText.setText(sourceWidth + "x" + sourceHeight);
        }
    }

    /**
     * For image watermarks it reads the watermark size, fits it into the preview's landscape
     * frame, decodes with a power-of-two sample size and applies the optional flips. The picture
     * comes from a built-in sample for "000n" names, from a readable user document URI, or else
     * from the bundled fallback watermark. It reads previewWidth/Height, so it must run after
     * loadSourceImage.
     */
    public final void loadWatermarkImage() {

        // Only image watermarks need a bitmap
        if (watermarkType != 2) {
            // Text and other types keep no bitmaps: both are recycled and cleared so a former
            // image watermark frees its memory.
            if (watermarkBitmap != null) {
                watermarkBitmap.recycle();
            }
            watermarkBitmap = null;

            if (scaledWatermarkBitmap != null) {
                scaledWatermarkBitmap.recycle();
            }
            scaledWatermarkBitmap = null;

            System.gc();
            return;
        }

        getContentResolver();
        if (watermarkFileUri != null) {
            try {
                // Readable means the URI yields a document id from DocumentsContract; any
                // exception marks it unreadable. When watermarkFileUri is null the flag keeps its
                // earlier value.
                watermarkReadable = DocumentsContract.getDocumentId(watermarkFileUri) != null;
            } catch (Exception e) {
                watermarkReadable = false;
            }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // Built-in sample watermarks are referenced by their number
        int sampleId = getWatermarkResourceId(watermarkFileName);
        // sampleId is a drawable id for names like "0003", or -1 for user files.
        boolean watermarkLoaded = false;

        try {
            if (sampleId != -1) {
                BitmapFactory.decodeResource(getResources(), sampleId, opts);
                watermarkImageWidth = opts.outWidth;
                watermarkImageHeight = opts.outHeight;
            } else {

                if (watermarkReadable) {
                    InputStream wmStream = getContentResolver().openInputStream(watermarkFileUri);
                    BitmapFactory.decodeStream(wmStream, null, opts);
                    wmStream.close();
                    watermarkImageWidth = opts.outWidth;
                    watermarkImageHeight = opts.outHeight;
                }

                // A user watermark counts as loaded only when its header gave positive dimensions;
                // otherwise the bundled fallback sizes are used.
                watermarkLoaded = watermarkImageWidth > 0 && watermarkImageHeight > 0;

                try {
                    if (!watermarkReadable || !watermarkLoaded) {
                        BitmapFactory.decodeResource(getResources(), R.drawable.sample_watermark_800px, opts);
                        watermarkImageWidth = opts.outWidth;
                        watermarkImageHeight = opts.outHeight;
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            watermarkLoaded = false;
        }

        // Scale watermark image
        int landscapeWidth = previewWidth;
        int landscapeHeight = previewHeight;
        // Orders the preview dimensions so landscapeWidth is the longer side; a 810x1080 preview
        // becomes 1080 by 810.
        if (landscapeWidth <= landscapeHeight) {
            int temp = landscapeHeight;
            landscapeHeight = landscapeWidth;
            landscapeWidth = temp;
        }
        watermarkScaledWidth = watermarkImageWidth;
        watermarkScaledHeight = watermarkImageHeight;
        try {
            // Fits within the frame keeping the aspect ratio: a 2000x500 watermark in a 1080x810
            // frame becomes 1080x270, and 270 already fits the height.
            if (watermarkImageWidth > landscapeWidth) {
                watermarkScaledWidth = landscapeWidth;
                watermarkScaledHeight = landscapeWidth * watermarkImageHeight / watermarkImageWidth;
            }
            if (watermarkScaledHeight > landscapeHeight) {
                watermarkScaledHeight = landscapeHeight;
                watermarkScaledWidth = watermarkImageWidth * landscapeHeight / watermarkImageHeight;
            }
        } catch (Exception ignored) {
        }

        try {
            if (watermarkReadable) {
                // Sampling applies only when watermarkReadable is set. It uses the same
                // power-of-two scheme as loadSourceImage and overwrites the shared
                // sampleByHeight/sampleScale. Example: 2000x500 to 1080x270 samples by width,
                // 2000/1080 = 1, so inSampleSize stays 1.
                if (opts.outWidth * opts.outHeight * 2 >= 16384) {
                    // Find close to 1 resample method
                    sampleByHeight = Math.abs(opts.outHeight - watermarkScaledHeight) >= Math.abs(opts.outWidth - watermarkScaledWidth);
                    int original, target;
                    if (sampleByHeight) {
                        original = opts.outHeight;
                        target = watermarkScaledHeight;
                    } else {
                        original = opts.outWidth;
                        target = watermarkScaledWidth;
                    }
                    sampleScale = original / target;
                    opts.inSampleSize = (int) (Math.pow(2, Math.floor(Math.log(sampleScale) / Math.log(2))));
                }
            }
            opts.inJustDecodeBounds = false;

            // User files are decoded only when both readable and loaded, otherwise the bundled
            // fallback; built-in samples always decode their resource.
            if (sampleId == -1) {
                if (watermarkReadable && watermarkLoaded) {
                    InputStream wmStream = getContentResolver().openInputStream(watermarkFileUri);
                    watermarkBitmap = BitmapFactory.decodeStream(wmStream, null, opts);
                    wmStream.close();
                } else {
                    watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_watermark_800px, opts);
                }
            } else {
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), sampleId, opts);
            }

            // Flip bitmap watermark
            if (watermarkBitmap != null) {
                // Size is taken before flipping; a flip keeps width and height, so the values stay
                // valid.
                watermarkWidth = watermarkBitmap.getWidth();
                watermarkHeight = watermarkBitmap.getHeight();

                // The Boolean fields are unboxed here, so they must have been set by
                // loadPreferences before this runs.
                if (imageWatermarkFlipHorizontal) {
                    watermarkBitmap = flipBitmap(watermarkBitmap, 2);
                }

                if (imageWatermarkFlipVertical) {
                    watermarkBitmap = flipBitmap(watermarkBitmap, 1);
                }
            }

        } catch (Exception ignored) {
        }
    }

    public final void dismissProgressDialog() {
        // dismiss can throw when the dialog's window is gone; the error dialog reports it instead
        // of crashing.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                showErrorDialog(getString(R.string.error_rotating_while_converting));
            }
        }
    }

    // Highlight the selected button of the alignment dialog
    public final void updateAlignmentButtons() {
        // Exactly one of the nine buttons shows the "on" icon when selectedAlignment is 1..9; free
        // placement (0 or negative) highlights none.
        alignBottomRightButton.setImageResource(selectedAlignment == 6 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignBottomMiddleButton.setImageResource(selectedAlignment == 7 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignBottomLeftButton.setImageResource(selectedAlignment == 8 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignMiddleRightButton.setImageResource(selectedAlignment == 5 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignCenterButton.setImageResource(selectedAlignment == 1 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignMiddleLeftButton.setImageResource(selectedAlignment == 9 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignTopRightButton.setImageResource(selectedAlignment == 4 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignTopMiddleButton.setImageResource(selectedAlignment == 3 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
        alignTopLeftButton.setImageResource(selectedAlignment == 2 ? R.drawable.ic_btn_align_on : R.drawable.ic_btn_align_off);
    }

    public final void requestMediaLocationPermission() {

        // SDK v29 and higher -> read geolocation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_MEDIA_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_MEDIA_LOCATION"}, 103);
        }
    }

    /**
     * Type 1 mirrors top to bottom, type 2 left to right, and any other type returns the input.
     * createBitmap with the matrix returns a new bitmap of the same size; the input is not
     * recycled here.
     */
    public final Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) { // vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) { // horizontal
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return source;
        }

        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return source;
    }

    /**
     * From Android 10 the flag is set without asking. Before that the write check decides;
     * otherwise it requests read and write with code 101 and leaves the flag false until
     * onRequestPermissionsResult updates it.
     */
    public final void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storagePermissionGranted = true;
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            storagePermissionGranted = true;
        } else {
            storagePermissionGranted = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    101);
        }
    }

    public final String getFileName(Uri uri) {

        String result = null;

        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Writes every setting, 50 history slots, 20 recent texts, 20 recent images and 20 user font
     * slots, then commits synchronously. Any exception before commit skips the commit, so nothing
     * from that call is stored. The keys must match loadPreferences exactly.
     */
    public final void savePreferences() {

        try {

            SharedPreferences.Editor ed = PreferenceHelper.getPreferences(this).edit();

            ed.putInt("TargetJpegQuality", this.targetJpegQuality);
            ed.putInt("TargetAfterSaveOption", this.targetAfterSaveOption);
            ed.putBoolean("TargetResized", this.targetResized);
            ed.putInt("TargetDownsizeTo", this.targetDownsizeTo);
            ed.putBoolean("TargetAutoDownsizeEnabled", this.autoDownsizeEnabled);
            ed.putBoolean("TargetReplaceOriginal", this.replaceOriginal);
            ed.putString("TargetNameAddition", this.nameAddition);
            ed.putBoolean("TargetExifEnabled", this.targetExifEnabled);
            ed.putString("CustomTargetFolder", this.customTargetFolder);
            ed.putInt("TargetFolderType", this.targetFolderType);
            ed.putBoolean("Use32BitsForBitmaps", this.use32BitsForBitmaps);
            ed.putInt("ShareMenuOption", this.shareMenuOption);
            ed.putBoolean("ShareMenuConfirmOption", this.shareMenuConfirmOption);
            ed.putString("PictureBrowserLastPath", this.pictureBrowserLastPath);
            ed.putBoolean("TargetResized", this.targetResized);
            ed.putInt("WatermarkType", watermarkType);
            ed.putString("WatermarkQrCode", this.watermarkQrCode);
            ed.putString("WatermarkText", this.watermarkText);
            ed.putInt("WatermarkTransparency", this.watermarkTransparency);
            ed.putInt("WatermarkRotation", this.watermarkRotation);
            ed.putInt("WatermarkRotationStep", this.watermarkRotationStep);
            ed.putInt("WatermarkRelativeSize", this.relativeSize);
            ed.putInt("WatermarkColor", this.watermarkColor);
            ed.putInt("WatermarkFont", this.fontIndex);
            ed.putBoolean("WatermarkStroked", this.watermarkStroked);
            ed.putFloat("WatermarkStrokeWidth", this.strokeWidth);
            ed.putInt("WatermarkStrokeColor", this.strokeColor);
            try {
                // A null URI throws on toString and is stored as an empty string, which
                // loadPreferences parses back.
                ed.putString("WatermarkFileUri", this.watermarkFileUri.toString());
            } catch (Exception ee) {
                ed.putString("WatermarkFileUri", "");
            }
            ed.putString("WatermarkFileName", this.watermarkFileName);
            try {
                ed.putString("SourceFileUri", this.sourceFileUri.toString());
            } catch (Exception ee) {
                ed.putString("SourceFileUri", "");
            }
            ed.putString("SourceFileName", this.sourceFileName);
            ed.putInt("SourceRotation", sourceRotation);
            ed.putBoolean("UseExifRotation", useExifRotation);
            ed.putInt("WatermarkAlignment", this.watermarkAlignment);
            ed.putFloat("WatermarkMargin", this.watermarkMargin);
            ed.putFloat("WatermarkXPos", this.watermarkXPercent);
            ed.putFloat("WatermarkYPos", this.watermarkYPercent);
            ed.putBoolean("WatermarkShadowed", this.watermarkShadowed);
            ed.putFloat("WatermarkShadowRadius", this.shadowRadius);
            ed.putFloat("WatermarkShadowOffsetX", this.shadowOffsetX);
            ed.putFloat("WatermarkShadowOffsetY", this.shadowOffsetY);
            ed.putInt("WatermarkShadowColor", this.shadowColor);
            ed.putBoolean("WatermarkBackgroundEnabled", this.backgroundEnabled);
            ed.putInt("WatermarkBackgroundColor", this.backgroundColor);
            ed.putFloat("WatermarkBackgroundMargin", this.backgroundMargin);
            ed.putFloat("WatermarkBackgroundCornerRadius", this.backgroundCornerRadius);
            ed.putInt("WatermarkTextHorizontalAlignment", this.textHorizontalAlignment);
            ed.putInt("WatermarkTextVerticalAlignment", this.textVerticalAlignment);
            ed.putInt("ApplicationBuild", this.packageBuild);

            ed.putInt("ApplicationStartCount", this.applicationStartCount);
            ed.putInt("ApplicationSaveCount", this.applicationSaveCount);
            ed.putInt("LastGoodImageWidth", this.lastGoodImageWidth);
            ed.putInt("LastGoodImageHeight", this.lastGoodImageHeight);
            ed.putInt("LastBadImageWidth", this.lastBadImageWidth);
            ed.putInt("LastBadImageHeight", this.lastBadImageHeight);

            ed.putBoolean("AskOnExit", this.askOnExit);
            ed.putBoolean("ClearCameraCacheOnExit", this.clearCameraCacheOnExit);
            ed.putString("TempCameraImageUri", this.tempCameraUri.toString());
            ed.putBoolean("ImageWatermarkFlipHorizontal", this.imageWatermarkFlipHorizontal);
            ed.putBoolean("ImageWatermarkFlipVertical", this.imageWatermarkFlipVertical);
            ed.putBoolean("UserHasGrantedWritePermissionApi23", this.storagePermissionGranted);
            ed.putInt("TargetFileFormat", this.targetFileFormat);
            ed.putString("ShareIntentSubject", this.shareIntentSubject);

            // History
            for (int i = 0; i < this.historyFileNames.length; i++) {
                // History names use keys like "HistoryFileName3" without brackets while the URI
                // keys use brackets; loadPreferences reads the same spellings.
                ed.putString(String.format(Locale.US, "HistoryFileName%d", i), this.historyFileNames[i]);
                try {
                    ed.putString(String.format(Locale.US, "HistoryFileUris[%d]", i), ((Uri) this.historyFileUris.get(i)).toString());
                } catch (Exception e) {
                    ed.putString(String.format(Locale.US, "HistoryFileUris[%d]", i), "");
                }
            }

            // Recent texts
            for (int i = 0; i < this.recentTexts.length; i++) {
                ed.putString(String.format(Locale.US, "WatermarkTextRecent[%d]", i), this.recentTexts[i]);
                ed.putString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", i), this.recentTextSettings[i]);
            }

            // Recent images
            for (int i = 0; i < this.recentImageFileNames.length; i++) {
                ed.putString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), this.recentImageFileNames[i]);

                try {
                    ed.putString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), ((Uri) this.recentImageUris.get(i)).toString());
                } catch (Exception e) {
                    ed.putString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "");
                }
                ed.putString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), this.recentImageSettings[i]);
            }

            // Save user fonts
            for (int i = 0; i < 20; i++) {

                String userFontUriString;
                try {
                    if (this.userFontUris.get(i) != null) {
                        userFontUriString = ((Uri) this.userFontUris.get(i)).toString();
                    } else {
                        userFontUriString = "";
                    }
                } catch (Exception ee) {
                    userFontUriString = "";
                }
                ed.putString(String.format(Locale.US, "UserFontUris[%d]", i), userFontUriString);
            }

            ed.commit();

        } catch (Exception ee) {
        }
    }

    /**
     * Opens a chooser for one image. Below Android 10 the read grant flag is added explicitly; any
     * failure is ignored.
     */
    public final void shareImage(Uri imageUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareIntentSubject);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.select_share_client)));
        } catch (Exception ignored) {
        }
    }

    public final void takePhoto() {

        // Check for camera permissions
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
        } else {
            cameraPermissionGranted = false;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 102);
        }

        if (!cameraPermissionGranted) {
            return;
        }

        // The capture goes to the app's private "camera-images" folder as "AW_" plus a
        // yyyyMMddHHmmss stamp. The FileProvider authority is the package name plus ".provider"
        // and must match the provider declared for the app.
        File directory = new File(getFilesDir(), "camera-images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File tempFile = new File(directory, "AW_" + timeStamp + ".jpg");
        tempCameraUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tempFile);
        takePictureLauncher.launch(tempCameraUri);
    }

    public final void shareImages(ArrayList imageUris) {
        try {
            // A null or empty list sends nothing.
            if (imageUris != null && imageUris.size() > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareIntentSubject);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                shareIntent.setType("image/*");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.select_share_client)));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the result popup after saving. For one image it shows a thumbnail, the file name and a
     * reopen action; for several it shows the history action instead. The number passed to
     * OptionClickListener picks the action, and ChoiceClickListener gets the image count and URI
     * for sharing.
     */
    public final void showProcessedDialog(int imageCount, String title, String fileName, Uri uri) {

        try {

            Dialog dialog = new Dialog(this, R.style.number_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.toast_processed);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            dialog.findViewById(R.id.custom_toast_container).setOnClickListener(new OptionClickListener(this, dialog, 18));

            ImageView iconView = dialog.findViewById(R.id.iv_image);

            TextView titleTextView = dialog.findViewById(R.id.tv_title);
            titleTextView.setText(title);

            TextView fileNameTextView = dialog.findViewById(R.id.tv_filename);

            if (imageCount == 1) {
                // decodeSampledBitmap limits the thumbnail to roughly 100 px per side so the popup
                // decodes little of a large file.
                iconView.setImageBitmap(decodeSampledBitmap(uri, 100, 100));
                iconView.setAdjustViewBounds(true);
            }
            iconView.setOnClickListener(new ViewImageClickListener(this, dialog, uri));

            ImageView closeImageView = dialog.findViewById(R.id.iv_close);
            closeImageView.setOnClickListener(new OptionClickListener(this, dialog, 19));

            ImageView shareImageView = dialog.findViewById(R.id.iv_share);
            shareImageView.setOnClickListener(new ChoiceClickListener(this, dialog, imageCount, uri, 0));
            TextView shareTextView = dialog.findViewById(R.id.tv_share);
            shareTextView.setOnClickListener(new ChoiceClickListener(this, dialog, imageCount, uri, 1));

            ImageView reopenImageView = dialog.findViewById(R.id.iv_reopen);
            reopenImageView.setOnClickListener(new OptionClickListener(this, dialog, 20));

            TextView reopenTextView = dialog.findViewById(R.id.tv_reopen);
            reopenTextView.setOnClickListener(new OptionClickListener(this, dialog, 21));

            ImageView historyImageView = dialog.findViewById(R.id.iv_history);
            historyImageView.setOnClickListener(new OptionClickListener(this, dialog, 22));

            TextView historyTextView = dialog.findViewById(R.id.tv_history);
            historyTextView.setOnClickListener(new OptionClickListener(this, dialog, 23));

            if (imageCount == 1) {

                // Display single picture
                fileNameTextView.setVisibility(View.VISIBLE);
                fileNameTextView.setText(fileName);
                iconView.setVisibility(View.VISIBLE);
                historyImageView.setVisibility(View.GONE);
                historyTextView.setVisibility(View.GONE);
                reopenImageView.setVisibility(View.VISIBLE);
                reopenTextView.setVisibility(View.VISIBLE);

            } else {

                fileNameTextView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                historyImageView.setVisibility(View.VISIBLE);
                historyTextView.setVisibility(View.VISIBLE);
                reopenImageView.setVisibility(View.GONE);
                reopenTextView.setVisibility(View.GONE);
            }

            // Close the dialog automatically after a few seconds
            Handler handler = new Handler();
            AutoDismissRunnable dismissRunnable = new AutoDismissRunnable(this, dialog);
            dialog.setOnDismissListener(new DismissCallbackListener(handler, dismissRunnable));
            handler.postDelayed(dismissRunnable, 4000L);

            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Modal message with the app name as title and a single OK button that only closes it.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Picks the HTML asset by the ISO3 country code, with English as the fallback. lastIndexOf(x)
     * == 0 holds when the three-letter code is exactly x. The buffer is sized by available() and
     * filled by one read, then rendered with Html.fromHtml with clickable links. Read errors leave
     * the text view empty, but the dialog still opens.
     */
    public final void showFirstStartDialog() {

        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_firststart);
        dialog.setCancelable(true);

        try {
            String aboutTextFileName = "html_firststart-en.txt";

            InputStream inStream;
            if (countryCode.lastIndexOf("DEU") == 0) {
                aboutTextFileName = "html_firststart-de.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("RUS") == 0) {
                aboutTextFileName = "html_firststart-ru.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("FRA") == 0) {
                aboutTextFileName = "html_firststart-fr.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("NOR") == 0) {
                aboutTextFileName = "html_firststart-no.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("CHN") == 0) {
                aboutTextFileName = "html_firststart-zh.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("ESP") == 0) {
                aboutTextFileName = "html_firststart-es.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("POL") == 0) {
                aboutTextFileName = "html_firststart-pl.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("IDN") == 0) {
                aboutTextFileName = "html_firststart-in.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("NLD") == 0) {
                aboutTextFileName = "html_firststart-nl.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("PRT") == 0 || countryCode.lastIndexOf("BRA") == 0) {
                aboutTextFileName = "html_firststart-pt-br.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else {
                inStream = getAssets().open(aboutTextFileName);
            }

            int size = inStream.available();
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            inStream.close();

            Spanned styledText = Html.fromHtml(new String(buffer));

            TextView infoTextView = dialog.findViewById(R.id.dialog_firststart_tv_1);
            infoTextView.setText(styledText);
            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (IOException e) {
        }

        ImageButton acceptButton = dialog.findViewById(R.id.ib_accept);
        acceptButton.setOnClickListener(new OptionClickListener(this, dialog, 0));

        dialog.show();
    }

    /**
     * Fills the details dialog from the static EXIF fields, showing "-" for anything empty, and
     * the map button only when both latitude and longitude exist.
     */
    public final void showImageDetails() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_image_details);
        dialog.setCancelable(true);

        if (fullscreenPreferred) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextView filePathText = dialog.findViewById(R.id.dialog_image_details_path);
        TextView sizeText = dialog.findViewById(R.id.dialog_image_details_size_value);
        TextView dateText = dialog.findViewById(R.id.dialog_image_details_date_value);
        TextView orientationText = dialog.findViewById(R.id.dialog_image_details_orientation_value);
        TextView cameraMakerText = dialog.findViewById(R.id.dialog_image_details_camera_value);
        TextView cameraModelText = dialog.findViewById(R.id.dialog_image_details_camera_model_value);
        TextView fNumberText = dialog.findViewById(R.id.dialog_image_details_fnumber_value);
        TextView exposureTimeText = dialog.findViewById(R.id.dialog_image_details_exposuretime_value);
        TextView isoText = dialog.findViewById(R.id.dialog_image_details_iso_value);
        TextView focalLengthText = dialog.findViewById(R.id.dialog_image_details_focallength_value);
        TextView shutterSpeedText = dialog.findViewById(R.id.dialog_image_details_shutterspeed_value);
        TextView apertureText = dialog.findViewById(R.id.dialog_image_details_aperturevalue_value);
        TextView latitudeText = dialog.findViewById(R.id.dialog_image_details_latitude_value);
        TextView longitudeText = dialog.findViewById(R.id.dialog_image_details_longitude_value);
        TextView altitudeText = dialog.findViewById(R.id.dialog_image_details_altitude_value);
        TextView distanceText = dialog.findViewById(R.id.dialog_image_details_subject_distance_value);
        TextView flashText = dialog.findViewById(R.id.dialog_image_details_flash_value);
        TextView lensModelText = dialog.findViewById(R.id.dialog_image_details_lens_model_value);
        TextView artistText = dialog.findViewById(R.id.dialog_image_details_artist_value);
        TextView softwareText = dialog.findViewById(R.id.dialog_image_details_software_value);
        TextView copyrightText = dialog.findViewById(R.id.dialog_image_details_copyright_value);
        TextView imageDirText = dialog.findViewById(R.id.dialog_image_details_image_direction_value);
        TextView exifVersionText = dialog.findViewById(R.id.dialog_image_details_exif_version_value);

        ImageButton acceptButton = dialog.findViewById(R.id.ib_accept);
        acceptButton.setOnClickListener(new OptionClickListener(this, dialog, 15));

        Button imageDetailsMapButton = dialog.findViewById(R.id.dialog_image_details_btn_map);
        imageDetailsMapButton.setOnClickListener(new ToolbarClickListener(this, 2));

        // Load size
        int sizeKB;
        try {
            long dataSize = 0;
            // File size in bytes comes from the provider's SIZE column; other schemes leave 0.
            if (sourceFileUri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(sourceFileUri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            dataSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                        }
                    } catch (Throwable e) {
                        cursor.close();
                        throw e;
                    }
                }
                cursor.close();
            }
            // Whole kilobytes by integer division: 2500000 bytes show as 2441 kB.
            sizeKB = (int) (dataSize / 1024);
        } catch (Exception ee) {
            sizeKB = 0;
        }

        dateText.setText("-");
        cameraMakerText.setText("-");
        cameraModelText.setText("-");
        fNumberText.setText("-");
        exposureTimeText.setText("-");
        isoText.setText("-");
        focalLengthText.setText("-");
        shutterSpeedText.setText("-");
        apertureText.setText("-");
        distanceText.setText("-");
        flashText.setText("-");
        lensModelText.setText("-");
        artistText.setText("-");
        softwareText.setText("-");
        copyrightText.setText("-");
        exifVersionText.setText("-");

        try {
            filePathText.setText(sourceFileName);
            sizeText.setText(sourceWidth + "x" + sourceHeight + " px, " + sizeKB + " kB");
            if (exif_dateTime != null && exif_dateTime != "") {
                dateText.setText(exif_dateTime);
            }
            // imageOrientation is shown as degrees, e.g. "90°".
            orientationText.setText(imageOrientation + "°");
            if (exif_cameraMake != null && exif_cameraMake != "") {
                cameraMakerText.setText(exif_cameraMake);
            }
            if (exif_cameraModel != null && exif_cameraModel != "") {
                cameraModelText.setText(exif_cameraModel);
            }
            if (exif_fNumber != null && exif_fNumber != "") {
                fNumberText.setText(exif_fNumber);
            }
            if (exif_exposureTime != null && exif_exposureTime != "") {
                exposureTimeText.setText(exif_exposureTime + " sec");
            }
            if (exif_iso != null && exif_iso != "") {
                isoText.setText(exif_iso);
            }
            if (exif_focalLength != null && exif_focalLength != "") {
                focalLengthText.setText(exif_focalLength + " mm");
            }
            if (exif_shutterSpeed != null && exif_shutterSpeed != "") {
                shutterSpeedText.setText(exif_shutterSpeed);
            }
            if (exif_aperture != null && exif_aperture != "") {
                apertureText.setText(exif_aperture);
            }
            if (exif_subjectDistance != null && exif_subjectDistance != "") {
                distanceText.setText(exif_subjectDistance + " m");
            }
            if (exif_flash != null && exif_flash != "") {
                flashText.setText(exif_flash);
            }
            if (exif_lensModel != null && exif_lensModel != "") {
                lensModelText.setText(exif_lensModel);
            }
            if (exif_artist != null && exif_artist != "") {
                artistText.setText(exif_artist);
            }
            if (exif_software != null && exif_software != "") {
                softwareText.setText(exif_software);
            }
            if (exif_copyright != null && exif_copyright != "") {
                copyrightText.setText(exif_copyright);
            }
            if (exif_exifVersion != null && exif_exifVersion != "") {
                exifVersionText.setText(exif_exifVersion);
            }

        } catch (Exception ee) {
        }

        latitudeText.setText("-");
        longitudeText.setText("-");
        altitudeText.setText("-");
        imageDirText.setText("-");

        try {
            String imageCoordTempString = "";

            if (exif_latitude != null && exif_latitudeRef != null && exif_latitude != "") {
                // Coordinates use the degrees-minutes-seconds form of formatDms, unlike the
                // %lat%/%lon% tokens, which use decimal degrees.
                imageCoordTempString = formatDms(exif_latitude, exif_latitudeRef);
            }
            if (imageCoordTempString != "") {
                latitudeText.setText(imageCoordTempString);
            }

            imageCoordTempString = "";
            if (exif_longitude != null && exif_longitudeRef != null && exif_longitude != "") {
                imageCoordTempString = formatDms(exif_longitude, exif_longitudeRef);
            }
            if (imageCoordTempString != "") {
                longitudeText.setText(imageCoordTempString);
            }

            if (exif_altitude != null && exif_altitudeRef != null && exif_altitude != "") {
                // Same sign rule as the %alt% token: reference "0" shows no sign, anything else
                // prefixes "-", then " m".
                altitudeText.setText(String.format("%s%s%s",
                        (exif_altitudeRef.equals("0") ? "" : "-"),
                        exif_altitude, " m"));
            }

            if (exif_imageDirection != null && exif_imageDirection != "") {
                imageDirText.setText(exif_imageDirection + "° (" + exif_imageDirectionRef + ")");
            }
        } catch (Exception ee) {
        }

        // The map button calls ToolbarClickListener 2 and is hidden unless both coordinates are
        // present.
        if (exif_latitude != null && exif_longitude != null && exif_latitude != "" && exif_longitude != "") {
            imageDetailsMapButton.setVisibility(View.VISIBLE);
        } else {
            imageDetailsMapButton.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Reuses the first-start layout with release notes: German and Russian country codes get their
     * own asset, everything else gets English.
     */
    public final void showReleaseNotes() {

        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_firststart);
        dialog.setCancelable(true);

        try {
            String aboutTextFileName = "html_releasenotes-en.txt";

            InputStream inStream;
            if (countryCode.lastIndexOf("DEU") == 0) {
                aboutTextFileName = "html_releasenotes-de.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else if (countryCode.lastIndexOf("RUS") == 0) {
                aboutTextFileName = "html_releasenotes-ru.txt";
                inStream = getAssets().open(aboutTextFileName);
            } else {
                inStream = getAssets().open(aboutTextFileName);
            }

            int size = inStream.available();
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            inStream.close();

            Spanned styledText = Html.fromHtml(new String(buffer));

            TextView infoTextView = dialog.findViewById(R.id.dialog_firststart_tv_1);
            infoTextView.setText(styledText);
            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (IOException e) {
        }

        ImageButton acceptButton = dialog.findViewById(R.id.ib_accept);
        acceptButton.setOnClickListener(new OptionClickListener(this, dialog, 1));

        dialog.show();
    }

    public final void showRotationDialog() {

        Dialog dialog = new Dialog(this, R.style.number_dialog);
        dialog.setContentView(R.layout.dialog_rotation_number);
        dialog.setCancelable(true);

        // The dialog edits a copy in dialogRotation. The plus and minus buttons go to
        // ToolbarClickListener 0 and 1, and the accept action is OptionClickListener 14.
        dialogRotation = this.watermarkRotation;
        rotationEditText = dialog.findViewById(R.id.dialog_et_number);
        rotationEditText.setText("" + this.watermarkRotation);

        dialog.findViewById(R.id.dialog_ib_plus).setOnClickListener(new ToolbarClickListener(this, 0));
        dialog.findViewById(R.id.dialog_ib_minus).setOnClickListener(new ToolbarClickListener(this, 1));
        dialog.findViewById(R.id.ib_accept).setOnClickListener(new OptionClickListener(this, dialog, 14));

        dialog.show();
    }

    /**
     * Syncs the labels, icons and seek bars with the current fields; call it after settings change
     * outside the controls.
     */
    public final void updateControls() {

        sizeText.setText(this.relativeSize + "%");
        transparencyText.setText(this.watermarkTransparency + "%");
        rotationText.setText(this.watermarkRotation + "°");

        switch (sourceRotation) {
            case 90:
                rotationButton.setImageResource(R.drawable.ic_btn_rotation_90);
                break;

            case 180:
                rotationButton.setImageResource(R.drawable.ic_btn_rotation_180);
                break;

            case 270:
                rotationButton.setImageResource(R.drawable.ic_btn_rotation_270);
                break;

            default:
                rotationButton.setImageResource(R.drawable.ic_btn_rotation_0);
        }

        // Negative or zero alignment falls to the default free-placement icon.
        switch (watermarkAlignment) {
            case 1: // align center
                alignmentButton.setImageResource(R.drawable.ic_btn_align_mm);
                break;

            case 2: // align top left
                alignmentButton.setImageResource(R.drawable.ic_btn_align_tl);
                break;

            case 3: // align top middle
                alignmentButton.setImageResource(R.drawable.ic_btn_align_tm);
                break;

            case 4: // align top right
                alignmentButton.setImageResource(R.drawable.ic_btn_align_tr);
                break;

            case 5: // align middle right
                alignmentButton.setImageResource(R.drawable.ic_btn_align_mr);
                break;

            case 6: // align bottom right
                alignmentButton.setImageResource(R.drawable.ic_btn_align_br);
                break;

            case 7: // align bottom middle
                alignmentButton.setImageResource(R.drawable.ic_btn_align_bm);
                break;

            case 8: // align bottom left
                alignmentButton.setImageResource(R.drawable.ic_btn_align_bl);
                break;

            case 9: // align middle left
                alignmentButton.setImageResource(R.drawable.ic_btn_align_ml);
                break;

            default: // Free
                alignmentButton.setImageResource(R.drawable.ic_btn_align_none);
        }

        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(this.relativeSize);

        transparencySeekBar.setMax(100);
        transparencySeekBar.setProgress(this.watermarkTransparency);

        rotationSeekBar.setMax(360);
        // Offsets the rotation by 180 so the 0..360 bar covers -180..180: -180 maps to 0 and 0 to
        // the middle, 180.
        rotationSeekBar.setProgress(this.watermarkRotation + 180);
    }

    public final void showSizeDialog() {

        Dialog dialog = new Dialog(this, R.style.number_dialog);
        dialog.setContentView(R.layout.dialog_size_number);
        dialog.setCancelable(true);

        // Same copy-then-edit pattern as the rotation dialog, with MainClickListener 26 and 27 for
        // plus and minus and OptionClickListener 12 to accept.
        dialogSize = this.relativeSize;
        sizeEditText = dialog.findViewById(R.id.dialog_et_number);
        sizeEditText.setText("" + this.relativeSize);

        dialog.findViewById(R.id.dialog_ib_plus).setOnClickListener(new MainClickListener(this, 26));
        dialog.findViewById(R.id.dialog_ib_minus).setOnClickListener(new MainClickListener(this, 27));
        dialog.findViewById(R.id.ib_accept).setOnClickListener(new OptionClickListener(this, dialog, 12));

        dialog.show();
    }

    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Centres the toast, halving the default x offset and turning the default y offset into
        // twice its size upward.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, -toast.getYOffset() * 2);
        toast.show();
    }

    public final void showTransparencyDialog() {

        Dialog dialog = new Dialog(this, R.style.number_dialog);
        dialog.setContentView(R.layout.dialog_transparency_number);
        dialog.setCancelable(true);

        // Transparency dialog: MainClickListener 28 and 29 step the value, OptionClickListener 13
        // accepts it.
        dialogTransparency = this.watermarkTransparency;
        transparencyEditText = dialog.findViewById(R.id.dialog_et_number);
        transparencyEditText.setText("" + this.watermarkTransparency);

        dialog.findViewById(R.id.dialog_ib_plus).setOnClickListener(new MainClickListener(this, 28));
        dialog.findViewById(R.id.dialog_ib_minus).setOnClickListener(new MainClickListener(this, 29));
        dialog.findViewById(R.id.ib_accept).setOnClickListener(new OptionClickListener(this, dialog, 13));

        dialog.show();
    }

    // Decode a thumbnail of at most about 100 px on each side
    public final Bitmap decodeSampledBitmap(Uri pathName, int reqWidth, int reqHeight) {
        // The sample size is ceil(side / 100) of the larger ratio, with a fixed 100 px limit. A
        // 4000x3000 image gives ratios 40 and 30, so inSampleSize is 40, which BitmapFactory
        // rounds down to 32, giving about 125x93. Any failure returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream boundsStream = getContentResolver().openInputStream(pathName);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            float maxSide = 100;
            int heightRatio = (int) Math.ceil(options.outHeight / maxSide);
            int widthRatio = (int) Math.ceil(options.outWidth / maxSide);

            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }

            options.inJustDecodeBounds = false;
            InputStream imageStream = getContentResolver().openInputStream(pathName);
            Bitmap thumbnail = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            return thumbnail;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the registered launchers arrive at their listener objects; this override only
        // passes the call on.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The first 10 default recent texts and settings come from string resources, and slots
        // 10..19 are empty. loadPreferences uses these as fallbacks, so they must be filled before
        // it runs.
        String[] texts = defaultRecentTexts;
        texts[0] = getString(R.string.recent_text_default_0);
        texts[1] = getString(R.string.recent_text_default_1);
        texts[2] = getString(R.string.recent_text_default_2);
        texts[3] = getString(R.string.recent_text_default_3);
        texts[4] = getString(R.string.recent_text_default_4);
        texts[5] = getString(R.string.recent_text_default_5);
        texts[6] = getString(R.string.recent_text_default_6);
        texts[7] = getString(R.string.recent_text_default_7);
        texts[8] = getString(R.string.recent_text_default_8);
        texts[9] = getString(R.string.recent_text_default_9);
        texts[10] = "";
        texts[11] = "";
        texts[12] = "";
        texts[13] = "";
        texts[14] = "";
        texts[15] = "";
        texts[16] = "";
        texts[17] = "";
        texts[18] = "";
        texts[19] = "";
        String[] settings = defaultRecentTextSettings;
        settings[0] = getString(R.string.recent_text_settings_default_0);
        settings[1] = getString(R.string.recent_text_settings_default_1);
        settings[2] = getString(R.string.recent_text_settings_default_2);
        settings[3] = getString(R.string.recent_text_settings_default_3);
        settings[4] = getString(R.string.recent_text_settings_default_4);
        settings[5] = getString(R.string.recent_text_settings_default_5);
        settings[6] = getString(R.string.recent_text_settings_default_6);
        settings[7] = getString(R.string.recent_text_settings_default_7);
        settings[8] = getString(R.string.recent_text_settings_default_8);
        settings[9] = getString(R.string.recent_text_settings_default_9);
        settings[10] = "";
        settings[11] = "";
        settings[12] = "";
        settings[13] = "";
        settings[14] = "";
        settings[15] = "";
        settings[16] = "";
        settings[17] = "";
        settings[18] = "";
        settings[19] = "";

        loadPreferences();

        if (fullscreenPreferred) {
            // The flag is applied before the content view is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreenActive = true;
        } else {
            fullscreenActive = false;
        }

        // Counts starts. It skips only when the count is exactly 999999. After the feedback prompt
        // onKeyDown sets it to 1000000, which stays above the prompt threshold however much it
        // grows.
        if (applicationStartCount != 999999) {
            applicationStartCount = applicationStartCount + 1;
        }

        // The left icon must be requested before setContentView, and its drawable can be set only
        // after it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.main);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_titlebar);

        sdkVersion = Build.VERSION.SDK_INT;

        // Index equals the number in a "000n" watermark name; slots 13..19 stay 0.
        int[] ids = sampleWatermarkIds;
        ids[0] = R.drawable.sample_watermark_800px;
        ids[1] = R.drawable.sample_watermark_mail;
        ids[2] = R.drawable.sample_watermark_protected;
        ids[3] = R.drawable.sample_watermark_flowers;
        ids[4] = R.drawable.sample_watermark_giftbox;
        ids[5] = R.drawable.sample_watermark_glasses;
        ids[6] = R.drawable.sample_watermark_mustache;
        ids[7] = R.drawable.sample_watermark_merrychristmas;
        ids[8] = R.drawable.sample_watermark_happynewyear;
        ids[9] = R.drawable.sample_watermark_christmashat;
        ids[10] = R.drawable.sample_watermark_specialoffer;
        ids[11] = R.drawable.sample_watermark_sale;
        ids[12] = R.drawable.sample_watermark_topsecret;

        countryCode = "???";
        try {
            // Three-letter country code of the current locale, e.g. "DEU"; the first-start and
            // release-notes dialogs pick assets with it.
            countryCode = getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }

        // onPause releases the lock if it is held.
        wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AddWatermark:WakeLock");

        pendingProcessing = false;
        storagePermissionGranted = false;
        cameraPermissionGranted = false;

        // Permission results arrive later through onRequestPermissionsResult, so the camera flag
        // and, below Android 10, the storage flag may still be false for the rest of onCreate.
        requestMediaLocationPermission();
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
        } else {
            cameraPermissionGranted = false;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 102);
        }
        requestStoragePermission();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        // Ignore the referrer when the app started itself
        referrerHost = "";
        // getReferrer exists from API 22. A referrer host equal to this app's package (either
        // variant) counts as no referrer.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                referrerHost = getReferrer().getHost();
                if (referrerHost.equalsIgnoreCase("com.ixnenix.addwatermark")
                        || referrerHost.equalsIgnoreCase("com.ixnenix.addwatermark.free")) {
                    referrerHost = "";
                }
            } catch (Exception e) {
            }
        }

        // Single shared image
        if ("android.intent.action.SEND".equals(action)) {
            // One shared image becomes the only source. The ReopenFromHistory extra prevents
            // automatic processing, and the read grant is made persistable so the URI can be
            // reopened.
            if (extras.containsKey("android.intent.extra.STREAM")) {
                try {
                    multipleSources = false;
                    Uri streamUri = extras.getParcelable("android.intent.extra.STREAM");
                    pendingProcessing = !extras.containsKey("ReopenFromHistory");
                    sourceFileUri = streamUri;
                    sourceFileName = getFileName(streamUri);
                    sourceRotation = 0;
                    sourceUris.clear();
                    sourceUris.add(streamUri);
                    sourceNames.clear();
                    sourceNames.add(sourceFileName);
                    grantUriPermission(getPackageName(), sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                }
            } else if (extras.containsKey("android.intent.extra.TEXT")) {
                // A SEND carrying only text ends onCreate here, before the views and listeners
                // below are set up.
                return;
            }
        }

        // Several shared images
        if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
            // All shared images are listed in order. The last one becomes the current source and
            // is the only one given a persistable grant here.
            if (extras.containsKey("android.intent.extra.STREAM")) {
                try {
                    multipleSources = true;
                    ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                    sourceUris.clear();
                    sourceNames.clear();
                    for (Parcelable parcelable : streams) {
                        Uri uri = (Uri) parcelable;
                        sourceUris.add(uri);
                        sourceNames.add(getFileName(uri));
                    }
                    pendingProcessing = true;
                    sourceFileUri = (Uri) sourceUris.get(sourceUris.size() - 1);
                    sourceFileName = (String) sourceNames.get(sourceNames.size() - 1);
                    sourceRotation = 0;
                    grantUriPermission(getPackageName(), sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(sourceFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                }
            } else if (extras.containsKey("android.intent.extra.TEXT")) {
                return;
            }
        }

        // 9999 stays as the version when the package lookup fails.
        packageVersionCode = 9999;
        try {
            packageVersionCode = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // First start or update
        int previousBuild = packageBuild;
        // A stored build of -1 (never saved) shows the first-start dialog; any other older build
        // shows the release notes after migrating settings. packageBuild is updated afterwards, so
        // the checks here still see the old build.
        if (previousBuild != packageVersionCode) {
            if (previousBuild < 0) {
                showFirstStartDialog();
            } else {
                if (previousBuild < 2950) {
                    int oldFontIndex = this.fontIndex;
                    if (oldFontIndex >= 4) {
                        // Map the old font order to the current one
                        try {
                            // Renumbers fonts for builds before 2950: the old index selects the
                            // new one from the table, e.g. old 4 becomes 17 and old 5 becomes 39.
                            // An index past the table's end throws and keeps the old value, and
                            // the result is saved at once.
                            this.fontIndex = (new int[]{0, 1, 2, 3, 17, 39, 40, 54, 58, 7, 12, 18, 41, 46, 19, 28, 50, 9, 5,
                                    45, 27, 8, 15, 53, 21, 33, 70, 60, 68, 13, 14, 20, 22, 24, 30, 31, 34, 42, 65, 69,
                                    4, 6, 10, 16, 25, 26, 29, 32, 35, 36, 37, 38, 43, 44, 48, 49, 51, 52, 55, 57, 59,
                                    61, 62, 63, 64, 71, 47, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
                                    88, 89, 90, 91, 92, 93, 94, 95})[oldFontIndex];
                        } catch (Exception e) {
                        }
                        savePreferences();
                    }
                }
                // Builds before 2884 with a downsize target of 800 are moved to 1024.
                if (packageBuild < 2884 && targetDownsizeTo == 800) {
                    targetDownsizeTo = 1024;
                }
                showReleaseNotes();
            }
            packageBuild = packageVersionCode;
            // The first preview after install or update skips the missing-source toast.
            showMissingWarnings = false;
        }

        iconView = findViewById(R.id.main_iv_icon);
        topLeftMenuButton = findViewById(R.id.main_ib_top_menu_left);
        sourceSizeText = findViewById(R.id.main_tv_source_size);
        fileNameText = findViewById(R.id.main_tv_filename);
        sizeText = findViewById(R.id.main_tv_size);
        transparencyText = findViewById(R.id.main_tv_transparency);
        rotationText = findViewById(R.id.main_tv_rotation);
        rotationButton = findViewById(R.id.main_ib_rotation);
        alignmentButton = findViewById(R.id.main_ib_alignment);
        topRightMenuButton = findViewById(R.id.main_ib_top_menu_right);
        editButton = findViewById(R.id.main_ib_edit);
        settingsButton = findViewById(R.id.main_ib_settings);
        previewView = findViewById(R.id.main_iv_preview);
        sizeIcon = findViewById(R.id.main_iv_size);
        // sizeLabel, transparencyLabel and rotationLabel use the same ids as sizeText,
        // transparencyText and rotationText, so each pair is one TextView with two click roles.
        sizeLabel = findViewById(R.id.main_tv_size);
        sizeSeekBar = findViewById(R.id.main_sb_size);
        transparencyIcon = findViewById(R.id.main_iv_transparency);
        transparencyLabel = findViewById(R.id.main_tv_transparency);
        transparencySeekBar = findViewById(R.id.main_sb_transparency);
        rotationIcon = findViewById(R.id.main_iv_rotation);
        rotationLabel = findViewById(R.id.main_tv_rotation);
        rotationSeekBar = findViewById(R.id.main_sb_rotation);

        loadFonts();
        // A stored font index whose slot is empty after loadFonts falls back to the default font
        // 0.
        if (fonts[this.fontIndex] == null) {
            this.fontIndex = 0;
        }

        try {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            // Size of the app's display area in pixels; density converts the dp reserves in
            // loadSourceImage into pixels.
            defaultDisplay.getSize(point);
            displayWidth = point.x;
            displayHeight = point.y;
            density = getResources().getDisplayMetrics().density;
        } catch (Exception e) {
        }

        // Set so the first preview draws the selection frame around the watermark.
        touchInProgress = true;
        paint = new Paint();
        updateControls();
        autoProcessEnabled = false;

        if (pendingProcessing) {
            // shareMenuOption 1 processes shared images automatically, after a yes/no dialog when
            // shareMenuConfirmOption is set. The dialog codes for one image (4 no, 3 yes) differ
            // from those for several (9 no, 5 yes). Without storage permission it shows an error
            // instead of starting WatermarkTask.
            if (shareMenuOption == 1) {
                // Process shared images automatically
                try {
                    if (!multipleSources) {
                        if (shareMenuConfirmOption) {
                            String message = targetAfterSaveOption != 2 ? getString(R.string.auto_processing_confirm_image)
                                    : getString(R.string.auto_processing_and_sharing_confirm_image);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setNegativeButton(R.string.no, new MainDialogListener(this, 4));
                            builder.setPositiveButton(R.string.yes, new MainDialogListener(this, 3));
                            builder.show();
                        } else {
                            autoProcessEnabled = true;
                            if (!storagePermissionGranted) {
                                showErrorDialog(getString(R.string.access_not_granted));
                            } else {
                                new WatermarkTask(this).execute(new String[]{""});
                                savePreferences();
                            }
                        }
                    } else if (shareMenuConfirmOption) {
                        String message = targetAfterSaveOption != 2
                                ? String.format(getString(R.string.auto_processing_confirm_images), sourceUris.size())
                                : String.format(getString(R.string.auto_processing_and_sharing_confirm_images), sourceUris.size());
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message);
                        builder.setNegativeButton(R.string.no, new MainDialogListener(this, 9));
                        builder.setPositiveButton(R.string.yes, new MainDialogListener(this, 5));
                        builder.show();
                    } else {
                        autoProcessEnabled = true;
                        if (!storagePermissionGranted) {
                            showErrorDialog(getString(R.string.access_not_granted));
                        } else {
                            new WatermarkTask(this).execute(new String[]{""});
                            savePreferences();
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // Without auto processing only the last shared image is previewed, and several
                // sources get a message that automatic processing is off.
                loadSourceImage();
                loadWatermarkImage();
                redrawPreview();
                pendingProcessing = false;
                if (multipleSources) {
                    showErrorDialog(getString(R.string.auto_processing_not_enabled));
                }
            }
        } else {
            loadSourceImage();
            loadWatermarkImage();
            redrawPreview();
        }

        iconView.setOnClickListener(new ToolbarClickListener(this, 3));
        sourceSizeText.setOnClickListener(new ToolbarClickListener(this, 4));
        try {
            // Numbered MainClickListener and ToolbarClickListener instances share one class each
            // and tell their buttons apart by the integer.
            topLeftMenuButton.setOnClickListener(new MainClickListener(this, 0));
        } catch (Exception e) {
        }
        fileNameText.setOnClickListener(new MainClickListener(this, 1));
        rotationButton.setOnClickListener(new MainClickListener(this, 2));
        alignmentButton.setOnClickListener(new MainClickListener(this, 3));
        topRightMenuButton.setOnClickListener(new MainClickListener(this, 4));
        editButton.setOnClickListener(new MainClickListener(this, 5));
        settingsButton.setOnClickListener(new MainClickListener(this, 6));
        previewView.setOnTouchListener(this);
        previewView.setOnLongClickListener(new OptionsLongClickListener(this));
        sizeSeekBar.setOnSeekBarChangeListener(sizeSeekBarListener);
        transparencySeekBar.setOnSeekBarChangeListener(transparencySeekBarListener);
        rotationSeekBar.setOnSeekBarChangeListener(rotationSeekBarListener);
        sizeLabel.setOnClickListener(new MainClickListener(this, 7));
        sizeIcon.setOnClickListener(new MainClickListener(this, 8));
        transparencyLabel.setOnClickListener(new MainClickListener(this, 9));
        transparencyIcon.setOnClickListener(new MainClickListener(this, 10));
        rotationLabel.setOnClickListener(new MainClickListener(this, 11));
        rotationIcon.setOnClickListener(new MainClickListener(this, 12));

        // With no saved folder it creates "addwatermark" under external storage and uses it as the
        // default target.
        if (customTargetFolder.length() == 0) {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/addwatermark");
                file.mkdirs();
                customTargetFolder = file.getAbsolutePath();
            } catch (Exception e) {
            }
        }
        // An empty browser path starts at the external storage root.
        if (pictureBrowserLastPath.length() == 0) {
            try {
                File file = new File("" + Environment.getExternalStorageDirectory());
                file.mkdirs();
                pictureBrowserLastPath = file.getAbsolutePath();
            } catch (Exception e) {
            }
        }
        getPackageName().equals("com.ixnenix.addwatermark");
    }

    @Override
    public final void onDestroy() {
        // Dismissing here keeps a progress dialog from outliving the destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With askOnExit, Back asks first and MainDialogListener 7 handles the yes answer.
        if (askOnExit && keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Set the dialog message
            builder.setMessage(R.string.really_quit);
            builder.setNegativeButton(R.string.no, null);
            builder.setPositiveButton(R.string.yes, new MainDialogListener(this, 7));
            builder.show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (clearCameraCacheOnExit) {
                // Delete cached camera images except the current source
                try {
                    // Deletes cached camera captures except the one whose path contains the
                    // current source name. An empty sourceFileName matches every path and keeps
                    // all files.
                    File file = new File(getFilesDir() + File.separator
                            + "camera-images", "");
                    if (file.isDirectory()) {
                        String[] children = file.list();
                        for (int i = 0; i < children.length; i++) {
                            if ((file.getAbsolutePath() + File.separator + children[i]).lastIndexOf(sourceFileName) == -1) {
                                new File(file, children[i]).delete();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Ask for feedback once after enough starts and saves
            if (applicationStartCount < 1000000 && applicationStartCount >= 5 && applicationSaveCount >= 10) {
                applicationStartCount = 1000000;
                applicationSaveCount = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_dialog_info);
                builder.setTitle(R.string.feedback);
                builder.setMessage(R.string.give_feedback);
                builder.setNegativeButton(R.string.cancel, new MainDialogListener(this, 7));
                builder.setPositiveButton(R.string.comment, new MainDialogListener(this, 6));
                builder.show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on each pause stores all settings before the app can be stopped or killed.
        savePreferences();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty result array, such as a cancelled request, counts as not granted.
                storagePermissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                return;
            case 102:
                cameraPermissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                return;
            case 103:
                if (grantResults.length > 0) {
                    int mediaLocationResult = grantResults[0];
                }
                return;
            default:
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Rebuilds state from stored preferences and fonts, then reloads both pictures and
        // redraws, so the preview matches any settings saved while the activity was stopped.
        loadPreferences();

        loadFonts();
        if (fonts[this.fontIndex] == null) {
            this.fontIndex = 0;
        }

        updateControls();
        loadSourceImage();
        loadWatermarkImage();
        redrawPreview();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        System.gc();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Uses the first pointer, or with two pointers their midpoint. Distance and angle between
        // them drive size and rotation. The angle from atan2 plus 180 lies in 0..360.
        float x = event.getX(0);
        float y = event.getY(0);
        boolean multiTouch = event.getPointerCount() > 1;
        float touchY;
        float angle;
        float distance;
        if (!multiTouch) {
            touchY = y;
            angle = 0.0F;
            distance = 0.0F;
        } else {
            // Pinch: center point, distance and angle of the two pointers
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            float centerX = (x + x1) / 2.0F;
            touchY = (y + y1) / 2.0F;
            float dx = x - x1;
            float dy = y - y1;
            distance = (float) Math.sqrt(dy * dy + dx * dx);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 180.0F;
            // The first two-finger event records the start distance, angle, size and rotation;
            // later ones compare against them.
            if (!pinching) {
                pinchStartDistance = distance;
                pinchStartAngle = angle;
                pinchStartSize = relativeSize;
                pinchStartRotation = this.watermarkRotation;
            }
            pinching = true;
            x = centerX;
        }
        // In portrait the preview is centred horizontally, so half the spare width is subtracted:
        // display 1080 and preview 810 shift x by 135. Both coordinates are then clamped to the
        // preview.
        if (displayWidth < displayHeight) {
            x -= (displayWidth - previewWidth) / 2;
        }
        if (x < 0.0F) {
            x = 0.0F;
        }
        float width = previewWidth;
        if (x > width) {
            x = width;
        }
        if (touchY < 0.0F) {
            touchY = 0.0F;
        }
        float height = previewHeight;
        if (touchY > height) {
            touchY = height;
        }
        if (!touchedWatermark) {
            touchOffsetX = 0.0F;
            touchOffsetY = 0.0F;
        }
        // Updates the free position on every event except single-finger events after a pinch, so
        // lifting one finger does not make the watermark jump to the other.
        if (multiTouch || !pinching) {
            watermarkXPercent = (x - touchOffsetX) / width * 100.0F;
            watermarkYPercent = (touchY - touchOffsetY) / height * 100.0F;
            if (multiTouch) {
                if (pinchStartDistance == 0.0F) {
                    pinchStartDistance = 1.0F;
                }
                // Size scales with finger distance: a pinch from 200 px to 300 px starting at size
                // 40 gives 60, clamped to 1..100.
                relativeSize = (int) (distance / pinchStartDistance * pinchStartSize);
                if (relativeSize > 100) {
                    relativeSize = 100;
                }
                if (relativeSize < 1) {
                    relativeSize = 1;
                }
                sizeSeekBar.setProgress(relativeSize);
                // The rotation is the start rotation plus the change in angle, wrapped into
                // -180..180. It snaps within 5 degrees to 0, ±90 or ±180: starting at 10 and
                // turning 83 degrees gives 93, which snaps to 90.
                int rotation = (int) (pinchStartRotation + angle - pinchStartAngle);
                this.watermarkRotation = rotation;
                if (rotation > 180) {
                    rotation -= 360;
                    this.watermarkRotation = rotation;
                }
                int currentRotation = this.watermarkRotation;
                if (currentRotation < -180) {
                    currentRotation += 360;
                    this.watermarkRotation = currentRotation;
                }
                // Snap to right angles
                if (Math.abs(this.watermarkRotation) < 5) {
                    this.watermarkRotation = 0;
                }
                if (Math.abs(this.watermarkRotation - 90) < 5) {
                    this.watermarkRotation = 90;
                }
                if (Math.abs(this.watermarkRotation + 90) < 5) {
                    this.watermarkRotation = -90;
                }
                if (Math.abs(this.watermarkRotation - 180) < 5) {
                    this.watermarkRotation = 180;
                }
                if (Math.abs(this.watermarkRotation + 180) < 5) {
                    this.watermarkRotation = -180;
                }
                rotationSeekBar.setProgress(this.watermarkRotation + 180);
                rotationText.setText(this.watermarkRotation + "°");
            }
        }
        int action = event.getAction();
        // ACTION_DOWN inside the last drawn box starts a drag with the grab offset from the box
        // centre; outside it marks the gesture as a move of the watermark to the touch point.
        if (action == MotionEvent.ACTION_DOWN) {
            pinching = false;
            touchInProgress = true;
            touchStartX = x;
            touchStartY = touchY;
            if (x >= watermarkLeft && x <= watermarkRight && touchY >= watermarkTop && touchY <= watermarkBottom) {
                // Touched inside the watermark: keep the grab offset from its center
                touchedWatermark = true;
                dragOutside = false;
                touchOffsetX = x - ((watermarkRight - watermarkLeft) / 2.0F + watermarkLeft);
                touchOffsetY = touchY - ((watermarkBottom - watermarkTop) / 2.0F + watermarkTop);
                watermarkXPercent = (x - touchOffsetX) / previewWidth * 100.0F;
                watermarkYPercent = (touchY - touchOffsetY) / previewHeight * 100.0F;
            } else {
                touchedWatermark = false;
                dragOutside = true;
            }
            redrawPreview();
        } else if (action == MotionEvent.ACTION_UP) {
            if (touchInProgress) {
                touchInProgress = false;
                if (dragOutside) {
                    // Moved by hand: switch to free positioning
                    watermarkAlignment = Math.abs(watermarkAlignment) * -1;
                    alignmentButton.setImageResource(R.drawable.ic_btn_align_none);
                }
                redrawPreview();
                touchedWatermark = false;
                pinching = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && touchInProgress) {
            // Moving 2 px or less after grabbing the watermark still counts as a tap, so ACTION_UP
            // leaves the alignment unchanged.
            if (Math.abs(touchStartX - x) <= 2.0F && Math.abs(touchStartY - touchY) <= 2.0F && touchedWatermark) {
                dragOutside = false;
            } else {
                dragOutside = true;
            }
            redrawPreview();
        }
        // Returning false lets the view continue its own handling, so the long-click listener on
        // the preview still works.
        return false;
    }

    public final void addToHistory(Uri uri, String name) {

        // The newest entry goes to slot 0 and the oldest in slot 49 is dropped. The URI list must
        // already hold entries, as loadPreferences provides, since its last element is removed
        // before inserting.
        for (int i = historyFileNames.length - 1; i > 0; i--) {
            historyFileNames[i] = historyFileNames[i - 1];
        }
        historyFileNames[0] = name;

        historyFileUris.remove(historyFileUris.size() - 1);
        historyFileUris.add(0, uri);
    }

    // Compute the rotated size, plus the watermark background margin if enabled
    public final PointF computeRotatedBounds(float width, float height, int rotation, int lineCount) {

        // Returns the axis-aligned size of a width x height box rotated by rotation degrees. For a
        // text watermark with a background the box first grows by the background padding, which
        // uses twice the per-line height. Example: height 100, 2 lines, margin 20 gives lineFactor
        // 100 and adds 20 to both sides' totals, matching drawWatermarkText.
        PointF resultPoint = new PointF();

        if (watermarkType == 1 && backgroundEnabled) {
            float margin = backgroundMargin;
            if (margin > 0.0F) {
                float lineFactor = height / lineCount * 2.0F;
                width = lineFactor * margin / 100.0F + width;
                height = lineFactor * margin / 100.0F + height;
            }
        }

        float rotationRad = (float) Math.toRadians(rotation);
        double cos = Math.cos(rotationRad);
        double sin = Math.sin(rotationRad);
        double halfWidth = width / 2.0F;
        double halfHeight = height / 2.0F;

        // Rotate the four corners
        float x1 = (float) (sin * halfHeight + cos * -halfWidth);
        float y1 = (float) (cos * halfHeight + sin * halfWidth);
        float x2 = (float) (sin * halfHeight + cos * halfWidth);
        float y2 = (float) (cos * halfHeight + sin * -halfWidth);
        float x3 = (float) (sin * -halfHeight + cos * halfWidth);
        float y3 = (float) (cos * -halfHeight + sin * -halfWidth);
        float x4 = (float) (sin * -halfHeight + cos * -halfWidth);
        float y4 = (float) (cos * -halfHeight + sin * halfWidth);

        float rotatedWidth = Math.max(Math.max(x1, x2), Math.max(x3, x4)) - Math.min(Math.min(x1, x2), Math.min(x3, x4));
        float rotatedHeight = Math.max(Math.max(y1, y2), Math.max(y3, y4)) - Math.min(Math.min(y1, y2), Math.min(y3, y4));
        resultPoint.x = rotatedWidth;
        resultPoint.y = rotatedHeight;

        return resultPoint;
    }

    // Compute position by alignment type and margin
    public final PointF computeAnchorPosition(float rotatedWidth, float rotatedHeight, int currentPreviewWidth, int currentPreviewHeight) {

        // Returns the centre point for the watermark. Edge alignments keep the rotated box one
        // margin away from the edge, with the margin in pixels always taken from the preview
        // width. Example: preview 1000x750, margin 3 (30 px), bottom right (6), rotated size
        // 200x100 gives x = 1000 - 130 = 870 and y = 750 - 30 - 50 = 670. The 50/100 centre terms
        // use integer math, so width 1001 gives 500.
        PointF anchorPoint = new PointF();
        anchorPoint.x = currentPreviewWidth * 50 / 100;
        anchorPoint.y = currentPreviewHeight * 50 / 100;

        if (watermarkAlignment <= 0) { // free position
            anchorPoint.x = watermarkXPercent * currentPreviewWidth / 100;
            anchorPoint.y = watermarkYPercent * currentPreviewHeight / 100;
        } else if (watermarkAlignment == 1) {
            anchorPoint.x = currentPreviewWidth * 50 / 100;
            anchorPoint.y = currentPreviewHeight * 50 / 100;
        } else if (watermarkAlignment == 2) {
            anchorPoint.x = rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100;
            anchorPoint.y = rotatedHeight / 2 + watermarkMargin * currentPreviewWidth / 100;
        } else if (watermarkAlignment == 3) {
            anchorPoint.x = currentPreviewWidth * 50 / 100;
            anchorPoint.y = rotatedHeight / 2 + watermarkMargin * currentPreviewWidth / 100;
        } else if (watermarkAlignment == 4) {
            anchorPoint.x = currentPreviewWidth - (rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100);
            anchorPoint.y = rotatedHeight / 2 + watermarkMargin * currentPreviewWidth / 100;
        } else if (watermarkAlignment == 5) {
            anchorPoint.x = currentPreviewWidth - (rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100);
            anchorPoint.y = currentPreviewHeight * 50 / 100;
        } else if (watermarkAlignment == 6) {
            anchorPoint.x = currentPreviewWidth - (rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100);
            anchorPoint.y = currentPreviewHeight - watermarkMargin * currentPreviewWidth / 100 - rotatedHeight / 2;
        } else if (watermarkAlignment == 7) {
            anchorPoint.x = currentPreviewWidth * 50 / 100;
            anchorPoint.y = currentPreviewHeight - watermarkMargin * currentPreviewWidth / 100 - rotatedHeight / 2;
        } else if (watermarkAlignment == 8) {
            anchorPoint.x = rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100;
            anchorPoint.y = currentPreviewHeight - watermarkMargin * currentPreviewWidth / 100 - rotatedHeight / 2;
        } else if (watermarkAlignment == 9) {
            anchorPoint.x = rotatedWidth / 2 + watermarkMargin * currentPreviewWidth / 100;
            anchorPoint.y = currentPreviewHeight * 50 / 100;
        }
        return anchorPoint;
    }

    // Settings of an image watermark for the recent list
    public final String getImageWatermarkSettings() {
        // Nine semicolon fields in this order, with Locale.US so decimals use ".", e.g.
        // "50;40;0;-1;3.0;50.0;50.0;false;false".
        String result = "";
        try {
            result = String.format(Locale.US, "%d;%d;%d;%d;%.1f;%.1f;%.1f;%b;%b", watermarkTransparency, relativeSize,
                    watermarkRotation, watermarkAlignment, watermarkMargin, watermarkXPercent, watermarkYPercent,
                    imageWatermarkFlipHorizontal, imageWatermarkFlipVertical);
        } catch (Exception ignored) {
        }
        return result;
    }

    // Settings of a text watermark for the recent list
    public final String getTextWatermarkSettings() {
        // The first seven fields match the image format and end with ";", followed by 16
        // text-style fields: colour, font, shadow, stroke, background and text alignment, 23
        // fields in all.
        String result = "";
        try {
            result = String.format(Locale.US, "%d;%d;%d;%d;%.1f;%.1f;%.1f;", watermarkTransparency, relativeSize,
                    watermarkRotation, watermarkAlignment, watermarkMargin, watermarkXPercent, watermarkYPercent);
            result = result + String.format(Locale.US, "%d;%d;%b;%.1f;%.1f;%.1f;%d;%b;%.1f;%d;%b;%.1f;%.1f;%d;%d;%d",
                    watermarkColor, fontIndex, watermarkShadowed, shadowRadius, shadowOffsetX,
                    shadowOffsetY, shadowColor, watermarkStroked, strokeWidth, strokeColor,
                    backgroundEnabled, backgroundMargin, backgroundCornerRadius, backgroundColor, textHorizontalAlignment,
                    textVerticalAlignment);
        } catch (Exception ignored) {
        }
        return result;
    }

    // Draw source image and watermark into the preview
    public final void redrawPreview() {

        // Clears to white, draws the scaled source, measures the watermark, positions it with
        // computeRotatedBounds and computeAnchorPosition, draws it on a canvas rotated about the
        // anchor, then stores its hit box and invalidates the view. Each stage has its own try, so
        // a failure in one still lets the later ones run. It needs previewCanvas and
        // scaledSourceBitmap from loadSourceImage.
        int currentPreviewWidth = previewWidth;
        int currentPreviewHeight = previewHeight;

        try {
            // Clear canvas to put the background image
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            previewCanvas.drawRect(0, 0, currentPreviewWidth, currentPreviewHeight, paint);
        } catch (Exception ignored) {
        }

        float textWidth = 0.0F;

        // Draw source bitmap
        try {
            Matrix mat = new Matrix();

            if (displayRotation == 0) {
                previewCanvas.drawBitmap(scaledSourceBitmap, 0, 0, null);
            } else if (displayRotation == 90) {
                // The pivot for 90 degrees is half the preview width and for 270 half the preview
                // height. This maps the unrotated bitmap exactly into the swapped preview: at 90
                // degrees a point (x, y) goes to (previewWidth - y, x), at 270 to (y,
                // previewHeight - x).
                mat.setRotate(displayRotation, (float) currentPreviewWidth / 2, (float) currentPreviewWidth / 2);
                previewCanvas.drawBitmap(scaledSourceBitmap, mat, null);
            } else if (displayRotation == 180) {
                mat.setRotate(displayRotation, (float) currentPreviewWidth / 2, (float) currentPreviewHeight / 2);
                previewCanvas.drawBitmap(scaledSourceBitmap, mat, null);
            } else if (displayRotation == 270) {
                mat.setRotate(displayRotation, (float) currentPreviewHeight / 2, (float) currentPreviewHeight / 2);
                previewCanvas.drawBitmap(scaledSourceBitmap, mat, null);
            }
        } catch (Exception ignored) {
        }

        int landscapeWidth, landscapeHeight;
        // landscapeWidth is always the longer preview side, so watermark sizing gives the same
        // result in either orientation.
        if (currentPreviewWidth > currentPreviewHeight) {
            landscapeWidth = currentPreviewWidth;
            landscapeHeight = currentPreviewHeight;
        } else {
            landscapeHeight = currentPreviewWidth;
            landscapeWidth = currentPreviewHeight;
        }

        String[] textLines = new String[0];
        PointF anchorPoint = new PointF();
        float textHeight = 0.0F;
        float textSize = 0.0F;
        int alpha = 0;
        int longestLineIndex = 1;
        int linesNumber = 1;
        boolean measured = false;

        // Measure watermark
        try {
            // Inverse the transparency
            alpha = 255 - Math.round(watermarkTransparency * 255 / 100);
            if (alpha > 255) alpha = 255;
            if (alpha < 0) alpha = 0;

            paint.setAlpha(alpha);

            if (watermarkType == 2) { // Image

                int newWidth, newHeight;
                // The watermark's longer side gets relativeSize percent of the longer preview
                // side: a 1080x270 watermark at size 50 on a 1080 wide frame becomes 540x135. A
                // zero result is forced to 1x1 so scaling cannot fail.
                if (watermarkWidth > watermarkHeight) {
                    newWidth = landscapeWidth * relativeSize / 100;
                    newHeight = watermarkWidth != 0 ? watermarkHeight * newWidth / watermarkWidth : 0;
                } else {
                    newHeight = landscapeWidth * relativeSize / 100;
                    newWidth = watermarkHeight != 0 ? watermarkWidth * newHeight / watermarkHeight : 0;
                }
                if (newHeight == 0 || newWidth == 0) {
                    newWidth = 1;
                    newHeight = 1;
                }

                scaledWatermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, newWidth, newHeight, true);

                textHeight = newHeight;
                textSize = 0.0F;
                longestLineIndex = 1;
                textWidth = newWidth;
                linesNumber = 1;

            } else if (watermarkType == 1) { // Text

                String exifText;
                // Tokens are expanded only when the text contains "%"; an empty expansion falls
                // back to the raw text.
                if (watermarkText.indexOf("%") != -1) {
                    exifText = expandTokens(sourceWidth, sourceHeight, watermarkText, sourceFileName);
                } else {
                    exifText = "";
                }
                if (exifText == "" || exifText == null) {
                    exifText = watermarkText;
                }
                Typeface typeface = fonts[fontIndex];
                if (typeface != null) {
                    paint.setTypeface(typeface);
                }

                // Multiline
                float baseSize = landscapeHeight;
                paint.setTextSize(baseSize);
                Rect rect = new Rect();
                textLines = exifText.split("\n");
                linesNumber = textLines.length;

                // Measure longest line
                float longestLineWidth = 0.0F;
                longestLineIndex = 1;
                for (int k = 0; k <= linesNumber - 1; k++) {
                    paint.getTextBounds(textLines[k], 0, textLines[k].length(), rect);
                    if (rect.width() >= longestLineWidth) {
                        longestLineWidth = rect.width();
                        longestLineIndex = k;
                    }
                }

                if (longestLineWidth > 0.0F) {
                    int pixelArea = landscapeHeight * landscapeWidth;
                    // Text width grows linearly with size, so this makes the longest line span
                    // relativeSize percent of landscapeWidth. At base size H the widest line is L;
                    // textSize = H x W x rel / (100 L) makes it W x rel / 100 wide, 540 px for W
                    // 1080 and size 50.
                    textSize = pixelArea * relativeSize / (longestLineWidth * 100.0F);
                    if (textSize < 1.0F) textSize = 1.0F;
                } else {
                    // When every line is empty, a tenth of the base size is used instead.
                    textSize = baseSize / 10.0F;
                }

                // Set new text size and get bitmap size
                paint.setTextSize(textSize);
                paint.getTextBounds(textLines[longestLineIndex], 0, textLines[longestLineIndex].length(), rect);
                textWidth = rect.width();
                // Height allows one textSize per line; drawWatermarkText spaces the lines by the
                // same amount.
                textHeight = linesNumber * textSize;
            }
            measured = true;
        } catch (Exception e) {
            textHeight = 0.0F;
            textSize = 0.0F;
            linesNumber = 1;
            longestLineIndex = 1;
        }

        if (measured) {
            try {
                // Include the background margin into the rotation math
                PointF size = computeRotatedBounds(textWidth, textHeight, watermarkRotation, linesNumber);
                anchorPoint = computeAnchorPosition(size.x, size.y, currentPreviewWidth, currentPreviewHeight);
            } catch (Exception ignored) {
            }
        }

        // Draw watermark at the calculated position
        try {
            previewCanvas.save();

            // The canvas turns around the anchor, so the watermark can be drawn as an upright box
            // centred on it; restore below undoes the turn.
            previewCanvas.rotate(watermarkRotation, anchorPoint.x, anchorPoint.y);

            float newLeft = anchorPoint.x - textWidth / 2.0F;
            float newTop = anchorPoint.y - textHeight / 2.0F;
            float newRight = anchorPoint.x + textWidth / 2.0F;
            float newBottom = anchorPoint.y + textHeight / 2.0F;

            if (watermarkType == 1) {
                // drawWatermarkText may enlarge the box when a background is on and returns the
                // new size and edges, which become the hit box.
                float[] bounds = drawWatermarkText(previewCanvas, paint, alpha, textSize, linesNumber, longestLineIndex, textLines,
                        anchorPoint, textWidth, textHeight, newLeft, newTop, newRight, newBottom);
                textWidth = bounds[0];
                textHeight = bounds[1];
                newLeft = bounds[2];
                newTop = bounds[3];
                newRight = bounds[4];
                newBottom = bounds[5];
            } else if (watermarkType == 2) {
                paint.setAlpha(alpha);
                previewCanvas.drawBitmap(scaledWatermarkBitmap, newLeft, newTop, paint);
            }

            // The stored box is in the rotated drawing frame, i.e. the unrotated rectangle around
            // the anchor.
            watermarkTop = newTop;
            watermarkBottom = newBottom;
            watermarkLeft = newLeft;
            watermarkRight = newRight;
            watermarkDrawnWidth = textWidth;
            watermarkDrawnHeight = textHeight;

        } catch (Exception ignored) {
        }

        try {
            // Draw selection rect
            paint.setColor(0xFFFF66FF);
            paint.setStyle(Paint.Style.FILL);
            // The frame is drawn before restore, so it turns with the watermark and sits 4 px
            // outside its box.
            if (touchInProgress) {
                paint.setAlpha(255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                float borderThickness = 4;
                previewCanvas.drawRect(watermarkLeft - borderThickness, watermarkTop - borderThickness,
                        watermarkRight + borderThickness, watermarkBottom + borderThickness, paint);
            }

            previewCanvas.restore();

            // Adjust the boundaries after rotation
            if (watermarkRotation == 90 || watermarkRotation == -90 || watermarkRotation == 270) {
                float verticalShift = (watermarkDrawnHeight - watermarkDrawnWidth) / 2.0F;
                watermarkTop = watermarkTop + verticalShift;
                watermarkBottom = watermarkBottom - verticalShift;
                float horizontalShift = (watermarkDrawnWidth - watermarkDrawnHeight) / 2.0F;
                watermarkLeft = watermarkLeft + horizontalShift;
                watermarkRight = watermarkRight - horizontalShift;
            }

            // Refresh view
            previewView.invalidate();

        } catch (Exception ignored) {
        }
    }

    // Draw the text lines with background, shadow and stroke; returns the resulting size and bounds
    public final float[] drawWatermarkText(Canvas sourceCanvas, Paint sourcePaint, int alpha, float textSize, int linesNumber, int longestLineIndex, String[] textLines, PointF anchorPoint, float textWidth, float textHeight, float newLeft, float newTop, float newRight, float newBottom) {
        // Draws on a canvas that redrawPreview has already rotated. It returns {width, height,
        // left, top, right, bottom} of the drawn box: the text box itself or the larger background
        // box.
        Rect rect = new Rect();
        sourcePaint.setTextSize(textSize);

        float boxHeight;
        float resultWidth;
        float resultHeight;
        if (backgroundEnabled) {
            // Padding is twice textSize times the margin percent: textSize 60 with margin 20 adds
            // 24 px to width and height, 12 on each side.
            float padding = textSize * 2.0F * backgroundMargin / 100.0F;
            boxHeight = padding + textHeight;
            resultWidth = padding + textWidth;
            resultHeight = boxHeight;

            newLeft = anchorPoint.x - resultWidth / 2.0F;
            newTop = anchorPoint.y - boxHeight / 2.0F;
            newRight = anchorPoint.x + resultWidth / 2.0F;
            newBottom = anchorPoint.y + boxHeight / 2.0F;
        } else {
            resultWidth = textWidth;
            resultHeight = textHeight;
            boxHeight = 0.0F;
        }

        // Get longest line bounds
        String longestLine = textLines[longestLineIndex];
        sourcePaint.getTextBounds(longestLine, 0, longestLine.length(), rect);

        float x;
        // x is the drawText anchor for the chosen Paint.Align. Left and right place it at the box
        // edges, corrected by the longest line's left bearing; centre uses the anchor. Shorter
        // lines then line up against that edge or centre.
        switch (textHorizontalAlignment) {
            case 1: // center
                sourcePaint.setTextAlign(Paint.Align.CENTER);
                x = anchorPoint.x;
                break;

            case 2: // right
                sourcePaint.setTextAlign(Paint.Align.RIGHT);
                x = rect.left + (textWidth / 2.0F + anchorPoint.x);
                break;

            default: // Left
                sourcePaint.setTextAlign(Paint.Align.LEFT);
                x = anchorPoint.x - textWidth / 2.0F - rect.left;
                break;
        }

        // Get different text extends
        sourcePaint.getTextBounds("A1lg", 0, 4, rect);
        float top = rect.bottom;
        sourcePaint.getTextBounds("01AB", 0, 4, rect);
        float bottom = rect.bottom;
        sourcePaint.getFontMetrics();

        float y;
        switch (textVerticalAlignment) {
            case 0: // Top
                y = textHeight / 2.0F + anchorPoint.y - top;
                break;

            case 2: // Bottom
                y = textHeight / 2.0F + anchorPoint.y - bottom;
                break;

            default: // Middle
                y = textHeight / 2.0F + anchorPoint.y - (top + bottom) / 2.0F;
                break;
        }

        // Background rect
        if (backgroundEnabled) {
            sourcePaint.setStyle(Paint.Style.FILL);
            // Multiplying by 16777216 (2^24) moves alpha into the top byte, so alpha 128 with
            // colour 0x0000FF gives 0x800000FF in wrapping int arithmetic. Alpha 0 is replaced by
            // 1. The corner radius is a percent of the box height.
            sourcePaint.setColor((alpha == 0 ? 1 : alpha) * 16777216 + backgroundColor);
            float cornerRadius = boxHeight * backgroundCornerRadius / 100.0F;
            sourceCanvas.drawRoundRect(newLeft, newTop, newRight, newBottom, cornerRadius, cornerRadius, sourcePaint);
        }

        if (watermarkShadowed) {
            int finalShadowColor = (alpha == 0 ? 1 : alpha) * 16777216 + shadowColor;
            // Shadow sizes scale with the text: radius 5 and offsets 3 at textSize 60 give 3 px
            // and 1.8 px.
            sourcePaint.setShadowLayer(shadowRadius * textSize / 100, shadowOffsetX * textSize / 100, shadowOffsetY * textSize / 100, finalShadowColor);
        }

        // Draw stroke if enabled
        if (watermarkStroked) {
            int finalStrokeColor = (alpha == 0 ? 1 : alpha) * 16777216 + strokeColor;
            sourcePaint.setStyle(Paint.Style.STROKE);
            sourcePaint.setStrokeWidth(strokeWidth * textSize / 100);
            sourcePaint.setColor(finalStrokeColor);

            int lineOffset = 0;
            // Lines are drawn from the last upwards, each textSize higher. With 3 lines at
            // textSize 60 they sit at y, y - 60 and y - 120; the offset is truncated to whole
            // pixels.
            for (int k = linesNumber; k >= 1; k--) {
                sourceCanvas.drawText(textLines[k - 1], x, y - lineOffset, sourcePaint);
                lineOffset = (int) (lineOffset + textSize);
            }
        }

        // Draw text
        sourcePaint.setStyle(Paint.Style.FILL);
        sourcePaint.setColor(watermarkColor);
        sourcePaint.setAlpha(alpha);
        // When stroked, the fill pass has no shadow, so the shadow comes only from the stroke pass
        // drawn underneath.
        if (watermarkStroked) {
            sourcePaint.setShadowLayer(0, 0, 0, 0);
        }

        int lineOffset = 0;
        for (int k = linesNumber; k >= 1; k--) {
            sourceCanvas.drawText(textLines[k - 1], x, y - lineOffset, sourcePaint);
            lineOffset = (int) (lineOffset + textSize);
        }
        // Clear shadow for other elements
        sourcePaint.setShadowLayer(0, 0, 0, 0);
        return new float[]{resultWidth, resultHeight, newLeft, newTop, newRight, newBottom};
    }

    // Built-in sample watermarks are named "000" followed by their index
    public final int getWatermarkResourceId(String name) {
        // Names of 4 to 6 characters starting with "000" are parsed as numbers: "0003" gives index
        // 3 and "000012" index 12. A name that does not parse uses index 0; anything else returns
        // -1, meaning a user file.
        int result = -1;

        if (name.length() > 3 && name.length() <= 6 && name.indexOf("000") == 0) {

            int value = 0;
            try {
                value = Integer.parseInt(name);
            } catch (NumberFormatException nfe) {
            }

            result = sampleWatermarkIds[value];
        }

        return result;
    }

    /**
     * Clears the array and fills slots 0..72 with 4 system faces and 69 asset fonts. User fonts
     * are packed from slot 73 in list order. Entries that fail to open are set to null and then
     * removed, with fontIndex shifted to match. Example: user fonts A, B, C with B failing end up
     * as A in 73 and C in 74; a fontIndex of 75 becomes 74 and one of 74 becomes 0.
     */
    public final void loadFonts() {
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = null;
        }

        // Standard system fonts
        int slot = 0;
        fonts[slot++] = Typeface.DEFAULT;
        fonts[slot++] = Typeface.DEFAULT_BOLD;
        fonts[slot++] = Typeface.MONOSPACE;
        fonts[slot++] = Typeface.SERIF;
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/alegreya.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/alexbrush.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/amadeus.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/amaranth.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/arimo.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/artbrush.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/arvoregular.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/avdiraj.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/bergamostd.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/blackjack.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/broken15.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/cambo.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/carousel.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/cartogothic.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/chunkfive.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/chunky.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/creditvalley.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/cuprum.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/days.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/dejavuserif.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/distantgalaxy.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/eastmarket.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/edmunds.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/england.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/erikaormig.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/flavorsregular.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/greenfuz.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/harabara.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/hartingplain.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/journal.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/judson.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/justoldfashion.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/kingthings.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/komtxtti.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/kulminoituva.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/leaguegothic.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/learningcurve.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/lmmonolt.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/luxiserif.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/magenta.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/metrophobic.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/oldstamper.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/orbitron.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/otfpoc.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/paulmaul.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/piedraregular.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/plainblack.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/playtime.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/pusab.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/qlassiktb.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/redressed.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/resagokr.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/riesling.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/serifbeta.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/sfarchery.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/spicyrice.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/telegramaraw.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/titanone.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/trocchi.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/truecrimes.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/ukijkuyb.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/ukijqolyazma.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/vanilla.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/vollkorn.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/vtypewriter.ttf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/wcmanonegrabta.otf");
        fonts[slot++] = Typeface.createFromAsset(getAssets(), "fonts/yiggivoo.otf");

        // User fonts
        ParcelFileDescriptor pfd = null;
        int k = 0;
        for (int j = 0; j < userFontUris.size(); j++) {
            try {
                if (userFontUris.get(j) != null) {
                    pfd = getContentResolver().openFileDescriptor((Uri) userFontUris.get(j), "r");
                    // k counts only successful loads, so later fonts move down into the slots of
                    // failed ones; Typeface.Builder reads the open descriptor before it is closed
                    // in finally.
                    fonts[73 + k] = new Typeface.Builder(pfd.getFileDescriptor()).build();

                    String fontName = getFileName((Uri) userFontUris.get(j));
                    k++;
                }
            } catch (Exception e) {
                // A font that cannot be opened or built is set to null here and removed from the
                // list below.
                userFontUris.set(j, null);
            } finally {
                try {
                    pfd.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Remove null entries from list and change fontIndex accordingly
        try {
            int nullCount = 0;
            for (int i = userFontUris.size() - 1; i >= 0; i--) {
                if (userFontUris.get(i) == null) {
                    userFontUris.remove(i);
                    if (this.fontIndex == 73 + i) {
                        this.fontIndex = 0;
                    }
                    if (this.fontIndex > 73 + i) {
                        this.fontIndex--;
                    }
                    nullCount++;
                }
            }
            if (nullCount > 0) {
                // Saves only when entries were removed, so the compacted list and the adjusted
                // fontIndex are stored.
                savePreferences();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads every setting with a default for each missing key and migrates older formats: any
     * after-save option above 0 becomes 2, TargetFolderType -1 comes from the old
     * CustomTargetFolderIsEnabled flag, and WatermarkType 0 comes from WatermarkAsText. An
     * exception returns before the user font list is read.
     */
    public final void loadPreferences() {

        SharedPreferences preferences;
        int fontSlot;

        try {

            preferences = PreferenceHelper.getPreferences(this);

            this.targetJpegQuality = preferences.getInt("TargetJpegQuality", 90);
            this.targetAfterSaveOption = preferences.getInt("TargetAfterSaveOption", 0);
            if (this.targetAfterSaveOption > 0) {
                this.targetAfterSaveOption = 2;
            }
            this.targetResized = preferences.getBoolean("TargetResized", false);
            this.targetDownsizeTo = preferences.getInt("TargetDownsizeTo", 1024);
            this.autoDownsizeEnabled = preferences.getBoolean("TargetAutoDownsizeEnabled", true);
            this.replaceOriginal = preferences.getBoolean("TargetReplaceOriginal", false);
            this.nameAddition = preferences.getString("TargetNameAddition", "_wm");
            this.targetExifEnabled = preferences.getBoolean("TargetExifEnabled", true);
            this.customTargetFolder = preferences.getString("CustomTargetFolder", "");
            this.customTargetFolderEnabled = preferences.getBoolean("CustomTargetFolderIsEnabled", false);

            this.targetFolderType = preferences.getInt("TargetFolderType", -1);
            if (this.targetFolderType == -1) {
                if (this.customTargetFolderEnabled) {
                    this.targetFolderType = 2;
                } else {
                    this.targetFolderType = 1;
                }
            }

            this.use32BitsForBitmaps = preferences.getBoolean("Use32BitsForBitmaps", true);
            this.shareMenuOption = preferences.getInt("ShareMenuOption", 1);
            this.shareMenuConfirmOption = preferences.getBoolean("ShareMenuConfirmOption", true);
            this.pictureBrowserLastPath = preferences.getString("PictureBrowserLastPath", "");

            this.watermarkAsText = preferences.getBoolean("WatermarkAsText", true);
            watermarkType = preferences.getInt("WatermarkType", 0);

            if (watermarkType == 0) {
                watermarkType = this.watermarkAsText ? 1 : 2;
            }

            this.watermarkQrCode = preferences.getString("WatermarkQrCode", "[QR Code]");
            this.watermarkText = preferences.getString("WatermarkText", "Sample text");

            // Convert old single-token texts
            if (this.watermarkText.lastIndexOf("%datetime") == 0 && this.watermarkText.lastIndexOf("%") == 0) {
                this.watermarkText = "%date% %time%";
            }
            if (this.watermarkText.lastIndexOf("%date") == 0 && this.watermarkText.lastIndexOf("%") == 0) {
                this.watermarkText = "%date%";
            }
            if (this.watermarkText.lastIndexOf("%filename") == 0 && this.watermarkText.lastIndexOf("%") == 0) {
                this.watermarkText = "%filename%";
            }
            this.watermarkTransparency = preferences.getInt("WatermarkTransparency", 50);
            this.watermarkRotation = preferences.getInt("WatermarkRotation", 0);
            this.watermarkRotationStep = preferences.getInt("WatermarkRotationStep", 90);

            this.relativeSize = preferences.getInt("WatermarkRelativeSize", 50);
            this.watermarkColor = preferences.getInt("WatermarkColor", Color.WHITE);
            this.fontIndex = preferences.getInt("WatermarkFont", 0);
            this.strokeColor = preferences.getInt("WatermarkStrokeColor", Color.GRAY);
            this.watermarkStroked = preferences.getBoolean("WatermarkStroked", true);
            this.strokeWidth = preferences.getFloat("WatermarkStrokeWidth", 3);

            try {
                this.watermarkFileUri = Uri.parse(preferences.getString("WatermarkFileUri", ""));
            } catch (Exception e) {
                this.watermarkFileUri = null;
            }
            this.watermarkFileName = preferences.getString("WatermarkFileName", "");
            try {
                this.sourceFileUri = Uri.parse(preferences.getString("SourceFileUri", ""));
            } catch (Exception ee) {
                this.sourceFileUri = null;
            }
            this.sourceFileName = preferences.getString("SourceFileName", "");
            sourceRotation = preferences.getInt("SourceRotation", 0);
            useExifRotation = preferences.getBoolean("UseExifRotation", true);
            this.watermarkAlignment = preferences.getInt("WatermarkAlignment", -1);
            this.watermarkMargin = preferences.getFloat("WatermarkMargin", 3);
            this.watermarkXPercent = preferences.getFloat("WatermarkXPos", 50);
            this.watermarkYPercent = preferences.getFloat("WatermarkYPos", 50);
            this.watermarkShadowed = preferences.getBoolean("WatermarkShadowed", true);
            this.shadowRadius = preferences.getFloat("WatermarkShadowRadius", 5);
            this.shadowOffsetX = preferences.getFloat("WatermarkShadowOffsetX", 3);
            this.shadowOffsetY = preferences.getFloat("WatermarkShadowOffsetY", 3);
            this.shadowColor = preferences.getInt("WatermarkShadowColor", Color.BLACK);
            this.backgroundEnabled = preferences.getBoolean("WatermarkBackgroundEnabled", false);
            this.backgroundMargin = preferences.getFloat("WatermarkBackgroundMargin", 20);
            this.backgroundCornerRadius = preferences.getFloat("WatermarkBackgroundCornerRadius", 20);
            this.backgroundColor = preferences.getInt("WatermarkBackgroundColor", Color.WHITE);
            this.textHorizontalAlignment = preferences.getInt("WatermarkTextHorizontalAlignment", 0);
            this.textVerticalAlignment = preferences.getInt("WatermarkTextVerticalAlignment", 1);

            this.imageWatermarkFlipHorizontal = preferences.getBoolean("ImageWatermarkFlipHorizontal", false);
            this.imageWatermarkFlipVertical = preferences.getBoolean("ImageWatermarkFlipVertical", false);

            // Both layout flags are fixed to true here, whatever was saved before.
            this.fullscreenPreferred = true;

            this.largeLayout = true;

            // -1 marks a first start, which onCreate answers with the first-start dialog.
            this.packageBuild = preferences.getInt("ApplicationBuild", -1);

            this.applicationStartCount = preferences.getInt("ApplicationStartCount", 0);
            this.applicationSaveCount = preferences.getInt("ApplicationSaveCount", 0);
            this.lastGoodImageWidth = preferences.getInt("LastGoodImageWidth", 0);
            this.lastGoodImageHeight = preferences.getInt("LastGoodImageHeight", 0);
            this.lastBadImageWidth = preferences.getInt("LastBadImageWidth", 0);
            this.lastBadImageHeight = preferences.getInt("LastBadImageHeight", 0);

            this.askOnExit = preferences.getBoolean("AskOnExit", false);
            this.clearCameraCacheOnExit = preferences.getBoolean("ClearCameraCacheOnExit", false);
            // A missing key parses "" into an empty Uri rather than null.
            this.tempCameraUri = Uri.parse(preferences.getString("TempCameraImageUri", ""));

            this.targetFileFormat = preferences.getInt("TargetFileFormat", 0);
            this.shareIntentSubject = preferences.getString("ShareIntentSubject", getString(R.string.share_intent_subject));

            // Load history array
            this.historyFileUris.clear();
            for (int i = 0; i < this.historyFileNames.length; i++) {
                this.historyFileNames[i] = preferences.getString(String.format(Locale.US, "HistoryFileName%d", i), "");
                try {
                    this.historyFileUris.add(Uri.parse(preferences.getString(String.format(Locale.US, "HistoryFileUris[%d]", i), "")));
                } catch (Exception e) {
                    this.historyFileUris.add(null);
                }
            }

            // Load recent texts array
            for (int i = 0; i < this.recentTexts.length; i++) {
                // Missing recent entries fall back to the defaults filled in onCreate, so a fresh
                // install shows the 10 sample texts.
                this.recentTexts[i] = preferences.getString(String.format(Locale.US, "WatermarkTextRecent[%d]", i), this.defaultRecentTexts[i]);
                this.recentTextSettings[i] = preferences.getString(String.format(Locale.US, "WatermarkTextSettingsRecent[%d]", i), this.defaultRecentTextSettings[i]);
            }

            // Load recent images arrays
            this.recentImageUris.clear();
            for (int i = 0; i < this.recentImageFileNames.length; i++) {
                this.recentImageFileNames[i] = preferences.getString(String.format(Locale.US, "WatermarkImageFileNameRecent[%d]", i), "");
                try {
                    this.recentImageUris.add(Uri.parse(preferences.getString(String.format(Locale.US, "WatermarkImageFileUriRecent[%d]", i), "")));
                } catch (Exception e) {
                    this.recentImageUris.add(null);
                }
                this.recentImageSettings[i] = preferences.getString(String.format(Locale.US, "WatermarkImageSettingsRecent[%d]", i), "");
            }

            this.userFontUris.clear();
            fontSlot = 0;

        } catch (Exception ignored) {
            return;
        }

        // Load font list array
        for (; fontSlot < 20; fontSlot++) {
            try {
                String uriString = preferences.getString(String.format(Locale.US, "UserFontUris[%d]", fontSlot), "");
                if (uriString != "") {
                    this.userFontUris.add(Uri.parse(uriString));
                }
            } catch (Exception e) {
            }
        }
    }
}
