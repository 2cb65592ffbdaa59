package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.h_2;

import com.ixnenix.addwatermark.OptionsGeneral;
import com.ixnenix.addwatermark.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.f_2;

/**
 * The type of target depends on the action: 0 needs OptionsGeneral, 1 needs f_2, and any other
 * value needs TextInputLayout. A mismatch throws ClassCastException on the first edit.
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
                // Warns on every edit that leaves the rename field empty, so deleting the text
                // shows the dialog at once.
                if (("" + ((OptionsGeneral) target).renameEditText.getText().toString()).equals("")) {
                    final h_2 builder = new h_2((OptionsGeneral) target);
                    builder.f(R.drawable.ic_action_warning);
                    builder.l(((OptionsGeneral) target).getString(R.string.tab_general_tv_rename));
                    builder.i(((OptionsGeneral) target).getString(R.string.tab_general_tv_rename_hint));
                    builder.k(R.string.ok, null);
                    builder.m();
                    break;
                }
                break;
            case 1:
                if (((f_2) target).a.y0 == null) {
                    ((f_2) target).e(f_2.d((f_2) target));
                    break;
                }
                break;
            default:
                ((TextInputLayout) target).G(!((TextInputLayout) target).F1, false);
                // The new text length is passed only when the matching flag is set.
                if (((TextInputLayout) target).h0) {
                    ((TextInputLayout) target).B(editable.length());
                }
                if (((TextInputLayout) target).o0) {
                    ((TextInputLayout) target).H(editable.length());
                    break;
                }
                break;
        }
    }

    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
