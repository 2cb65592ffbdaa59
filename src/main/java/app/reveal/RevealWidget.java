/*
 * A reveal target that also exposes its reveal state, overlay and scrim color, which the reveal
 * and scrim properties read and set during animation.
 */
package app.reveal;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * A view that supports a circular reveal effect.
 */
public interface RevealWidget extends RevealTarget {

    void buildRevealCache();
    void destroyRevealCache();
    void setRevealInfo(RevealInfo info);
    RevealInfo getRevealInfo();
    void setOverlayDrawable(Drawable drawable);

    @ColorInt
    int getScrimColor();
    void setScrimColor(@ColorInt int color);
}
