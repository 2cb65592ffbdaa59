/*
 * Runs a batch of watermark jobs as an AsyncTask. onPreExecute takes the wake lock, moves the
 * current watermark to the front of the recent lists and opens a progress dialog; doInBackground
 * calls processImages; onPostExecute releases the lock and then reports or shares the results. For
 * each source, processImages probes the URI, reads the image bounds, works out a possibly
 * downsized size, decodes with power-of-two sampling inside an out-of-memory retry loop, draws the
 * rotated source and then a text or image watermark onto a new bitmap, and writes it out. Inputs
 * and outputs are shared through fields of the activity and static fields of AddWatermarkMain, so
 * the current source, extensions, sizes and pending name are overwritten on each iteration.
 * onProgressUpdate reads those same fields on the UI thread.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.R;

import app.exif.WatermarkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Background task that watermarks every selected source in turn, saves each result to the shared
 * Pictures/AddWatermark folder and reports the outcome. Per-image results go into
 * activity.imageSaved (true on success) and activity.imageErrors (error text), both indexed like
 * activity.sourceUris.
 */
public final class WatermarkTask extends AsyncTask
{
    public static final int DEFAULT_MODE = 0;

    /**
     * Holds every setting, input list, result array and widget the task touches; apart from
     * targetName, the task keeps no image state of its own between calls.
     */
    public final AddWatermarkMain activity;

    /** Target name typed in the save dialog, without extension; empty builds it from the source. */
    public String targetName = "";

    public WatermarkTask(AddWatermarkMain addWatermarkMain)
    {
        activity = addWatermarkMain;
    }

