package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Requests an insets pass once the view is attached, then stops listening.
 */
public final class z_2 implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
