package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row ViewHolder for the recent-image history list.
 */
public final class HistoryRowHolder {
    /**
     * Views of one row, cached in the row's tag to avoid repeated lookups.
     */
    public ImageView icon;
    public TextView label;
}
