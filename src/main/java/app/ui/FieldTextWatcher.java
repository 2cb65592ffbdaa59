/*
 * Reacts to edits in several input fields, with the behaviour chosen by the action code. Only
 * afterTextChanged does work; the other two TextWatcher callbacks are empty. Code 0 warns with a
 * dialog when the rename field of OptionsGeneral ends up empty. Code 1 shows a TextInputLayout's
 * end icon only while it has focus and text, and other codes make the layout redraw its state,
 * counter and placeholder.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The type of target depends on the action: 0 needs OptionsGeneral, and any other value needs
 * TextInputLayout. A mismatch throws ClassCastException on the first edit.
 */
public final class FieldTextWatcher implements TextWatcher {

    public final Object target;
    public final int action;

    public FieldTextWatcher(int action, final Object target) {
        this.action = action;
        this.target = target;
    }

    public final void afterTextChanged(final Editable editable) {
        switch (action) {
            case 0:
                // Checks the activity's renameEditText, not the Editable passed in, so the result
                // depends on that field whichever view this watcher is attached to. The dialog
                // appears after every edit that leaves it empty, for example when the last
                // character is deleted.
                if (("" + ((OptionsGeneral) target).renameEditText.getText().toString()).equals("")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder((OptionsGeneral) target);
                    builder.setIcon(R.drawable.ic_action_warning);
                    builder.setTitle(((OptionsGeneral) target).getString(R.string.tab_general_tv_rename));
                    builder.setMessage(((OptionsGeneral) target).getString(R.string.tab_general_tv_rename_hint));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                    break;
                }
                break;
            case 1:
                // Layouts showing suffix text are left untouched. Otherwise, typing the first
                // character into a focused field makes the icon visible, and deleting it hides the
                // icon again.
                if (((TextInputLayout) target).getSuffixText() == null) {
                    ((TextInputLayout) target).setEndIconVisible(((TextInputLayout) target).hasFocus() && editable.length() > 0);
                    break;
                }
                break;
            default:
                ((TextInputLayout) target).refreshDrawableState();
                // The counter and the placeholder are refreshed only when they are in use.
                if (((TextInputLayout) target).isCounterEnabled()) {
                    ((TextInputLayout) target).setCounterEnabled(false);
                    ((TextInputLayout) target).setCounterEnabled(true);
                }
                if (((TextInputLayout) target).getPlaceholderText() != null) {
                    ((TextInputLayout) target).setPlaceholderText(((TextInputLayout) target).getPlaceholderText());
                    break;
                }
                break;
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
