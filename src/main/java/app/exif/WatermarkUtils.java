/*
 * Static helpers for a watermarking app, covering image metadata, display text and view animation.
 * loadExifIntoWatermark reads EXIF tags from a source image into the static exif fields and
 * imageOrientation of AddWatermarkMain, then derives displayRotation; it calls formatExposureTime
 * for exposure and shutter values. writeExifDimensions and copyXmpMetadata carry EXIF tags and the
 * XMP packet from an input image onto an output image that must already be written. The date,
 * storage and file name helpers turn raw values into display text, and the view helpers build
 * transition and reveal animators, apply window insets, and toggle Canvas Z ordering or layout
 * suppression. State shared across calls lives in static fields: cached reflective Canvas methods
 * with their lookup flag, the suppressLayout support flag, and the AddWatermarkMain fields that
 * each EXIF load overwrites.
 */
package app.exif;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.text.DateFormat;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.BaseInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.google.android.material.internal.ViewUtils.RelativePadding;
import androidx.transition.Transition;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;
import com.google.android.material.datepicker.UtcCalendars;
import com.google.android.material.internal.ViewUtils;

import androidx.core.graphics.ColorUtils;
import androidx.core.content.ContextCompat;
import org.apache.sanselan.Sanselan;
import androidx.exifinterface.media.ExifInterface;
import com.google.android.material.resources.MaterialAttributes;
import app.reveal.RevealEvaluator;
import app.reveal.RevealInfo;
import app.reveal.RevealProperty;
import app.reveal.RevealWidget;
import org.apache.sanselan.common.byteSources.ByteSourceInputStream;
import org.apache.sanselan.common.byteSources.ByteSourceFile;
import androidx.core.view.ViewCompat;
import com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener;
import androidx.transition.TransitionValues;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The class is abstract and has only static members, so it serves as a namespace and cannot be
 * instantiated directly.
 */
public abstract class WatermarkUtils {
    /**
     * These are hidden Canvas methods that enableCanvasZ looks up by reflection below P. Each
     * stays null when the lookup did not find it, and every invoke checks for null first.
     */
    public static Method reorderBarrierMethod;
    public static Method inorderBarrierMethod;
    /**
     * Set after the first lookup attempt, even one that found nothing, so later calls on the pre-P
     * path reuse the cached results and do not search again.
     */
    public static boolean barrierLookupDone;
    public static boolean useSuppressLayout = true;
    /**
     * Starts true, and setSuppressLayout clears it the first time suppressLayout turns out to be
     * missing before Q. After that, the call is skipped on those releases.
     */
    public static boolean suppressLayoutSupported = true;
    public static boolean spareFlag;
    public static Method suppressLayoutMethod;
    public static final int[] transitionAttrs;
    public static final int[] resizeClipAttrs;
    public static final int[] transitionVisibilityAttrs;
    public static final int[] fadingModeAttrs;
    public static final int[] reparentAttrs;
    public static final int[] slideEdgeAttrs;
    public static final int[] transitionOrderingAttrs;
    public static final int[] angleAttrs;
    public static final int[] patternPathAttrs;

    static {
        transitionAttrs = new int[]{android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startDelay,
                android.R.attr.matchOrder};
        resizeClipAttrs = new int[]{android.R.attr.resizeClip};
        transitionVisibilityAttrs = new int[]{android.R.attr.transitionVisibilityMode};
        fadingModeAttrs = new int[]{android.R.attr.fadingMode};
        reparentAttrs = new int[]{android.R.attr.reparent, android.R.attr.reparentWithOverlay};
        slideEdgeAttrs = new int[]{android.R.attr.slideEdge};
        transitionOrderingAttrs = new int[]{android.R.attr.transitionOrdering};
        angleAttrs = new int[]{android.R.attr.minimumHorizontalAngle, android.R.attr.minimumVerticalAngle,
                android.R.attr.maximumAngle};
        patternPathAttrs = new int[]{android.R.attr.patternPathData};
    }

