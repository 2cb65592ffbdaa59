package app.reveal;

import android.graphics.Canvas;

/**
 * A view whose content can be drawn through a {@link CircularRevealHelper}.
 */
public interface RevealTarget {
    /**
     * Returns true if the content of the view itself is opaque, without any reveal applied.
     */
    boolean isContentOpaque();
    /**
     * Draws only the view's own content; the helper draws any scrim and overlay on top.
     */
    void drawContent(Canvas canvas);
}
