/*
 * Binds each slot of the history held by OptionsHistory to a list row and reuses rows through a
 * HistoryRowHolder stored as the view tag. The row count follows historyFileNames, and getItem and
 * getItemId both return the position itself. Slots that take the first branch in getView show a
 * numbered label and a 48x48 Picasso thumbnail loaded from the matching historyUris entry. Other
 * slots show the empty icon and a bracketed empty label. Each bind also writes lastDrawnUri on the
 * shared OptionsHistory.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnenix.addwatermark.OptionsHistory;
import com.ixnenix.addwatermark.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * BaseAdapter rendering the rows of the recent-image history list of
 * {@link OptionsHistory}.
 */
public final class HistoryAdapter extends BaseAdapter {
    public final OptionsHistory history;
    public final Context context;
    public final LayoutInflater inflater;

    public HistoryAdapter(OptionsHistory history, Context context) {
        this.history = history;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // historyUris needs at least as many entries as historyFileNames, because getView reads
        // historyUris.get(position) for each counted row.
        return history.historyFileNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the file name, so callers index historyFileNames
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HistoryRowHolder holder;
        // A row is inflated only when the list offers no recycled view, and the holder saved as
        // its tag spares later binds the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_history_row, null);
            holder = new HistoryRowHolder();
            holder.icon = convertView.findViewById(R.id.history_image);
            holder.label = convertView.findViewById(R.id.history_filename);
            convertView.setTag(holder);
        } else {
            holder = (HistoryRowHolder) convertView.getTag();
        }

        OptionsHistory h = history;
        if (h.historyFileNames[position] != "") {
            try {
                // The not-found icon is set before any loading, so if a later step throws into the
                // empty catch, a recycled row shows this icon and the new label instead of another
                // slot's old image.
                holder.icon.setImageResource(R.drawable.ic_history_notfound);
                // For example, position 0 with the name "a.jpg" gives the label "1. a.jpg".
                holder.label.setText((position + 1) + ". " + h.historyFileNames[position]);
                // Assigned for every bound row, so afterwards lastDrawnUri holds the URI of the
                // most recently drawn row.
                h.lastDrawnUri = h.historyUris.get(position);
                // 48x48 center-cropped thumbnail of the history entry
                Picasso loader = Picasso.with(context);
                RequestCreator request = loader.load(h.lastDrawnUri);
                // The placeholder shows while Picasso loads, replacing the not-found icon until
                // the thumbnail arrives.
                request.placeholder(R.drawable.ic_unknown);
                request.resize(48, 48);
                request.centerCrop();
                request.into(holder.icon);
                holder.label.setText((position + 1) + ". " + h.historyFileNames[position]);
            } catch (Exception ignored) {
            }
        } else {
            holder.icon.setImageResource(R.drawable.ic_history_empty);
            // Position 2 gives "3. [", then the empty string resource, then "]".
            holder.label.setText((position + 1) + ". [" + h.getString(R.string.empty) + "]");
        }

        return convertView;
    }
}