    /**
     * Scales the alpha by percentage/255 with integer math and keeps the RGB channels. For
     * example, alpha 200 with percentage 128 gives 25600/255 = 100. Percentage 255 keeps the alpha
     * and 0 makes the color fully transparent. A result above 255 makes setAlphaComponent throw.
     */
    public static int withAlphaScaled(int color, int percentage) {
        int alpha = Color.alpha(color) * percentage / 255;
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Copies every listed tag that has a value in the input image onto the output, then sets the
     * new pixel size and a normal orientation and saves. The output is opened read-write through a
     * file descriptor so ExifInterface can rewrite it in place, so it must already contain the
     * encoded image. Any exception is swallowed: if it happens before saveAttributes, the output
     * keeps its old metadata.
     */
    public static void writeExifDimensions(ContentResolver resolver, Uri inputUri,
                                    Uri outputUri, int width, int height) {
        ParcelFileDescriptor pfd = null;
        InputStream is = null;
        try {
            is = resolver.openInputStream(inputUri);
            // The input's tags are parsed when this object is built, so inputExif can be read
            // freely once the output is opened below.
            ExifInterface inputExif = new ExifInterface(is);

            pfd = resolver.openFileDescriptor(outputUri, "rw");
            ExifInterface newExif = new ExifInterface(pfd.getFileDescriptor());

            // Tags are named by string. A name that the input does not carry, or that
            // ExifInterface does not know, gives null from getAttribute and is skipped by the
            // loop.
            String[] ExifArray = new String[]{
                    "ApertureValue",
                    "Artist",
                    "BitsPerSample",
                    "BodySerialNumber",
                    "BrightnessValue",
                    "CameraOwnerName",
                    "CFAPattern",
                    "ColorSpace",
                    "ComponentsConfiguration",
                    "CompressedBitsPerPixel",
                    "Compression",
                    "Contrast",
                    "Copyright",
                    "CustomRendered",
                    "DateTime",
                    "DateTimeDigitized",
                    "DateTimeOriginal",
                    "DefaultCropSize",
                    "DeviceSettingDescription",
                    "DigitalZoomRatio",
                    "DNGVersion",
                    "ExifVersion",
                    "ExposureBiasValue",
                    "ExposureIndex",
                    "ExposureMode",
                    "ExposureProgram",
                    "ExposureTime",
                    "FileSource",
                    "Flash",
                    "FlashpixVersion",
                    "FlashEnergy",
                    "FocalLength",
                    "FocalLengthIn35mmFilm",
                    "FocalPlaneResolutionUnit",
                    "FocalPlaneXResolution",
                    "FocalPlaneYResolution",
                    "FNumber",
                    "GainControl",
                    "Gamma",
                    "GPSAltitude",
                    "GPSAltitudeRef",
                    "GPSAreaInformation",
                    "GPSDateStamp",
                    "GPSDestBearing",
                    "GPSDestBearingRef",
                    "GPSDestDistance",
                    "GPSDestDistanceRef",
                    "GPSDestLatitude",
                    "GPSDestLatitudeRef",
                    "GPSDestLongitude",
                    "GPSDestLongitudeRef",
                    "GPSDifferential",
                    "GPSDOP",
                    "GPSHPositioningError",
                    "GPSImgDirection",
                    "GPSImgDirectionRef",
                    "GPSLatitude",
                    "GPSLatitudeRef",
                    "GPSLongitude",
                    "GPSLongitudeRef",
                    "GPSMapDatum",
                    "GPSMeasureMode",
                    "GPSProcessingMethod",
                    "GPSSatellites",
                    "GPSSpeed",
                    "GPSSpeedRef",
                    "GPSStatus",
                    "GPSTimeStamp",
                    "GPSTrack",
                    "GPSTrackRef",
                    "GPSVersionID",
                    "ImageDescription",
                    "ImageUniqueID",
                    "InteroperabilityIndex",
                    "ISOSpeed",
                    "ISOSpeedLatitudeyyy",
                    "ISOSpeedLatitudezzz",
                    "ISOSpeedRatings",
                    "JPEGInterchangeFormat",
                    "JPEGInterchangeFormatLength",
                    "LensMake",
                    "LensModel",
                    "LensSerialNumber",
                    "LensSpecification",
                    "LightSource",
                    "Make",
                    "MakerNote",
                    "MaxApertureValue",
                    "MeteringMode",
                    "Model",
                    "NewSubfileType",
                    "OECF",
                    "OffsetTime",
                    "OffsetTimeDigitized",
                    "OffsetTimeOriginal",
                    "AspectFrame",
                    "PreviewImageLength",
                    "PreviewImageStart",
                    "ThumbnailImage",
                    "PhotographicSensitivity",
                    "PhotometricInterpretation",
                    "PixelXDimension",
                    "PixelYDimension",
                    "PlanarConfiguration",
                    "PrimaryChromaticities",
                    "RecommendedExposureIndex",
                    "ReferenceBlackWhite",
                    "RelatedSoundFile",
                    "ResolutionUnit",
                    "RowsPerStrip",
                    "ISO",
                    "JpgFromRaw",
                    "SensorBottomBorder",
                    "SensorLeftBorder",
                    "SensorRightBorder",
                    "SensorTopBorder",
                    "SamplesPerPixel",
                    "Saturation",
                    "SceneCaptureType",
                    "SceneType",
                    "SensingMethod",
                    "SensitivityType",
                    "Sharpness",
                    "ShutterSpeedValue",
                    "Software",
                    "SpatialFrequencyResponse",
                    "SpectralSensitivity",
                    "StandardOutputSensitivity",
                    "StripByteCounts",
                    "StripOffsets",
                    "SubfileType",
                    "SubjectArea",
                    "SubjectDistance",
                    "SubjectDistanceRange",
                    "SubjectLocation",
                    "SubSecTime",
                    "SubSecTimeDigitized",
                    "SubSecTimeOriginal",
                    "ThumbnailImageLength",
                    "ThumbnailImageWidth",
                    "TransferFunction",
                    "UserComment",
                    "WhiteBalance",
                    "WhitePoint",
                    "XResolution",
                    "YCbCrCoefficients",
                    "YCbCrPositioning",
                    "YCbCrSubSampling",
                    "YResolution",
            };

            // Tags absent from the input are not cleared, so the output keeps whatever value it
            // already had for them.
            for (String tag : ExifArray) {
                String value = inputExif.getAttribute(tag);
                if (value != null) {
                    newExif.setAttribute(tag, value);

                }
            }

            // Set after the copy loop, so the given size replaces what the output held before. For
            // example, width 1920 is stored as the string "1920".
            newExif.setAttribute("ImageWidth", "" + width);
            newExif.setAttribute("ImageLength", "" + height);
            newExif.setAttribute("Orientation", ExifInterface.ORIENTATION_NORMAL + "");
            // saveAttributes rewrites the file behind the descriptor, which is why it was opened
            // with mode "rw" rather than "r".
            newExif.saveAttributes();

        } catch (Exception ignored) {
        } finally {
            // Both handles are closed in finally, so they are released on success and after any
            // swallowed failure. Errors from close are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies the XMP packet from the input image into the output image, leaving the output
     * unchanged when the input has no XMP. All failures are swallowed. From Q on, only outputUri
     * is used to write. Before Q, the file path dest is rewritten through a temp file. Either way,
     * the output must already hold an encoded image, because it is read back as the base for the
     * rewrite.
     */
    public static void copyXmpMetadata(ContentResolver resolver, Uri inputUri,
                                        Uri outputUri, String dest) {

        InputStream is = null;

        ByteArrayOutputStream os;
        try {
            is = resolver.openInputStream(inputUri);
            if (is != null) {
                // The whole input is buffered in memory, 1024 bytes per read, because getXmpXml is
                // given a byte array. A large image costs its full size in heap.
                os = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }

                byte[] xmpData = os.toByteArray();
                if (xmpData != null) {

                    // Gives the packet as XML text, or null when the input carries none. In that
                    // case nothing is written and only the streams are closed.
                    String xmp = Sanselan.getXmpXml(xmpData);
                    if (xmp != null) {
                        // A second stream over the output supplies the image that the XMP is
                        // merged into.
                        InputStream target = resolver.openInputStream(outputUri);
                        if (target != null) {
                            try {
                                JpegXmpRewriter xmpWriter = new JpegXmpRewriter();

                                // From Q on, the output is written through the content resolver.
                                // Before that, the file path in dest is used, and it must name the
                                // same file as outputUri. The output is opened only once the
                                // rewrite is done in memory, as opening it may truncate the file
                                // that target still reads; a failed rewrite leaves the file as it
                                // was.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // rewritten holds the complete new file, image and XMP
                                    // together, before anything touches the output.
                                    ByteArrayOutputStream rewritten = new ByteArrayOutputStream();
                                    xmpWriter.updateXmpXml(new ByteSourceInputStream(target, null), rewritten, xmp);
                                    OutputStream os2 = resolver.openOutputStream(outputUri);

                                    try {
                                        rewritten.writeTo(os2);
                                    } finally {
                                        // flush and close run even when writeTo fails. The failure
                                        // then reaches the catch below and is ignored.
                                        os2.flush();
                                        os2.close();
                                    }

                                } else {
                                    // The temp file sits beside the target with a suffix added, so
                                    // /x/a.jpg is paired with /x/a.jpg.tmp_xmp in the same
                                    // directory, which keeps the rename within one file system.
                                    File file = new File(dest);
                                    File fileTmp = new File(dest + ".tmp_xmp");
                                    OutputStream tmpOut = null;
                                    try {
                                        tmpOut = new BufferedOutputStream(new FileOutputStream(fileTmp));
                                        // Reads the image from the original file and writes the
                                        // image plus the new XMP into the temp file, so the
                                        // original stays whole if the rewrite throws.
                                        xmpWriter.updateXmpXml(new ByteSourceFile(file), tmpOut, xmp);
                                        // The temp file replaces the original only after the
                                        // original is deleted. fileTmp is then nulled so the
                                        // finally block does not remove the renamed result; when
                                        // the original stays, the finally block removes the temp.
                                        if (file.delete()) {
                                            //noinspection ResultOfMethodCallIgnored
                                            fileTmp.renameTo(file);
                                            fileTmp = null;
                                        }
                                        // Closing flushes the bytes still held in the buffer. When
                                        // this line is reached, the close in finally repeats it
                                        // with any error ignored.
                                        tmpOut.close();
                                    } finally {
                                        if (tmpOut != null) {
                                            try {
                                                tmpOut.close();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // This only runs if something failed before the rename
                                        // step or the original could not be deleted, and it
                                        // removes the temp file.
                                        if (fileTmp != null && fileTmp.exists())
                                            //noinspection ResultOfMethodCallIgnored
                                            fileTmp.delete();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Runs after a rewrite attempt whether it succeeded or not. An exception
                        // from close goes to the outer handler.
                        target.close();

                    }
                }
                os.close();
            }
        } catch (Exception ignored) {
        } finally {
            // The input stream is closed on every path. The output handles were already closed in
            // their own blocks above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Builds an animator that moves view by translation from a start to an end point, placing view
     * at the start at once. Returns null when there is nothing to animate. viewPosX and viewPosY
     * are the view's position at zero translation. If the transition's view carries a stored
     * position tag, that position overrides startX and startY. The returned animator is not
     * started, and it already carries the given interpolator and the listener.
     */
    public static ObjectAnimator createTranslationAnimator(
            View view,
            TransitionValues values,
            int viewPosX,
            int viewPosY,
            float startX,
            float startY,
            float endX,
            float endY,
            BaseInterpolator interpolator,
            Transition transition) {

        // The translation on entry is what the listener gets back as the terminal value. Start
        // offsets below are measured relative to it.
        float terminalX = view.getTranslationX();
        float terminalY = view.getTranslationY();
        // With a stored position, the start is rebuilt from it. For example, position[0] = 150,
        // viewPosX = 100 and terminalX = 10 give startX = 150 - 100 + 10 = 60, and startPosX = 100
        // + round(60 - 10) = 150.
        int[] position = (int[]) values.view.getTag(R.id.transition_position);
        if (position != null) {
            startX = position[0] - viewPosX + terminalX;
            startY = position[1] - viewPosY + terminalY;
        }
        // Initial position is at translation (0, 0), so need to offset by
        // (viewPosX, viewPosY).
        int startPosX = viewPosX + Math.round(startX - terminalX);
        int startPosY = viewPosY + Math.round(startY - terminalY);
        // The view is moved to the start before the equality check, so it sits there even when
        // null is returned.
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        // Start and end are compared exactly as floats. When they are equal, no animator or
        // listener is created, so callers must handle null.
        if (startX == endX && startY == endY) {
            return null;
        }

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY));
        // One listener object is registered for transition events, animator events and pause
        // events. It receives the start position and the entry translation.
        TranslationListener listener =
                new TranslationListener(view, values.view, startPosX, startPosY, terminalX, terminalY);
        transition.addListener(listener);
        anim.addListener(listener);
        anim.addPauseListener(listener);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /**
     * Plays two animators together. One drives the widget's RevealInfo through RevealProperty and
     * RevealEvaluator toward a circle at centerX, centerY with maxRadius. The other is the
     * platform circular reveal on the same view. The widget must be a View and must already hold a
     * non-null RevealInfo. The set is returned unstarted.
     */
    public static AnimatorSet createRevealAnimator(RevealWidget revealWidget, float centerX, float centerY, float maxRadius) {
        Animator revealInfoAnimator =
                ObjectAnimator.ofObject(
                        revealWidget,
                        RevealProperty.revealProperty,
                        RevealEvaluator.INSTANCE,
                        new RevealInfo(centerX, centerY, maxRadius));

        // The current info supplies the reveal's start radius. A null value throws before the
        // platform reveal is built, so no set is returned.
        RevealInfo initialValues = revealWidget.getRevealInfo();
        if (initialValues == null) {
            throw new IllegalStateException(
                    "Caller must set a non-null RevealInfo before calling this.");
        }

        // The platform reveal clips the view from the current radius to maxRadius. Centers are
        // truncated to whole pixels, so 10.7 becomes 10.
        Animator circularRevealAnimator =
                ViewAnimationUtils.createCircularReveal(
                        (View) revealWidget,
                        (int) centerX,
                        (int) centerY,
                        initialValues.radius,
                        maxRadius);

        // playTogether starts both at the same moment. A duration or interpolator set on the
        // returned set applies to both children.
        AnimatorSet revealAnimatorSet = new AnimatorSet();
        revealAnimatorSet.playTogether(revealInfoAnimator, circularRevealAnimator);
        return revealAnimatorSet;
    }

    /**
     * Installs an insets listener on padded that wraps the caller's listener together with the
     * view's padding as it is at the moment of this call. It then makes sure an insets pass
     * reaches the view.
     */
    public static void applyPaddingInsets(
            View padded, OnApplyWindowInsetsListener listener) {
        final int paddingStart = ViewCompat.getPaddingStart(padded);
        final int paddingTop = padded.getPaddingTop();
        final int paddingEnd = ViewCompat.getPaddingEnd(padded);
        final int paddingBottom = padded.getPaddingBottom();
        // Padding is captured once, at registration. It is held as start and end rather than left
        // and right, so the values follow layout direction.
        final RelativePadding paddingInfo = new RelativePadding(0, 0, 0, 0);
        paddingInfo.start = paddingStart;
        paddingInfo.top = paddingTop;
        paddingInfo.end = paddingEnd;
        paddingInfo.bottom = paddingBottom;

        // Replaces any insets listener already set on the view, because a view holds only one.
        ViewCompat.setOnApplyWindowInsetsListener(padded, new PaddingInsetsListener(listener, paddingInfo));

        // Request a fresh WindowInsets pass in case the view is attached,
        // otherwise wait for it to be attached.
        if (ViewCompat.isAttachedToWindow(padded)) {
            ViewCompat.requestApplyInsets(padded);
        } else {
            ViewUtils.requestApplyInsetsWhenAttached(padded);
        }
    }

    /**
     * Converts density-independent pixels to pixels using the current display metrics. For
     * example, 16 dp at density 2.0 gives 32.0. The result is not rounded.
     */
    public static float dpToPx(Context context, int size) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Turns Z reordering on or off for later drawing on canvas. From Q on, the public enableZ and
     * disableZ are used. Below P, the hidden barrier methods are reached by reflection, are looked
     * up once, and are skipped silently when absent. On P it throws.
     */
    public static void enableCanvasZ(Canvas canvas, boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (enable) {
                canvas.enableZ();
            } else {
                canvas.disableZ();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            // Neither path is used on P, so callers running on P must not call this method.
            throw new IllegalStateException("This method doesn't work on Pie!");
        } else {
            if (!barrierLookupDone) {
                try {
                    // Both methods are looked up in one try. If the first is missing, the second
                    // is never looked up and both stay null. If only the second is missing, only
                    // disabling is skipped.
                    reorderBarrierMethod = Canvas.class.getDeclaredMethod("insertReorderBarrier");
                    reorderBarrierMethod.setAccessible(true);
                    inorderBarrierMethod = Canvas.class.getDeclaredMethod("insertInorderBarrier");
                    inorderBarrierMethod.setAccessible(true);
                } catch (NoSuchMethodException ignored) {
                }
                barrierLookupDone = true;
            }
            try {
                // Enabling inserts a reorder barrier and disabling inserts an in-order barrier. An
                // IllegalAccessException makes the call a silent no-op.
                if (enable && reorderBarrierMethod != null) {
                    reorderBarrierMethod.invoke(canvas);
                }

                if (!enable && inorderBarrierMethod != null) {
                    inorderBarrierMethod.invoke(canvas);
                }
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException e) {
                // An exception thrown inside the hidden method is unwrapped from
                // InvocationTargetException and rethrown as a RuntimeException around its cause.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * Formats an exposure time in seconds for display. Values below one second become a reciprocal
     * and longer values become whole seconds marked with two apostrophes. Zero gives 1/value as
     * infinity, which the int cast turns into Integer.MAX_VALUE as the denominator.
     */
    static public String formatExposureTime(double value) {
        String expTime;
        if (value < 1.0) {
            // The denominator is 1/value rounded to the nearest integer. For example, 0.004 gives
            // (int)(250 + 0.5) = 250, so the text is "1/250".
            expTime = String.format("%d/%d", 1, (int) (1 / value + 0.5));
        } else {
            int intPart = (int) value;
            double fractionPart = value - intPart;
            // The seconds part is truncated and any remainder above 0.0001 is added as a rounded
            // reciprocal. For example, 2.5 gives "2''" followed by " 1/2", and 3.0 gives just
            // "3''".
            expTime = String.format("%d''", intPart);
            if (fractionPart > 0.0001f)
                expTime += String.format(" %d/%d", 1, (int) (1 / fractionPart + 0.5));
        }
        return expTime;
    }

    /**
     * Resolves a theme attribute through the view's own context. resolveOrThrow throws instead of
     * returning a default when the theme lacks the attribute.
     */
    static public int resolveThemeColor(View view, int colorAttributeResId) {
        return MaterialAttributes.resolveOrThrow(view.getContext(), colorAttributeResId, view.getClass().getCanonicalName());
    }

    /**
     * Returns the content container of the view's window when the hierarchy has one. Otherwise it
     * returns the root itself, as long as that root is a ViewGroup other than view. It returns
     * null for a null view and for a view with no parent group.
     */
    static public ViewGroup findRootViewGroup(View view) {
        if (view == null) return null;

        View rootView = view.getRootView();
        ViewGroup content = rootView.findViewById(android.R.id.content);
        if (content != null) return content;

        else if (rootView != view && rootView instanceof ViewGroup) {
            // This branch is reached only when no android.R.id.content exists under the root. A
            // detached view that is its own root falls through to null.
            return (ViewGroup) rootView;
        } else return null;

    }

    /**
     * Shows a date without its year when it falls in the current year, and with the year
     * otherwise. Both the year check and the formatters work in UTC, so a millis value near
     * midnight is judged by its UTC day and year, not the device's local ones.
     */
    static public String formatDateAuto(long millis) {
        Calendar today =
                UtcCalendars.getTodayCalendar();
        Calendar date =
                UtcCalendars.getUtcCalendarOf(null);
        date.setTimeInMillis(millis);
        // Only the year field is compared, so any day of the current year takes the short form.
        if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            return formatMonthDay(millis, Locale.getDefault());
        } else {
            return formatFullDate(millis, Locale.getDefault());
        }
    }

    /**
     * Builds one text line per external files directory: its storage root, then total and free
     * space. Any exception ends the loop early but keeps the lines already built, so an empty
     * result means not even the first line was built.
     */
    static public String getStorageInfo(Context context) {
        String str = "";
        try {

            Environment.getExternalStorageDirectory();

            // The first entry is primary external storage and later ones are secondary volumes. An
            // entry is null when that volume is unavailable.
            File[] extDirs = ContextCompat.getExternalFilesDirs(context, null);

            for (int i = 0; i < extDirs.length; i++) {
                String storage = "<not mounted>";
                if (extDirs[i] != null) {
                    // remove the Android data dir
                    int pos = extDirs[i].getPath().lastIndexOf("/Android/data");
                    // Cuts the path at the last "/Android/data", so
                    // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0".
                    // A path without that segment is used whole.
                    storage = pos >= 0 ? extDirs[i].getAbsolutePath().substring(0, pos) : extDirs[i].getPath();

                    storage += " " + formatStorageSize(extDirs[i]);
                }
                // Lines are numbered by array index, so an unavailable second volume reads
                // "Storage 1: <not mounted>".
                str += "Storage " + i + ": " + storage + "\n";
            }

        } catch (Exception ignored) {
        }

        return str;
    }

    /**
     * Returns a name for uri. For content URIs, the provider's display name from the first row is
     * used. Otherwise, or when that name is null, the part of the URI path after its last slash is
     * used. The cursor is closed even when reading the row throws.
     */
    static public String getFileName(OptionsGeneral activity, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first row is read. If the cursor is empty, result stays null
                        // and the path fallback below runs.
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // The fallback takes what follows the last slash, so the path /sdcard/Pictures/photo.jpg
        // gives photo.jpg. A path with no slash is returned whole.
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
     * The ICU skeleton "MMMd" asks for an abbreviated month and a day with no year, and ICU orders
     * them to suit the locale.
     */
    static public String formatMonthDay(long timeInMillis, Locale locale) {
        DateFormat dateFormat = DateFormat.getInstanceForSkeleton("MMMd", locale);
        // UTC matches the calendars in formatDateAuto, so the shown day agrees with the year check
        // made there.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(timeInMillis));
    }

    // Gets total and free storage space for a given path
    public static String formatStorageSize(File file) {
        // StatFs reads the volume holding file. An exception from it propagates, and
        // getStorageInfo catches it.
        StatFs stat = new StatFs(file.getPath());

        long availableSize = stat.getAvailableBytes();
        // Integer division by 1048576 (1024 × 1024) rounds down to whole mebibytes. For example,
        // 1,600,000 bytes shows as 1mb.
        String storageInfo = stat.getTotalBytes() / 1048576 + "mb";
        return "(total: " + storageInfo + ", free: " + availableSize / 1048576 + "mb)";
    }

    /**
     * Same as formatMonthDay, but the "yMMMd" skeleton adds the year.
     */
    static public String formatFullDate(long timeInMillis, Locale locale) {
        DateFormat dateFormat = DateFormat.getInstanceForSkeleton("yMMMd", locale);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * Lowercasing with Locale.ENGLISH makes the check ignore case without depending on the
     * device's default locale rules.
     */
    static public boolean isLgeOrSamsung() {
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("lge")
                || Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("samsung");
    }

    /**
     * The direction is the view's resolved layout direction through ViewCompat, so inherited or
     * locale-driven RTL counts too.
     */
    static public boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;

    }

    static public int blendColor(int backgroundColor, float opacity, int overlayColor) {
        // The overlay's alpha is scaled by opacity before compositing. For example, alpha 200 at
        // opacity 0.5 becomes 100.
        int scaledOverlayColor = ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * opacity));
        // compositeColors lays the scaled overlay over the background. With opacity 0 the
        // overlay's alpha is 0, and the result is the background color.
        return ColorUtils.compositeColors(scaledOverlayColor, backgroundColor);
    }

    // Finds the TextView which contains titleText in a Toolbar
    static public TextView findTitleView(Toolbar toolbar, CharSequence titleText) {
        // Only direct children are scanned, in child order, and the first TextView whose text
        // matches is returned. TextUtils.equals treats two null texts as equal and compares
        // CharSequences by content. The result is null when none match.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView titleView = (TextView) child;
                if (TextUtils.equals(titleView.getText(), titleText)) {
                    return titleView;
                }
            }
        }
        return null;
    }

    /**
     * Maps an integer mode code to a PorterDuff mode. Any code not listed in the switch falls back
     * to defaultMode.
     */
    static public PorterDuff.Mode toPorterDuffMode(int paletteMode, PorterDuff.Mode defaultMode) {
        switch (paletteMode) {
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    // Adds a no-op animator as long as the longest one (start delay included),
    // then plays all of them together
    static public void playTogetherWithPadding(AnimatorSet set, ArrayList<Animator> animators) {
        // The longest span is start delay plus duration. For example, an animator of 300 with
        // delay 100 and one of 350 give 400. An empty list gives a padding animator of duration 0.
        long longestDuration = 0;
        for (int i = 0, size = animators.size(); i < size; i++) {
            Animator anim = animators.get(i);
            longestDuration = Math.max(longestDuration, anim.getStartDelay() + anim.getDuration());
        }
        ValueAnimator padding = ValueAnimator.ofInt(0, 0);
        padding.setDuration(longestDuration);
        // The padding is inserted at the front of the caller's list, so the list grows by one on
        // every call.
        animators.add(0, padding);
        set.playTogether(animators);
    }

    /**
     * Refreshes the AddWatermarkMain EXIF fields for src, then sets displayRotation from
     * sourceRotation plus the EXIF orientation when useExifRotation is on. Tag groups are read in
     * separate try blocks, so one failure leaves later groups still attempted, and fields set
     * before a failure keep their values. A field can end up null rather than empty when
     * getAttribute finds no tag.
     */
    public static void loadExifIntoWatermark(ContentResolver resolver, Uri src, boolean sourceLoaded) {
        // Every field is cleared first, so values from a previously loaded image never survive
        // when sourceLoaded is false or when reading stops partway.
        AddWatermarkMain.imageOrientation = 0;
        AddWatermarkMain.exif_dateTime = "";
        AddWatermarkMain.exif_cameraMake = "";
        AddWatermarkMain.exif_cameraModel = "";
        AddWatermarkMain.exif_latitude = "";
        AddWatermarkMain.exif_latitudeRef = "";
        AddWatermarkMain.exif_longitude = "";
        AddWatermarkMain.exif_longitudeRef = "";
        AddWatermarkMain.exif_altitude = "";
        AddWatermarkMain.exif_altitudeRef = "";
        AddWatermarkMain.exif_fNumber = "";
        AddWatermarkMain.exif_exposureTime = "";
        AddWatermarkMain.exif_iso = "";
        AddWatermarkMain.exif_focalLength = "";
        AddWatermarkMain.exif_shutterSpeed = "";
        AddWatermarkMain.exif_aperture = "";
        AddWatermarkMain.exif_imageDirection = "";
        AddWatermarkMain.exif_imageDirectionRef = "";
        AddWatermarkMain.exif_subjectDistance = "";
        AddWatermarkMain.exif_flash = "";
        AddWatermarkMain.exif_lensModel = "";
        AddWatermarkMain.exif_artist = "";
        AddWatermarkMain.exif_software = "";
        AddWatermarkMain.exif_copyright = "";
        AddWatermarkMain.exif_exifVersion = "";

        if (sourceLoaded) {
            ExifInterface exif = null;
            String orientation = "";
            String exifDateTime = "";
            try {

                InputStream is;
                // Only when SDK_INT equals S, the original media is requested so the provider does
                // not redact location tags. Without the needed permission the open throws
                // SecurityException and the plain uri is used.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                    try {
                        is = resolver.openInputStream(MediaStore.setRequireOriginal(src));
                    } catch (SecurityException ignored) {
                        is = resolver.openInputStream(src);
                    }
                } else {
                    is = resolver.openInputStream(src);
                }
                // ExifInterface reads the tags while it is constructed, so the stream can be
                // closed on the next line. A null stream or failed parse skips every group through
                // the outer catch.
                exif = new ExifInterface(is);
                is.close();
                // These two reads sit outside the inner try blocks, so an exception here skips all
                // field groups below.
                orientation = exif.getAttribute("Orientation");
                exifDateTime = exif.getAttribute("DateTime");

                try {
                    AddWatermarkMain.exif_latitude = exif.getAttribute("GPSLatitude");
                    AddWatermarkMain.exif_latitudeRef = exif.getAttribute("GPSLatitudeRef");
                    AddWatermarkMain.exif_longitude = exif.getAttribute("GPSLongitude");
                    AddWatermarkMain.exif_longitudeRef = exif.getAttribute("GPSLongitudeRef");
                    // A missing altitude formats the default 0.0 as "0.0". The decimal separator
                    // follows the default locale, as with every String.format in this method.
                    AddWatermarkMain.exif_altitude = String.format("%.1f", exif.getAttributeDouble("GPSAltitude", 0.0));
                    AddWatermarkMain.exif_altitudeRef = exif.getAttribute("GPSAltitudeRef");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // DateTimeOriginal wins over DateTime whenever it is present.
                    if (exif.getAttribute("DateTimeOriginal") != null)
                        exifDateTime = exif.getAttribute("DateTimeOriginal");
                    AddWatermarkMain.exif_cameraMake = exif.getAttribute("Make");
                    AddWatermarkMain.exif_cameraModel = exif.getAttribute("Model");
                    AddWatermarkMain.exif_fNumber = String.format("%.1f", exif.getAttributeDouble("FNumber", 0.0));
                    // Absent exposure gives an empty string. Otherwise the seconds are formatted,
                    // so 0.008 becomes "1/125".
                    AddWatermarkMain.exif_exposureTime = exif.getAttribute("ExposureTime") == null ? "" : formatExposureTime(exif.getAttributeDouble("ExposureTime", 0.0));
                    AddWatermarkMain.exif_iso = exif.getAttribute("PhotographicSensitivity");
                    // Formatted with two decimals, so 4.25 shows as "4.25", and a missing tag
                    // shows as "0.00".
                    AddWatermarkMain.exif_focalLength = String.format("%.2f", exif.getAttributeDouble("FocalLength", 0.0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    final double DEFAULT_ERROR_VALUE_D = -98765;

                    AddWatermarkMain.exif_shutterSpeed = exif.getAttribute("ShutterSpeedValue");
                    // The raw string read above is kept when the tag cannot be read as a number
                    // and the sentinel comes back. Otherwise the value is treated as a base-2
                    // exponent: 8 gives "1/256", and -2, an exposure of 4 seconds, gives "4''".
                    double val = exif.getAttributeDouble("ShutterSpeedValue", DEFAULT_ERROR_VALUE_D);
                    if (val != DEFAULT_ERROR_VALUE_D) {
                        AddWatermarkMain.exif_shutterSpeed = val < 0 ? formatExposureTime(Math.pow(2, -val)) : "1/" + Math.round(Math.pow(2, Math.abs(val)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    final double DEFAULT_ERROR_VALUE_D = -98765;
                    AddWatermarkMain.exif_aperture = exif.getAttribute("ApertureValue");
                    // Uses the same sentinel rule as shutter speed. A readable value is an APEX
                    // number converted to an f-number as sqrt(2) raised to it: 4 gives "4.00" and
                    // 5 gives "5.66".
                    double val = exif.getAttributeDouble("ApertureValue", DEFAULT_ERROR_VALUE_D);
                    if (val != DEFAULT_ERROR_VALUE_D) {
                        AddWatermarkMain.exif_aperture = String.format("%.2f", Math.pow(Math.sqrt(2), val));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    final double DEFAULT_ERROR_VALUE_D = -98765;
                    AddWatermarkMain.exif_subjectDistance = "";
                    // Stays empty when the tag cannot be read as a number. Otherwise it has one
                    // decimal, so 2.35 shows as "2.4" under HALF_UP rounding.
                    double val = exif.getAttributeDouble("SubjectDistance", DEFAULT_ERROR_VALUE_D);
                    if (val != DEFAULT_ERROR_VALUE_D)
                        AddWatermarkMain.exif_subjectDistance = String.format("%.1f", val);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AddWatermarkMain.exif_flash = "";
                    // Stays -1 when the tag is missing or not an integer, and then exif_flash
                    // stays empty.
                    int flashcode = -1;
                    String flashdata = exif.getAttribute("Flash");
                    if (flashdata != null)
                        try {
                            flashcode = exif.getAttributeInt("Flash", -1);
                        } catch (NumberFormatException ignored) {
                        }
                    if (flashcode >= 0) {
                        // Only the fired bit is tested. For example, 25 has bit 0 set and gives
                        // "On", while 16 gives "Off".
                        AddWatermarkMain.exif_flash = (flashcode & ExifInterface.FLAG_FLASH_FIRED) != 0 ? "On" : "Off";
                    }
                    AddWatermarkMain.exif_lensModel = exif.getAttribute("LensModel");
                    AddWatermarkMain.exif_artist = exif.getAttribute("Artist");
                    AddWatermarkMain.exif_software = exif.getAttribute("Software");
                    AddWatermarkMain.exif_copyright = exif.getAttribute("Copyright");
                    AddWatermarkMain.exif_imageDirection = String.format("%.0f", exif.getAttributeDouble("GPSImgDirection", 0.0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    final double DEFAULT_ERROR_VALUE_D = -1;
                    // Both direction fields are cleared here and recomputed below, so their final
                    // text always comes from this block.
                    AddWatermarkMain.exif_imageDirection = "";
                    AddWatermarkMain.exif_imageDirectionRef = "";

                    double val = exif.getAttributeDouble("GPSImgDirection", DEFAULT_ERROR_VALUE_D);
                    if (val >= 0) {
                        String dirStr = "";
                        // Eight 45-degree sectors are centered on each compass point. For example,
                        // 100 gives "E", 350 gives "N" and 22.5 gives "NE". A value above 360
                        // keeps an empty letter part but still sets the number.
                        if ((val >= 0 && val < 22.5) || (val >= 337.5 && val <= 360))
                            dirStr = "N";
                        else if (val >= 22.5 && val < 67.5)
                            dirStr = "NE";
                        else if (val >= 67.5 && val < 112.5)
                            dirStr = "E";
                        else if (val >= 112.5 && val < 157.5)
                            dirStr = "SE";
                        else if (val >= 157.5 && val < 202.5)
                            dirStr = "S";
                        else if (val >= 202.5 && val < 247.5)
                            dirStr = "SW";
                        else if (val >= 247.5 && val < 292.5)
                            dirStr = "W";
                        else if (val >= 292.5 && val < 337.5)
                            dirStr = "NW";

                        AddWatermarkMain.exif_imageDirection = String.format("%.0f", val);
                        AddWatermarkMain.exif_imageDirectionRef = dirStr;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AddWatermarkMain.exif_exifVersion = exif.getAttribute("ExifVersion");
                exif.getAttribute("GPSImgDirectionRef");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Moves the date read above, DateTimeOriginal when present and DateTime otherwise,
            // into the shared field.
            if (AddWatermarkMain.exif_dateTime == "" && exifDateTime != "")
                AddWatermarkMain.exif_dateTime = exifDateTime;

            // A value starting with the digit and holding no later copy of it selects the angle: 1
            // gives 0, 3 gives 180, 6 gives 90 and 8 gives 270. Any other value leaves
            // imageOrientation at 0.
            if (orientation != null) {
                if (orientation.lastIndexOf("1") == 0) {
                    AddWatermarkMain.imageOrientation = 0;
                } else if (orientation.lastIndexOf("3") == 0) {
                    AddWatermarkMain.imageOrientation = 180;
                } else if (orientation.lastIndexOf("6") == 0) {
                    AddWatermarkMain.imageOrientation = 90;
                } else if (orientation.lastIndexOf("8") == 0) {
                    AddWatermarkMain.imageOrientation = 270;
                }
            }
        }

        // Runs even when sourceLoaded is false, and in that case only sourceRotation counts,
        // because imageOrientation was reset to 0.
        AddWatermarkMain.displayRotation = AddWatermarkMain.sourceRotation;

        if (AddWatermarkMain.useExifRotation) {
            AddWatermarkMain.displayRotation += AddWatermarkMain.imageOrientation;
        }
        // Only one 360 is taken off, so this assumes sourceRotation plus imageOrientation stays below
        // 720. For example, 270 + 180 = 450 becomes 90.
        if (AddWatermarkMain.displayRotation >= 360) {
            AddWatermarkMain.displayRotation -= 360;
        }
    }

    /**
     * Stops or resumes layout passes on vg. From Q on, the public method is called. On older
     * releases the call is tried until the first NoSuchMethodError, which clears
     * suppressLayoutSupported so later calls do nothing.
     */
    static public void setSuppressLayout(ViewGroup vg, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vg.suppressLayout(suppress);
        } else if (suppressLayoutSupported) {
            try {
                vg.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

}
