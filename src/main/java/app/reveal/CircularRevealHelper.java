/*
 * Draws a reveal target's content clipped to a circle, with an optional scrim color painted over
 * it and an optional overlay drawable centered on the circle's center. Callers change the state
 * through setRevealInfo and the scrim and overlay setters, each of which invalidates the view so a
 * new draw pass picks it up. A radius that reaches the view's furthest corner is stored as
 * Float.MAX_VALUE. draw and isRevealed treat that value as a full reveal without clipping, and
 * getRevealInfo turns it back into the real distance.
 */
package app.reveal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.math.MathUtils;

/**
 * Helper class for circular reveal effect management.
 */
public final class CircularRevealHelper {

    public final RevealTarget target;
    public final View targetView;

    /** The Paint used to draw the scrim. This scrim is the part that blocks the background. */
    public final Paint scrimPaint;
    /** The circle that clips a partial reveal. */
    public final Path revealPath;

    public Drawable overlayDrawable;
    public RevealInfo revealInfo;

    public CircularRevealHelper(RevealTarget target) {
        this.target = target;
        targetView = (View) target;
        // A view flagged to not draw skips its own drawing pass, so the flag is cleared here to
        // keep drawing running for this helper.
        targetView.setWillNotDraw(false);
        revealPath = new Path();
        Paint drawPaint =
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrimPaint.setColor(Color.TRANSPARENT);
    }

    public void setRevealInfo(@Nullable RevealInfo data) {
        if (data == null) {
            revealInfo = null;
        } else {
            // The first reveal copies the argument, and later ones overwrite the held object's
            // fields, so the caller's instance is never kept. That matters for RevealEvaluator,
            // which reuses one tempInfo.
            if (revealInfo == null) {
                revealInfo = new RevealInfo(data);
            } else {
                revealInfo.centerX = data.centerX;
                revealInfo.centerY = data.centerY;
                revealInfo.radius = data.radius;
            }
            // Example: in a 300x400 view with center (0,0), the furthest corner is 500 away, so
            // any radius of at least 500 minus the epsilon becomes a full reveal.
            if (data.radius + MathUtils.DEFAULT_EPSILON >=
                MathUtils.distanceToFurthestCorner(
                        data.centerX, data.centerY, 0, 0, targetView.getWidth(), targetView.getHeight())) {
                revealInfo.radius = Float.MAX_VALUE;
            }
        }
        targetView.invalidate();
    }

    public void draw(Canvas canvas) {
        // A null reveal and a full reveal draw the same way, with no clip path.
        if (revealInfo == null || revealInfo.radius == Float.MAX_VALUE) {
            target.drawContent(canvas);
            if (Color.alpha(scrimPaint.getColor()) != 0) {
                canvas.drawRect(0, 0, targetView.getWidth(), targetView.getHeight(), scrimPaint);
            }
        } else {
            // A partial reveal draws content and scrim only inside the circle.
            revealPath.rewind();
            revealPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
            // Saving before clipping and restoring to that count afterwards keeps the circle clip
            // off the overlay drawn below.
            int saveCount = canvas.save();
            canvas.clipPath(revealPath);
            target.drawContent(canvas);
            if (Color.alpha(scrimPaint.getColor()) != 0) {
                canvas.drawRect(0, 0, targetView.getWidth(), targetView.getHeight(), scrimPaint);
            }
            canvas.restoreToCount(saveCount);
        }

        if (overlayDrawable != null && revealInfo != null) {
            Rect bounds = overlayDrawable.getBounds();
            // This shifts the canvas so a drawable whose bounds start at the origin is centered on
            // the reveal center. For example, 40x40 bounds with center (100,100) give a shift of
            // (80,80), which is undone after drawing.
            float translationX = revealInfo.centerX - bounds.width() / 2.0f;
            float translationY = revealInfo.centerY - bounds.height() / 2.0f;
            canvas.translate(translationX, translationY);
            overlayDrawable.draw(canvas);
            canvas.translate(-translationX, -translationY);
        }
    }

    @Nullable
    public RevealInfo getRevealInfo() {
        if (revealInfo == null) {
            return null;
        }
        // Callers get a copy and cannot change the held state. A full reveal is reported with its
        // real corner distance, so interpolation works on finite numbers.
        RevealInfo result = new RevealInfo(revealInfo);
        if (result.radius == Float.MAX_VALUE) {
            result.radius =
                    MathUtils.distanceToFurthestCorner(
                            result.centerX,
                            result.centerY, 0, 0,
                            targetView.getWidth(),
                            targetView.getHeight());
        }
        return result;
    }

    /** Returns true if the target's content is opaque and no partial reveal is in effect. */
    public boolean isRevealed() {
        return target.isContentOpaque()
               && (revealInfo == null || revealInfo.radius == Float.MAX_VALUE);
    }

    public void setOverlayDrawable(@Nullable Drawable drawable) {
        overlayDrawable = drawable;
        targetView.invalidate();
    }

    public void setScrimColor(@ColorInt int color) {
        scrimPaint.setColor(color);
        targetView.invalidate();
    }
}
