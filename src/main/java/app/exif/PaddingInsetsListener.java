/*
 * Adapts Material's three-argument insets callback to the AndroidX OnApplyWindowInsetsListener.
 * The padding captured at construction is kept unchanged, and each insets pass hands the callback
 * a new RelativePadding built from it. Edits the callback makes to that padding never carry into
 * the next pass.
 */
package app.exif;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Hands each insets pass to the listener with a copy of the padding taken when it was set up.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewUtils.OnApplyWindowInsetsListener listener;
    public final ViewUtils.RelativePadding initialPadding;

    public PaddingInsetsListener(ViewUtils.OnApplyWindowInsetsListener listener,
            ViewUtils.RelativePadding initialPadding) {
        this.listener = listener;
        this.initialPadding = initialPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return listener.onApplyWindowInsets(view, insets, new ViewUtils.RelativePadding(initialPadding));
    }
}
