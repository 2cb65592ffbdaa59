/*
 * Click handler shared by the history screen's back and accept buttons; either one finishes the
 * activity with no other step.
 */
package app.ui;

import android.view.View;

import com.ixnenix.addwatermark.OptionsHistory;

/**
 * Back and accept buttons of the history screen: both close it.
 */
public final class HistoryCloseListener implements View.OnClickListener {

    public final OptionsHistory activity;

    public HistoryCloseListener(final OptionsHistory activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.finish();
    }
}
