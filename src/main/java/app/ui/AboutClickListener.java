/*
 * Click handler for the about dialog, whose behaviour is fixed by the action code given at
 * construction. Code 0 closes the dialog, and code 1 opens a chooser for a plain-text support
 * email built from string resources and the dialog's deviceInfo. Any other value opens the app's
 * own store page through a market URI. On both launching paths the dialog is closed only after
 * startActivity returns, so if starting throws, the exception is dropped and the dialog stays
 * open.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixnenix.addwatermark.DialogAbout;
import com.ixnenix.addwatermark.R;

public final class AboutClickListener implements View.OnClickListener {

    public final DialogAbout dialog;
    public final int action;

    public AboutClickListener(final DialogAbout dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    public final void onClick(final View view) {
        switch (action) {
            case 0:
                dialog.finish();
                break;
            case 1:
                try {
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{this.dialog.getString(R.string.app_email), ""});
                    intent.putExtra("android.intent.extra.SUBJECT", this.dialog.getString(R.string.app_name_and_version) + " - " + this.dialog.getString(R.string.support_request));
                    // The body starts with a bracketed placeholder line, then a blank line, the
                    // device-info label and the dialog's deviceInfo text.
                    intent.putExtra("android.intent.extra.TEXT", "<" + this.dialog.getString(R.string.your_message) + ">\n\n" + this.dialog.getString(R.string.device_info) + ":\n" + dialog.deviceInfo);
                    intent.setType("text/plain");
                    dialog.startActivity(Intent.createChooser(intent, dialog.getString(R.string.send_email)));
                    dialog.finish();
                } catch (Exception ex) {
                }
                break;
            default:
                try {
                    final Uri uri = Uri.parse("market://details?id=" + dialog.getPackageName());
                    dialog.startActivity(new Intent("android.intent.action.VIEW", uri));
                    dialog.finish();
                } catch (Exception ex) {
                }
                break;
        }
    }
}