    /**
     * Called from doInBackground on the worker thread. The result arrays are sized to sourceUris
     * before the loop so onPostExecute can index them by source. A source that fails at any stage
     * sets its slot to false with a message and the loop continues with the next one, so one bad
     * image does not stop the batch. pendingNames and pendingUris gain an entry only after a
     * target stream was written and closed without an exception.
     */
    public final void processImages()
    {
        int sourceCount = activity.sourceUris.size();
        // New arrays on each run, so results from an earlier batch never leak in; slots start as
        // false and null until their iteration fills them.
        activity.imageSaved = new boolean[sourceCount];
        activity.imageErrors = new String[sourceCount];
        activity.pendingNames.clear();
        activity.pendingUris.clear();
        for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++)
        {
            // The current source is copied into activity fields because the helpers, the error
            // messages and onProgressUpdate read it from there rather than from parameters.
            activity.sourceFileName = (String) activity.sourceNames.get(sourceIndex);
            activity.sourceFileUri = (Uri) activity.sourceUris.get(sourceIndex);
            String baseName = "sample";
            // Clears the display fields first so that a failure further down shows an empty name
            // rather than the previous source's.
            AddWatermarkMain.discardText(activity, "");
            AddWatermarkMain.setDisplayFileName(activity, "");
            try
            {
                // Opening and immediately closing a stream only checks that the URI can be read;
                // any exception, such as a missing file or a revoked permission, marks the source
                // as not loaded.
                AddWatermarkMain.setSourceMissing(activity, false);
                activity.getContentResolver().openInputStream(activity.sourceFileUri).close();
                AddWatermarkMain.setSourceLoaded(activity, true);
            }
            catch (Exception ex)
            {
                AddWatermarkMain.setSourceLoaded(activity, false);
            }
            // A single image gets no counter update, so its dialog keeps the plain processing
            // message.
            if (sourceCount > 1)
            {
                publishProgress(new Integer[] { sourceIndex + 1 });
            }
            activity.setProgress(sourceIndex + 1);
            // An unreadable source is still processed when no name was given, in which case the
            // bundled sample image stands in; an unreadable source that has a name goes to the
            // else branch and is reported as not found.
            if (AddWatermarkMain.isSourceLoaded(activity) || activity.sourceFileName.length() == 0)
            {
                // This flag is cleared only after the loop.
                if (activity.pendingProcessing)
                {
                    try
                    {
                        // For a name without a dot, lastIndexOf returns -1: the whole name is the
                        // base, and the extension substring throws, so the extension update is
                        // skipped.
                        int extensionIndex = activity.sourceFileName.lastIndexOf(".");
                        // Example: "holiday.photo.jpg" has its last dot at index 13, so the base
                        // is "holiday.photo" and the extension below is ".jpg".
                        baseName = activity.sourceFileName.substring(0, extensionIndex < 0 ? activity.sourceFileName.length() : extensionIndex);
                        AddWatermarkMain.clearStatusText(activity);
                        activity.sourceExtension = activity.sourceFileName.substring(extensionIndex, activity.sourceFileName.length());
                    }
                    catch (Exception ex)
                    {
                        // A name without an extension keeps the previous extension
                    }
                    // Stays null only when no source name so far has had a dot; .jpg is assumed
                    // then.
                    if (activity.sourceExtension == null)
                    {
                        activity.sourceExtension = ".jpg";
                    }
                    activity.targetExtension = ".jpg";
                    // Format 0 keeps the source extension, 1 forces .jpg, 2 forces .png, and any
                    // other value keeps the .jpg default. targetExtension holds that
                    // extension.
                    if (activity.targetFileFormat == 0)
                    {
                        activity.targetExtension = activity.sourceExtension;
                    }
                    else if (activity.targetFileFormat == 1)
                    {
                        activity.targetExtension = ".jpg";
                    }
                    else if (activity.targetFileFormat == 2)
                    {
                        activity.targetExtension = ".png";
                    }
                    // Example: base "photo", suffix "_wm" and format 2 give "photo_wm.png"; a name
                    // typed in the save dialog takes the place of base and suffix.
                    activity.pendingWatermarkName = (targetName.length() > 0 ? targetName : baseName + activity.nameAddition) + activity.targetExtension;
                    // Only bounds are decoded here, so no pixel memory is allocated; the width and
                    // height feed the downsize and sampling math further down.
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    try
                    {
                        String sourcePath;
                        String sourceName;
                        String sourceFolder;
                        if (AddWatermarkMain.isSourceLoaded(activity))
                        {
                            AddWatermarkMain.setSourceMissing(activity, false);
                            InputStream imageStream = activity.getContentResolver().openInputStream(activity.sourceFileUri);
                            boundsOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(imageStream, null, boundsOptions);
                            imageStream.close();
                            AddWatermarkMain.setSourceWidth(activity, boundsOptions.outWidth);
                            AddWatermarkMain.setSourceHeight(activity, boundsOptions.outHeight);
                            sourcePath = activity.sourceFileName;
                            sourceName = sourcePath;
                            sourceFolder = "";
                        }
                        else
                        {
                            // Runs the warning step and then sets the missing flag; the two
                            // strings are looked up for that step.
                            if (!AddWatermarkMain.isSourceMissing(activity))
                            {
                                if (activity.sourceFileName != "")
                                {
                                    activity.getString(R.string.source_image_not_found);
                                }
                                else
                                {
                                    activity.getString(R.string.source_image_not_specified);
                                }
                                AddWatermarkMain.readShowMissingWarnings(activity);
                                AddWatermarkMain.setSourceMissing(activity, true);
                                AddWatermarkMain.enableMissingWarnings(activity);
                            }
                            // Fall back to the bundled sample image
                            BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_image_800px, boundsOptions);
                            AddWatermarkMain.setSourceWidth(activity, boundsOptions.outWidth);
                            AddWatermarkMain.setSourceHeight(activity, boundsOptions.outHeight);
                            String samplePath = activity.getString(R.drawable.sample_image_800px);
                            // The drawable's resource value is split at its last slash, e.g.
                            // "a/b/c.png" gives folder "a/b" and name "c.png"; with no slash the
                            // folder substring throws and the catch below leaves the display
                            // fields empty.
                            int separatorIndex = samplePath.lastIndexOf("/");
                            sourcePath = samplePath;
                            sourceName = samplePath.substring(separatorIndex + 1, samplePath.length());
                            sourceFolder = samplePath.substring(0, separatorIndex);
                        }
                        // Reached only when nothing above threw; otherwise these fields keep the
                        // empty values set at the start of the iteration.
                        AddWatermarkMain.discardText(activity, sourcePath);
                        AddWatermarkMain.setDisplayFileName(activity, sourceName);
                        AddWatermarkMain.discardName(activity, sourceFolder);
                    }
                    catch (Exception ex)
                    {
                    }
                    // Runs even when the bounds step failed; the loaded flag tells the helper
                    // whether the source URI can be read.
                    WatermarkUtils.loadExifIntoWatermark(activity.getContentResolver(), activity.sourceFileUri, AddWatermarkMain.isSourceLoaded(activity));
                    if (AddWatermarkMain.watermarkType == 2)
                    {
                        activity.getContentResolver();
                        Uri watermarkUri = activity.watermarkFileUri;
                        if (watermarkUri != null)
                        {
                            boolean isDocument;
                            try
                            {
                                // getDocumentId throws for a URI that is not a document URI, and
                                // the catch turns that into false. With a null URI the readable
                                // flag keeps whatever value it had before.
                                isDocument = DocumentsContract.getDocumentId(watermarkUri) != null;
                            }
                            catch (Exception ex)
                            {
                                isDocument = false;
                            }
                            AddWatermarkMain.setWatermarkReadable(activity, isDocument);
                        }
                        BitmapFactory.Options watermarkBounds = new BitmapFactory.Options();
                        watermarkBounds.inJustDecodeBounds = true;
                        // A result of -1 means the watermark is not one of the bundled resources,
                        // so it is read from its URI when readable and otherwise replaced by the
                        // sample watermark. The decode further down uses the same choice, so
                        // bounds and pixels come from the same image.
                        int watermarkResource = activity.getWatermarkResourceId(activity.watermarkFileName);
                        try
                        {
                            if (watermarkResource == -1)
                            {
                                if (AddWatermarkMain.isWatermarkReadable(activity))
                                {
                                    InputStream watermarkStream = activity.getContentResolver().openInputStream(activity.watermarkFileUri);
                                    BitmapFactory.decodeStream(watermarkStream, null, watermarkBounds);
                                    watermarkStream.close();
                                }
                                else
                                {
                                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_watermark_800px, watermarkBounds);
                                }
                            }
                            else
                            {
                                BitmapFactory.decodeResource(activity.getResources(), watermarkResource, watermarkBounds);
                            }
                            // These sizes decide the watermark's scaled size and sample factor
                            // when it is drawn below.
                            AddWatermarkMain.setWatermarkImageWidth(activity, watermarkBounds.outWidth);
                            AddWatermarkMain.setWatermarkImageHeight(activity, watermarkBounds.outHeight);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
                // Set optimistically; each catch further down resets it to false together with an
                // error message.
                activity.imageSaved[sourceIndex] = true;
                activity.imageErrors[sourceIndex] = "";
                int targetWidth = AddWatermarkMain.getSourceWidth(activity);
                int targetHeight = AddWatermarkMain.getSourceHeight(activity);
                // Downsizing applies only when it is enabled and at least one side is above the
                // limit. Example: a 4000x3000 source with limit 1024 takes the width branch, scale
                // 0.256, giving 1024x768; a 3000x4000 source takes the height branch and gives
                // 768x1024.
                boolean shouldDownsize = activity.targetResized && (activity.targetDownsizeTo < AddWatermarkMain.getSourceWidth(activity) || activity.targetDownsizeTo < AddWatermarkMain.getSourceHeight(activity));
                if (shouldDownsize)
                {
                    // Uses >= so a square source takes the width branch.
                    if (AddWatermarkMain.getSourceWidth(activity) >= AddWatermarkMain.getSourceHeight(activity))
                    {
                        if (AddWatermarkMain.getSourceWidth(activity) > activity.targetDownsizeTo)
                        {
                            float scale = (float) activity.targetDownsizeTo / AddWatermarkMain.getSourceWidth(activity);
                            targetWidth = (int) (AddWatermarkMain.getSourceWidth(activity) * scale);
                            // Clamps extreme aspect ratios: 10000x5 with limit 100 gives scale
                            // 0.01, so the height would be 0 and becomes 1.
                            if (targetWidth < 1)
                            {
                                targetWidth = 1;
                            }
                            targetHeight = (int) (scale * AddWatermarkMain.getSourceHeight(activity));
                            if (targetHeight < 1)
                            {
                                targetHeight = 1;
                            }
                        }
                    }
                    else if (AddWatermarkMain.getSourceHeight(activity) > activity.targetDownsizeTo)
                    {
                        float scale = (float) activity.targetDownsizeTo / AddWatermarkMain.getSourceHeight(activity);
                        targetWidth = (int) (AddWatermarkMain.getSourceWidth(activity) * scale);
                        if (targetWidth < 1)
                        {
                            targetWidth = 1;
                        }
                        targetHeight = (int) (scale * AddWatermarkMain.getSourceHeight(activity));
                        if (targetHeight < 1)
                        {
                            targetHeight = 1;
                        }
                    }
                }
                // Declared before the try so each catch can recycle whichever bitmaps exist at the
                // moment of failure.
                Canvas canvas = new Canvas();
                Bitmap targetImage = null;
                Bitmap watermarkImage = null;
                Bitmap resultImage = null;
                int resultWidth = 0;
                int resultHeight = 0;
                try
                {
                    String nativeHeapLog = AddWatermarkMain.getNativeHeapUsage();
                    Bitmap.Config targetConfig;
                    // ARGB_8888 uses four bytes per pixel and keeps alpha; RGB_565 uses two and
                    // has no alpha channel, halving memory.
                    if (activity.use32BitsForBitmaps)
                    {
                        targetConfig = Bitmap.Config.ARGB_8888;
                    }
                    else
                    {
                        targetConfig = Bitmap.Config.RGB_565;
                    }
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Each out-of-memory retry removes this same amount from the width: ten
                    // percent of the original, e.g. 400 pixels for a 4000-wide source.
                    int widthReduction = (int) ((float) AddWatermarkMain.getSourceWidth(activity) * 0.1);
                    AddWatermarkMain.getSourceHeight(activity);
                    // Shrink and retry while the target bitmap does not fit in memory
                    while (true)
                    {
                        try
                        {
                            // Frees bitmaps from a failed attempt before trying again, so the
                            // retry does not have to fit next to them.
                            if (targetImage != null)
                            {
                                targetImage.recycle();
                                targetImage = null;
                            }
                            if (resultImage != null)
                            {
                                resultImage.recycle();
                                resultImage = null;
                            }
                            System.gc();
                            bitmapOptions.inJustDecodeBounds = false;
                            bitmapOptions.inSampleSize = 1;
                            bitmapOptions.inPreferredConfig = targetConfig;
                            // Sampling is skipped for tiny images: width times height times two
                            // must reach 16384, so 91x91 qualifies (16562) but 90x90 (16200)
                            // decodes at full size.
                            if (AddWatermarkMain.getSourceHeight(activity) * AddWatermarkMain.getSourceWidth(activity) * 2 >= 16384)
                            {
                                // Samples by the side that shrinks by more pixels. For 4000x3000
                                // to 1024x768 the width loses 2976 and the height 2232, so the
                                // width is used.
                                AddWatermarkMain.setSampleByHeight(activity, Math.abs(AddWatermarkMain.getSourceHeight(activity) - targetHeight) >= Math.abs(AddWatermarkMain.getSourceWidth(activity) - targetWidth));
                                double sampleScale;
                                if (AddWatermarkMain.isSampleByHeight(activity))
                                {
                                    // The getters are whole numbers, so this is a truncating
                                    // quotient: 4000 / 1024 gives 3.
                                    sampleScale = AddWatermarkMain.getSourceHeight(activity) / targetHeight;
                                }
                                else
                                {
                                    sampleScale = AddWatermarkMain.getSourceWidth(activity) / targetWidth;
                                }
                                AddWatermarkMain.setSampleScale(activity, sampleScale);
                                // Largest power of two not above the scale
                                bitmapOptions.inSampleSize = (int) Math.pow(2.0D, Math.floor(Math.log(AddWatermarkMain.getSampleScale(activity)) / Math.log(2.0D)));
                            }
                            if (AddWatermarkMain.isSourceLoaded(activity))
                            {
                                // try-with-resources closes the stream even when decoding throws.
                                try (InputStream imageStream = activity.getContentResolver().openInputStream(activity.sourceFileUri))
                                {
                                    targetImage = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
                                }
                            }
                            else
                            {
                                // The sample is decoded with density scaling, as a resource of the
                                // device's screen density.
                                bitmapOptions.inScaled = true;
                                targetImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_image_800px, bitmapOptions);
                            }
                            nativeHeapLog = nativeHeapLog + ";" + AddWatermarkMain.getNativeHeapUsage();
                            nativeHeapLog = nativeHeapLog + ";";
                            // Sampling only reaches a power of two, so an exact resize follows.
                            // Continuing the 4000x3000 example, inSampleSize 2 decodes 2000x1500,
                            // which is then scaled to 1024x768. The width test also covers sizes
                            // reduced by earlier retries.
                            if (shouldDownsize || AddWatermarkMain.getSourceWidth(activity) - targetWidth > 0)
                            {
                                targetImage = Bitmap.createScaledBitmap(targetImage, targetWidth, targetHeight, true);
                                System.gc();
                                nativeHeapLog = nativeHeapLog + AddWatermarkMain.getNativeHeapUsage();
                            }
                            // A quarter turn swaps the sides: a 1024x768 target becomes a 768x1024
                            // result.
                            if (AddWatermarkMain.displayRotation == 90 || AddWatermarkMain.displayRotation == 270)
                            {
                                resultWidth = targetHeight;
                                resultHeight = targetWidth;
                            }
                            else
                            {
                                resultWidth = targetWidth;
                                resultHeight = targetHeight;
                            }
                            // The output bitmap is separate from the decoded source so it can hold
                            // the rotated drawing; an OutOfMemoryError here also reaches the retry
                            // handler.
                            resultImage = Bitmap.createBitmap(resultWidth, resultHeight, targetConfig);
                            // Records the sizes that fit and, in the catch below, those that did
                            // not; the activity keeps them in these fields.
                            activity.lastGoodImageWidth = targetWidth;
                            activity.lastGoodImageHeight = targetHeight;
                            break;
                        }
                        catch (OutOfMemoryError error)
                        {
                            activity.lastBadImageWidth = targetWidth;
                            activity.lastBadImageHeight = targetHeight;
                            // Shrinking only continues while auto downsize is on and a side is
                            // still above 1024. The ratio keeps the aspect, so the new height is
                            // the new width divided by width/height. A source that could not be
                            // decoded, and an OutOfMemoryError from the last createBitmap below,
                            // reach the outer handler.
                            if (activity.autoDownsizeEnabled && (targetWidth > 1024 || targetHeight > 1024))
                            {
                                // Example: 2000x1500 with a 400 reduction has ratio 1.333, so the
                                // next try is 1600x1200, then 1200x900; after that neither side is
                                // above 1024 and shrinking stops.
                                float ratio = (float) targetWidth / targetHeight;
                                targetWidth -= widthReduction;
                                targetHeight = (int) (targetWidth / ratio);
                                continue;
                            }
                            if (targetImage == null)
                            {
                                throw error;
                            }
                            resultImage = Bitmap.createBitmap(targetWidth, targetHeight, targetConfig);
                            activity.lastGoodImageWidth = targetWidth;
                            activity.lastGoodImageHeight = targetHeight;
                            break;
                        }
                    }
                    // Failures from here on report the result size
                    targetWidth = resultWidth;
                    targetHeight = resultHeight;
                    // All later drawing goes onto the result bitmap, in result coordinates.
                    canvas = new Canvas(resultImage);
                    String nativeHeapLog2 = nativeHeapLog + ";" + AddWatermarkMain.getNativeHeapUsage();
                    // JPEG has no alpha, so a transparent source pixel ends up white there; PNG
                    // output keeps it transparent.
                    if (activity.targetExtension.equalsIgnoreCase(".png"))
                    {
                        AddWatermarkMain.getPaint(activity).setColor(Color.TRANSPARENT);
                    }
                    else
                    {
                        AddWatermarkMain.getPaint(activity).setColor(Color.WHITE);
                    }
                    AddWatermarkMain.getPaint(activity).setStyle(Paint.Style.FILL);
                    AddWatermarkMain.getPaint(activity).setFilterBitmap(true);
                    AddWatermarkMain.getPaint(activity).setAntiAlias(true);
                    AddWatermarkMain.getPaint(activity).setSubpixelText(true);
                    // Fills the whole result with the background colour before the source is
                    // drawn.
                    canvas.drawRect(0f, 0f, resultWidth, resultHeight, AddWatermarkMain.getPaint(activity));
                    Matrix matrix = new Matrix();
                    // Any displayRotation other than 0, 90, 180 or 270 draws no source, leaving
                    // only the background fill.
                    if (AddWatermarkMain.displayRotation == 0)
                    {
                        canvas.drawBitmap(targetImage, 0f, 0f, null);
                    }
                    else if (AddWatermarkMain.displayRotation == 90)
                    {
                        // For 90 degrees, rotating about (w/2, w/2), where w is the result width,
                        // maps source (x, y) to (w - y, x). Example: an 800x600 source gives a
                        // 600x800 result with pivot (300, 300), and the corner (800, 600) lands at
                        // (0, 800), so the image fills the result exactly.
                        matrix.setRotate(AddWatermarkMain.displayRotation, resultWidth / 2f, resultWidth / 2f);
                        canvas.drawBitmap(targetImage, matrix, null);
                    }
                    else if (AddWatermarkMain.displayRotation == 180)
                    {
                        // Half a turn about the centre keeps the size and flips the image in both
                        // directions.
                        matrix.setRotate(AddWatermarkMain.displayRotation, resultWidth / 2f, resultHeight / 2f);
                        canvas.drawBitmap(targetImage, matrix, null);
                    }
                    else if (AddWatermarkMain.displayRotation == 270)
                    {
                        // For 270 degrees the pivot is (h/2, h/2), where h is the result height,
                        // mapping (x, y) to (y, h - x). For the 800x600 source, h is 800 and the
                        // corner (800, 0) lands at (0, 0).
                        matrix.setRotate(AddWatermarkMain.displayRotation, resultHeight / 2f, resultHeight / 2f);
                        canvas.drawBitmap(targetImage, matrix, null);
                    }
                    // The decoded source is no longer needed once drawn; targetImage is set to
                    // null so the save catch further down does not touch it again.
                    if (targetImage != null)
                    {
                        targetImage.recycle();
                    }
                    System.gc();
                    targetImage = null;
                    String scaledLog = nativeHeapLog2 + "/" + AddWatermarkMain.getNativeHeapUsage();
                    // The watermark is sized against these: image watermarks against the longer
                    // side, text against both.
                    int maxSize = Math.max(resultWidth, resultHeight);
                    int minSize = Math.min(resultWidth, resultHeight);
                    String[] watermarkLines = new String[0];
                    // Transparency 0 gives alpha 255 (opaque) and 100 gives 0 (invisible); the
                    // clamps keep out-of-range settings inside 0 to 255.
                    int alpha = 0xFF - Math.round(activity.watermarkTransparency * 0xFF / 100);
                    if (alpha > 0xFF)
                    {
                        alpha = 0xFF;
                    }
                    if (alpha < 0)
                    {
                        alpha = 0x00;
                    }
                    AddWatermarkMain.getPaint(activity).setAlpha(alpha);
                    float watermarkWidth;
                    float watermarkHeight;
                    float textSize;
                    int linesCount;
                    int longestLine;
                    if (AddWatermarkMain.watermarkType == 2)
                    {
                        int scaledWidth;
                        int scaledHeight;
                        // The watermark's longer side gets relativeSize percent of the result's
                        // longer side, keeping its aspect. Example: result 1024x768 with size 25
                        // gives 256, so a 400x200 watermark becomes 256x128. A square watermark
                        // takes the height branch with the same outcome.
                        if (AddWatermarkMain.getWatermarkImageWidth(activity) > AddWatermarkMain.getWatermarkImageHeight(activity))
                        {
                            scaledWidth = maxSize * activity.relativeSize / 100;
                            if (AddWatermarkMain.getWatermarkImageWidth(activity) != 0)
                            {
                                scaledHeight = AddWatermarkMain.getWatermarkImageHeight(activity) * scaledWidth / AddWatermarkMain.getWatermarkImageWidth(activity);
                            }
                            else
                            {
                                scaledHeight = 0;
                            }
                        }
                        else
                        {
                            scaledHeight = maxSize * activity.relativeSize / 100;
                            if (AddWatermarkMain.getWatermarkImageHeight(activity) != 0)
                            {
                                scaledWidth = AddWatermarkMain.getWatermarkImageWidth(activity) * scaledHeight / AddWatermarkMain.getWatermarkImageHeight(activity);
                            }
                            else
                            {
                                scaledWidth = 0;
                            }
                        }
                        // createScaledBitmap rejects a zero size, so a zero-size watermark is
                        // drawn as a single pixel.
                        if (scaledHeight == 0 || scaledWidth == 0)
                        {
                            scaledWidth = 1;
                            scaledHeight = 1;
                        }
                        bitmapOptions.inPreferredConfig = targetConfig;
                        bitmapOptions.inSampleSize = 1;
                        bitmapOptions.inScaled = false;
                        // The same power-of-two sampling as for the source, based on the
                        // watermark's stored bounds.
                        if (AddWatermarkMain.getWatermarkImageHeight(activity) * AddWatermarkMain.getWatermarkImageWidth(activity) * 2 >= 16384)
                        {
                            AddWatermarkMain.setSampleByHeight(activity, Math.abs(AddWatermarkMain.getWatermarkImageHeight(activity) - scaledHeight) >= Math.abs(AddWatermarkMain.getWatermarkImageWidth(activity) - scaledWidth));
                            if (AddWatermarkMain.isSampleByHeight(activity))
                            {
                                AddWatermarkMain.setSampleScale(activity, AddWatermarkMain.getWatermarkImageHeight(activity) / scaledHeight);
                            }
                            else
                            {
                                AddWatermarkMain.setSampleScale(activity, AddWatermarkMain.getWatermarkImageWidth(activity) / scaledWidth);
                            }
                            bitmapOptions.inSampleSize = (int) Math.pow(2.0D, Math.floor(Math.log(AddWatermarkMain.getSampleScale(activity)) / Math.log(2.0D)));
                        }
                        int watermarkResource = activity.getWatermarkResourceId(activity.watermarkFileName);
                        if (watermarkResource == -1)
                        {
                            if (AddWatermarkMain.isWatermarkReadable(activity))
                            {
                                InputStream watermarkStream = activity.getContentResolver().openInputStream(activity.watermarkFileUri);
                                watermarkImage = BitmapFactory.decodeStream(watermarkStream, null, bitmapOptions);
                                watermarkStream.close();
                            }
                            else
                            {
                                bitmapOptions.inScaled = true;
                                watermarkImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_watermark_800px, bitmapOptions);
                            }
                        }
                        else
                        {
                            bitmapOptions.inScaled = true;
                            watermarkImage = BitmapFactory.decodeResource(activity.getResources(), watermarkResource, bitmapOptions);
                        }
                        String watermarkLog = AddWatermarkMain.getNativeHeapUsage();
                        new StringBuilder().append(scaledLog).append(";").append(watermarkLog);
                        // Brings the sampled decode to the exact size computed above.
                        watermarkImage = Bitmap.createScaledBitmap(watermarkImage, scaledWidth, scaledHeight, true);
                        if (activity.imageWatermarkFlipHorizontal)
                        {
                            // Flip codes: 2 for horizontal, 1 for vertical; both can apply one
                            // after the other.
                            watermarkImage = activity.flipBitmap(watermarkImage, 2);
                        }
                        if (activity.imageWatermarkFlipVertical)
                        {
                            watermarkImage = activity.flipBitmap(watermarkImage, 1);
                        }
                        System.gc();
                        AddWatermarkMain.getNativeHeapUsage();
                        // Image watermarks count as one line with no text size when their rotated
                        // bounds are computed.
                        watermarkHeight = scaledHeight;
                        watermarkWidth = scaledWidth;
                        linesCount = 1;
                        longestLine = 1;
                        textSize = 0f;
                    }
                    else if (AddWatermarkMain.watermarkType == 1)
                    {
                        String textToDraw;
                        // Tokens are expanded only when the text contains a percent sign; when the
                        // expansion returns nothing, the raw text is drawn.
                        if (activity.watermarkText.indexOf("%") != -1)
                        {
                            textToDraw = AddWatermarkMain.expandTokens(resultWidth, resultHeight, activity.watermarkText, activity.sourceFileName);
                        }
                        else
                        {
                            textToDraw = "";
                        }
                        if (textToDraw == "" || textToDraw == null)
                        {
                            textToDraw = activity.watermarkText;
                        }
                        // A null font entry leaves the paint's current typeface in place.
                        Typeface customFont = AddWatermarkMain.getFonts(activity)[activity.fontIndex];
                        if (customFont != null)
                        {
                            AddWatermarkMain.getPaint(activity).setTypeface(AddWatermarkMain.getFonts(activity)[activity.fontIndex]);
                        }
                        // Lines are first measured at a known size, minSize; the real size is then
                        // derived because text width grows roughly in proportion to the size.
                        AddWatermarkMain.getPaint(activity).setTextSize(minSize);
                        Rect textBounds = new Rect();
                        // Splitting yields at least one element, even for empty text, so the
                        // measuring loop below sets longestLine.
                        watermarkLines = textToDraw.split("\n");
                        linesCount = watermarkLines.length;
                        longestLine = 1;
                        float maxWidth = 0f;
                        for (int lineIndex = 0; lineIndex <= linesCount - 1; lineIndex++)
                        {
                            AddWatermarkMain.getPaint(activity).getTextBounds(watermarkLines[lineIndex], 0, watermarkLines[lineIndex].length(), textBounds);
                            // Uses >= so that, among lines of equal width, the later one is
                            // chosen.
                            if (textBounds.width() >= maxWidth)
                            {
                                maxWidth = textBounds.width();
                                longestLine = lineIndex;
                            }
                        }
                        if (maxWidth > 0f)
                        {
                            // Picks the size that makes the widest line about relativeSize percent
                            // of the longer side. Example: 1000x800 result, width measured at size
                            // 800 is 4000, size 20: 800000 * 20 / (4000 * 100) = 40, and at size
                            // 40 the line is 200 wide, 20 percent of 1000.
                            long area = (long) minSize * maxSize;
                            textSize = area * activity.relativeSize / (maxWidth * 100f);
                            if (textSize < 1f)
                            {
                                textSize = 1f;
                            }
                        }
                        else
                        {
                            // All lines measured zero width, so a tenth of the shorter side is
                            // used.
                            textSize = minSize / 10f;
                        }
                        AddWatermarkMain.getPaint(activity).setTextSize(textSize);
                        AddWatermarkMain.getPaint(activity).getTextBounds(watermarkLines[longestLine], 0, watermarkLines[longestLine].length(), textBounds);
                        watermarkWidth = textBounds.width();
                        // Height is estimated as one text size per line, not measured.
                        watermarkHeight = linesCount * textSize;
                    }
                    else
                    {
                        // Other watermark types draw nothing; the zero sizes only feed the
                        // placement calls below.
                        watermarkHeight = 0f;
                        textSize = 0f;
                        watermarkWidth = 0f;
                        linesCount = 1;
                        longestLine = 1;
                    }
                    // The rotated bounding size is used only to choose the anchor; the point
                    // returned is the watermark's centre, and the rectangle below is built around
                    // it.
                    PointF rotatedSize = AddWatermarkMain.rotatedBoundsFor(watermarkWidth, watermarkHeight, activity.watermarkRotation, linesCount, activity);
                    PointF targetPosition = AddWatermarkMain.anchorPositionFor(rotatedSize.x, rotatedSize.y, resultWidth, resultHeight, activity);
                    // Rotating the canvas about the centre turns the watermark in place; restore
                    // undoes it after the watermark is drawn.
                    canvas.save();
                    canvas.rotate(activity.watermarkRotation, targetPosition.x, targetPosition.y);
                    // These edges describe the unrotated rectangle; the canvas rotation turns it
                    // when it is drawn.
                    float watermarkRotatedLeft = targetPosition.x - (watermarkWidth / 2f);
                    float watermarkRotatedTop = targetPosition.y - (watermarkHeight / 2f);
                    float watermarkRotatedRight = targetPosition.x + (watermarkWidth / 2f);
                    float watermarkRotatedBottom = targetPosition.y + (watermarkHeight / 2f);
                    if (AddWatermarkMain.watermarkType == 1)
                    {
                        activity.drawWatermarkText(canvas, AddWatermarkMain.getPaint(activity), alpha, textSize, linesCount, longestLine, watermarkLines, targetPosition, watermarkWidth, watermarkHeight, watermarkRotatedLeft, watermarkRotatedTop, watermarkRotatedRight, watermarkRotatedBottom);
                    }
                    else if (AddWatermarkMain.watermarkType == 2)
                    {
                        AddWatermarkMain.getPaint(activity).setAlpha(alpha);
                        // The paint's alpha carries the transparency onto the bitmap watermark.
                        canvas.drawBitmap(watermarkImage, watermarkRotatedLeft, watermarkRotatedTop, AddWatermarkMain.getPaint(activity));
                    }
                    canvas.restore();
                    AddWatermarkMain.getNativeHeapUsage();
                }
                catch (SecurityException securityException)
                {
                    // Each of the three catches records a message, recycles whichever bitmaps
                    // exist, marks the slot failed and moves on to the next source without saving.
                    activity.imageErrors[sourceIndex] = "Security exception! Source: " + activity.sourceFileName + ", Target: " + activity.pendingWatermarkName + ", Watermark: " + activity.watermarkFileName + "; Exception: " + securityException.toString();
                    if (targetImage != null)
                    {
                        targetImage.recycle();
                    }
                    if (watermarkImage != null)
                    {
                        watermarkImage.recycle();
                    }
                    if (resultImage != null)
                    {
                        resultImage.recycle();
                    }
                    System.gc();
                    activity.imageSaved[sourceIndex] = false;
                    continue;
                }
                catch (OutOfMemoryError outOfMemoryError)
                {
                    // By this point targetWidth and targetHeight hold either the last size
                    // attempted in the loop or the result size, so the message shows the size that
                    // did not fit.
                    activity.imageErrors[sourceIndex] = "Out of memory! Enable downsizing or use reduced 24 bit color space in settings. Source: " + activity.sourceFileName + " (" + targetWidth + "x" + targetHeight + "px), Target: " + activity.pendingWatermarkName + ", Watermark: " + activity.watermarkFileName + "; Exception: " + outOfMemoryError.toString();
                    if (targetImage != null)
                    {
                        targetImage.recycle();
                    }
                    if (watermarkImage != null)
                    {
                        watermarkImage.recycle();
                    }
                    if (resultImage != null)
                    {
                        resultImage.recycle();
                    }
                    System.gc();
                    activity.imageSaved[sourceIndex] = false;
                    continue;
                }
                catch (Exception ex)
                {
                    activity.imageErrors[sourceIndex] = "Common exception! Source: " + activity.sourceFileName + ", Target: " + activity.pendingWatermarkName + ", Watermark: " + activity.watermarkFileName + "; Exception: " + ex.toString();
                    if (targetImage != null)
                    {
                        targetImage.recycle();
                    }
                    if (watermarkImage != null)
                    {
                        watermarkImage.recycle();
                    }
                    if (resultImage != null)
                    {
                        resultImage.recycle();
                    }
                    System.gc();
                    activity.imageSaved[sourceIndex] = false;
                    continue;
                }
                String targetPath;
                try
                {
                    OutputStream targetStream;
                    // Before Android 10 the image is written as a plain file under public
                    // Pictures; from Android 10 on it is inserted through MediaStore with a
                    // relative path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {
                        File storeDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "AddWatermark");
                        if (!storeDirectory.exists())
                        {
                            // If the folder cannot be created, the FileOutputStream constructor
                            // throws and the save catch reports it.
                            storeDirectory.mkdirs();
                        }
                        File targetFile = new File(storeDirectory, activity.pendingWatermarkName);
                        targetPath = targetFile.getPath();
                        targetStream = new FileOutputStream(targetFile);
                        // The content URI from FileProvider is what the history and sharing use;
                        // the authority is the package name plus ".provider".
                        activity.pendingWatermarkUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", targetFile);
                    }
                    else
                    {
                        ContentResolver resolver = activity.getContentResolver();
                        ContentValues fileValues = new ContentValues();
                        fileValues.put(MediaStore.MediaColumns.DISPLAY_NAME, activity.pendingWatermarkName);
                        // The MIME type follows the same rule as the compress format below:
                        // anything other than .png is stored as JPEG.
                        if (!".png".equalsIgnoreCase(activity.targetExtension))
                        {
                            fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        }
                        else
                        {
                            fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        }
                        fileValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "AddWatermark");
                        Uri resultUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues);
                        // insert can return null; the resulting exception is caught by the save
                        // handler and reported.
                        Objects.requireNonNull(resultUri);
                        targetStream = resolver.openOutputStream(resultUri);
                        activity.pendingWatermarkUri = resultUri;
                        // No file path exists on this branch, so media scanning is skipped and the
                        // XMP copy receives an empty path.
                        targetPath = "";
                    }
                    if (targetStream != null)
                    {
                        if (!".png".equalsIgnoreCase(activity.targetExtension))
                        {
                            resultImage.compress(Bitmap.CompressFormat.JPEG, activity.targetJpegQuality, targetStream);
                        }
                        else
                        {
                            // PNG is lossless, and Bitmap.compress ignores the quality value for
                            // it.
                            resultImage.compress(Bitmap.CompressFormat.PNG, activity.targetJpegQuality, targetStream);
                        }
                        targetStream.close();
                        // Scanning makes the new file visible to gallery apps on versions that
                        // have no MediaStore insert here; scan failures do not affect the result.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                        {
                            try
                            {
                                if (!targetPath.equals(""))
                                {
                                    MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]
                                    {
                                        targetPath
                                    }, null, new MediaScanCompletedListener());
                                }
                            }
                            catch (Exception scanException)
                            {
                            }
                        }
                        activity.applicationSaveCount++;
                    }
                }
                catch (Exception exception)
                {
                    // targetImage was already released after drawing, so only the watermark and
                    // result bitmaps are recycled here.
                    activity.imageErrors[sourceIndex] = "Exception while saving target image! Target: " + activity.pendingWatermarkName + "; Exception: " + exception.toString();
                    if (watermarkImage != null)
                    {
                        watermarkImage.recycle();
                    }
                    if (resultImage != null)
                    {
                        resultImage.recycle();
                    }
                    System.gc();
                    activity.imageSaved[sourceIndex] = false;
                    continue;
                }
                // Added in step with each other, so the lists stay the same length for sharing in
                // onPostExecute.
                activity.pendingNames.add(activity.pendingWatermarkName);
                activity.pendingUris.add(activity.pendingWatermarkUri);
                // Metadata is copied only for JPEG output; any error here is ignored and the saved
                // file is kept.
                if (activity.targetExifEnabled && !".png".equalsIgnoreCase(activity.targetExtension))
                {
                    try
                    {
                        WatermarkUtils.writeExifDimensions(activity.getContentResolver(), activity.sourceFileUri, activity.pendingWatermarkUri, resultWidth, resultHeight);
                        if (!".png".equalsIgnoreCase(activity.targetExtension))
                        {
                            WatermarkUtils.copyXmpMetadata(activity.getContentResolver(), activity.sourceFileUri, activity.pendingWatermarkUri, targetPath);
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                activity.addToHistory(activity.pendingWatermarkUri, activity.pendingWatermarkName);
            }
            else
            {
                // A named source that could not be opened; nothing is decoded or written for it.
                activity.imageErrors[sourceIndex] = "Source image not found: " + activity.sourceFileName;
                System.gc();
                activity.imageSaved[sourceIndex] = false;
            }
        }
        // Cleared after the whole batch, so every source in this run has its name, extension and
        // bounds read; a later run skips that step unless something sets the flag again.
        activity.pendingProcessing = false;
    }

    /**
     * Runs on the worker thread; params are not used and the result is always null.
     */
    @Override
    public final Object doInBackground(Object[] params)
    {
        processImages();
        return null;
    }

    /**
     * Runs on the UI thread after processImages returns.
     */
    @Override
    public final void onPostExecute(Object result)
    {
        // Releases the lock taken in onPreExecute; the isHeld check avoids releasing a lock that
        // is not held, which throws.
        if (activity.wakeLock.isHeld())
        {
            activity.wakeLock.release();
        }
        int successCount = 0;
        // Counts the saved images; order does not matter.
        for (int sourceIndex = activity.imageSaved.length - 1; sourceIndex >= 0; sourceIndex--)
        {
            if (activity.imageSaved[sourceIndex])
            {
                successCount++;
            }
        }
        // At least one image saved: the preview is rebuilt, since the batch overwrote the
        // activity's current-source fields.
        if (successCount > 0)
        {
            activity.loadSourceImage();
            activity.loadWatermarkImage();
            activity.redrawPreview();
            // Option 0 shows a result dialog with the last saved name and URI; options above 0
            // share the saved images instead.
            if (activity.targetAfterSaveOption == 0)
            {
                if (activity.imageSaved.length > 1)
                {
                    // Example: three of five saved gives the formatted message with 3, while the
                    // dialog receives 5 as the batch size.
                    activity.showProcessedDialog(activity.imageSaved.length, String.format(activity.getString(R.string.images_processed), successCount), activity.pendingWatermarkName, activity.pendingWatermarkUri);
                }
                else
                {
                    activity.showProcessedDialog(1, activity.getString(R.string.image_saved), activity.pendingWatermarkName, activity.pendingWatermarkUri);
                }
            }
            activity.dismissProgressDialog();
            // One URI is shared on its own, several as a group; share errors are swallowed so the
            // UI is not interrupted.
            if (activity.targetAfterSaveOption > 0 && activity.pendingUris.size() > 0)
            {
                try
                {
                    if (activity.pendingUris.size() == 1)
                    {
                        activity.shareImage((Uri) activity.pendingUris.get(0));
                    }
                    else if (activity.pendingUris.size() > 1)
                    {
                        activity.shareImages(activity.pendingUris);
                    }
                }
                catch (Exception shareException)
                {
                }
            }
        }
        else
        {
            activity.dismissProgressDialog();
            // Only reached when nothing was saved, so this equals the batch size and is zero only
            // for an empty batch.
            int failedCount = activity.imageSaved.length - successCount;
            if (failedCount > 0)
            {
                String extraMessage = "";
                if (activity.referrerHost.length() > 0)
                {
                    extraMessage = "(Shared from: " + activity.referrerHost + ")\n";
                }
                // Builds one line per failure, numbered from 1, e.g. "#2 - Source image not found:
                // a.jpg".
                for (int sourceIndex = 0; sourceIndex <= activity.imageSaved.length - 1; sourceIndex++)
                {
                    if (!activity.imageSaved[sourceIndex])
                    {
                        extraMessage = extraMessage + "#" + (sourceIndex + 1) + " - "
                                + activity.imageErrors[sourceIndex] + "\n";
                    }
                }
                String errorSummary = String.format(activity.getString(R.string.images_processed_with_errors), failedCount);
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                alertBuilder.setIcon(R.drawable.ic_action_warning);
                alertBuilder.setTitle(activity.getString(R.string.app_name));
                alertBuilder.setMessage(errorSummary);
                alertBuilder.setPositiveButton(R.string.ok, null);
                // The bug report button passes both the summary and the detailed failure list to
                // the click handler.
                alertBuilder.setNegativeButton(R.string.bug_report, new DialogClickHandler(activity, errorSummary, extraMessage, 0));
                alertBuilder.show();
            }
        }
        // Also runs after the branches above, so the dialog is dismissed on every path.
        activity.dismissProgressDialog();
    }

    /**
     * Runs on the UI thread before doInBackground; the wake lock keeps the device awake for the
     * batch.
     */
    @Override
    public final void onPreExecute()
    {
        activity.wakeLock.acquire();
        if (AddWatermarkMain.watermarkType == 1)
        {
            try
            {
                // Defaults to the last slot, so a text not found in the list pushes out the oldest
                // entry. Example: [A, B, C] with current B gives [B, A, C]; with current D it
                // gives [D, A, B].
                int textIndex = activity.recentTexts.length - 1;
                for (int recentIndex = 0; recentIndex < activity.recentTexts.length; recentIndex++)
                {
                    if (activity.recentTexts[recentIndex] != null && activity.recentTexts[recentIndex].equals(activity.watermarkText))
                    {
                        textIndex = recentIndex;
                        break;
                    }
                }
                // Move the current text to the top of the recent list
                while (textIndex > 0)
                {
                    activity.recentTexts[textIndex] = activity.recentTexts[textIndex - 1];
                    activity.recentTextSettings[textIndex] = activity.recentTextSettings[textIndex - 1];
                    textIndex--;
                }
                activity.recentTexts[0] = activity.watermarkText;
                activity.recentTextSettings[0] = activity.getTextWatermarkSettings();
            }
            catch (Exception exception)
            {
            }
            // Saved even when reordering threw, so other preference changes are kept.
            activity.savePreferences();
        }
        else if (AddWatermarkMain.watermarkType == 2)
        {
            try
            {
                int imageIndex = activity.recentImageFileNames.length - 1;
                for (int recentIndex = 0; recentIndex < activity.recentImageFileNames.length; recentIndex++)
                {
                    if (activity.recentImageFileNames[recentIndex].equals(activity.watermarkFileName))
                    {
                        imageIndex = recentIndex;
                        break;
                    }
                }
                // Kept before the shift loop counts imageIndex down to zero, so the matching URI
                // entry can be removed afterwards.
                int uriIndex = imageIndex;
                // Move the current image to the top of the recent list
                while (imageIndex > 0)
                {
                    activity.recentImageFileNames[imageIndex] = activity.recentImageFileNames[imageIndex - 1];
                    activity.recentImageSettings[imageIndex] = activity.recentImageSettings[imageIndex - 1];
                    imageIndex--;
                }
                activity.recentImageFileNames[0] = activity.watermarkFileName;
                activity.recentImageSettings[0] = activity.getImageWatermarkSettings();
                // The URI list keeps its size: the found entry is dropped and the current URI goes
                // in front.
                activity.recentImageUris.remove(uriIndex);
                activity.recentImageUris.add(0, activity.watermarkFileUri);
                activity.savePreferences();
            }
            catch (Exception exception)
            {
            }
        }
        // Stored on the activity so onProgressUpdate and dismissProgressDialog can reach it.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.processing) + "...");
        activity.progressDialog.show();
    }

    /**
     * Runs on the UI thread; progressValues[0] is the 1-based source index, giving messages such
     * as "Processing 3/5...".
     */
    @Override
    public final void onProgressUpdate(Object[] progressValues)
    {
        if (activity.progressDialog != null)
        {
            activity.progressDialog.setMessage(activity.getString(R.string.processing) + " " + progressValues[0] + "/" + activity.sourceUris.size() + "...");
        }
        // With showDisplayName off the raw source name is shown; with it on, the display name is
        // shown. Either is shown only when non-empty.
        if (!activity.showDisplayName)
        {
            if (activity.sourceFileName.length() > 0)
            {
                activity.fileNameText.setText(activity.sourceFileName);
            }
        }
        else
        {
            if (activity.displayFileName.length() > 0)
            {
                activity.fileNameText.setText(activity.displayFileName);
            }
        }
    }
}
