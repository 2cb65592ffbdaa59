/*
 * Tracks one view's translation during a translation animation that also belongs to an AndroidX
 * Transition. The constructor turns the given start coordinates into a base that excludes the
 * current translation, and takes over any position left on the hierarchy view's
 * transition_position tag. A cancel adds the live translation to that base and writes the result
 * back to the tag. Pause and resume swap the view between its live and terminal translation. The
 * transition's end settles the view at the terminal translation and unregisters the listener.
 */
package app.exif;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.transition.Transition;

/**
 * Keeps the translation of a moving view in step with its translation animation and transition:
 * a cancel stores the reached position on the view in the hierarchy, a pause or the transition's
 * end puts the view back at its terminal translation.
 */
public final class TranslationListener extends AnimatorListenerAdapter implements Transition.TransitionListener {
    public final View movingView;
    public final View viewInHierarchy;
    public final int startX;
    public final int startY;
    public final float terminalX;
    public final float terminalY;
    public int[] transitionPosition;
    public float pausedX;
    public float pausedY;

    public TranslationListener(View movingView, View viewInHierarchy, int startX, int startY,
            float terminalX, float terminalY) {
        this.movingView = movingView;
        this.viewInHierarchy = viewInHierarchy;
        // Subtracting the translation present now means startX plus a later translation gives the
        // absolute position: start 100 with translation 30 stores 70, and a cancel at translation
        // 45 records 115.
        this.startX = startX - Math.round(movingView.getTranslationX());
        this.startY = startY - Math.round(movingView.getTranslationY());
        this.terminalX = terminalX;
        this.terminalY = terminalY;
        // Any position already stored on the tag is taken over and the tag is cleared; a later
        // cancel writes into this same array and sets it back.
        transitionPosition = (int[]) viewInHierarchy.getTag(androidx.transition.R.id.transition_position);
        if (transitionPosition != null) {
            viewInHierarchy.setTag(androidx.transition.R.id.transition_position, null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (transitionPosition == null) {
            transitionPosition = new int[2];
        }
        transitionPosition[0] = Math.round(startX + movingView.getTranslationX());
        transitionPosition[1] = Math.round(startY + movingView.getTranslationY());
        viewInHierarchy.setTag(androidx.transition.R.id.transition_position, transitionPosition);
    }

    @Override
    public void onAnimationPause(Animator animation) {
        pausedX = movingView.getTranslationX();
        pausedY = movingView.getTranslationY();
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
    }

    @Override
    public void onAnimationResume(Animator animation) {
        movingView.setTranslationX(pausedX);
        movingView.setTranslationY(pausedY);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
