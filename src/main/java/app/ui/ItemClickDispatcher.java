/*
 * Handles item clicks for two targets, casting target by kind. Kind 0 records the tapped slot on
 * OptionsHistory and opens the history list's context menu. If that throws, it shows an alert
 * naming the file that could not be shown. Any other kind does the work of a completion pick on a
 * MaterialAutoCompleteTextView: it writes the chosen item's text without refiltering, forwards the
 * click to the field's own item listener and closes the dropdown.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import android.widget.Filterable;

import com.ixnenix.addwatermark.OptionsHistory;
import com.ixnenix.addwatermark.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Item click listener shared by the history list of {@link OptionsHistory}
 * (kind 0) and the dropdown of a {@link MaterialAutoCompleteTextView}
 * (any other kind).
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Selects how target is cast: 0 means OptionsHistory, anything else means
     * MaterialAutoCompleteTextView.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public ItemClickDispatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                OptionsHistory h = (OptionsHistory) target;
                // Stored before the menu opens, so the context menu handlers and the alert below
                // read the tapped slot.
                h.selectedPosition = position;
                if (h.historyFileNames[position] != "") {
                    try {
                        h.historyList.showContextMenu();
                    } catch (Exception e) {
                        new AlertDialog.Builder(h)
                                .setIcon(R.drawable.ic_action_warning)
                                .setTitle(R.string.sorry)
                                .setMessage(h.getString(R.string.image_not_found)
                                        + ":\n"
                                        + h.historyFileNames[h.selectedPosition])
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
                return;
            }
            default: {
                MaterialAutoCompleteTextView ac = (MaterialAutoCompleteTextView) target;
                // A negative position comes from a selection made without a tap; the item then
                // comes from the dropdown's selection while it is shown, else it is null.
                Object selectedItem = position < 0
                        ? (parent.isShown() ? parent.getSelectedItem() : null)
                        : ac.getAdapter().getItem(position);
                // The adapter must implement Filterable or this cast throws; passing false to
                // setText keeps the new text from starting another filter pass.
                ac.setText(((Filterable) ac.getAdapter()).getFilter().convertResultToString(selectedItem), false);
                AdapterView.OnItemClickListener l = ac.getOnItemClickListener();
                AdapterView<?> dropdown = parent;
                if (l != null) {
                    // Without a view or a valid position, the values come from the dropdown's
                    // current selection while it is shown, else INVALID_POSITION and
                    // INVALID_ROW_ID.
                    if (view == null || position < 0) {
                        view = dropdown.isShown() ? dropdown.getSelectedView() : null;
                        position = dropdown.isShown() ? dropdown.getSelectedItemPosition() : AdapterView.INVALID_POSITION;
                        id = dropdown.isShown() ? dropdown.getSelectedItemId() : AdapterView.INVALID_ROW_ID;
                    }
                    l.onItemClick(dropdown, view, position, id);
                }
                // The dropdown is closed after the forwarded listener returns.
                ac.dismissDropDown();
                return;
            }
        }
    }
}
