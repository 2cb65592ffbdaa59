/*
 * Handles the buttons of OptionsText font dialogs. For kinds 0 and 1, data must be an
 * OptionsClickListener whose text field reaches the activity. Kind 0 removes every user font from
 * the URI list, the adapter and the typeface table. It resets the selection if a user font was
 * chosen, reloads and saves the font list, then launches a multi-select picker for any file type.
 * Kind 1 only launches that picker. Other kinds do nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixnenix.addwatermark.OptionsText;

/**
 * Dialog click handlers of {@link OptionsText}:
 *
 * <ul>
 *   <li>kind 0 &mdash; drops the previously added fonts, then opens the
 *       multi-file picker.</li>
 *   <li>kind 1 &mdash; opens the multi-file picker.</li>
 * </ul>
 */
public final class PickFileListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object data;

    public PickFileListener(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // For kinds 0 and 1, data must be an OptionsClickListener.
                OptionsClickListener h = (OptionsClickListener) data;
                // user fonts follow the first 73 adapter entries
                for (int i = h.text.userFontUris.size() - 1; i >= 0; i--) {
                    // The loop walks from the last user font to the first. For example, with two
                    // user fonts, i=1 removes adapter entry 74 and clears fontTypefaces[74], then
                    // i=0 does the same for entry 73.
                    h.text.userFontUris.remove(i);
                    h.text.fontAdapter.remove(h.text.fontAdapter.getItem(i + 72 + 1));
                    h.text.fontTypefaces[i + 72 + 1] = null;
                }

                // An index above 72 points at a user font that was just removed, so the selection
                // falls back to entry 0 and the preview is redrawn.
                if (h.text.fontIndex > 72) {
                    h.text.fontIndex = 0;
                    h.text.fontSpinner.setSelection(0);
                    h.text.redrawPreview();
                }

                // Reloading and saving come after the removals, so the rebuilt list and stored
                // settings no longer include the dropped fonts.
                h.text.loadFontList();
                h.text.saveSettings();

                Intent fileGetIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                fileGetIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileGetIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                fileGetIntent.setType("*/*");
                h.text.fontPickerLauncher.launch(fileGetIntent);
                return;
            }
            case 1: {
                Intent fileGetIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                fileGetIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileGetIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                fileGetIntent.setType("*/*");
                ((OptionsClickListener) data).text.fontPickerLauncher.launch(fileGetIntent);
                return;
            }
            default:
                return;
        }
    }
}
