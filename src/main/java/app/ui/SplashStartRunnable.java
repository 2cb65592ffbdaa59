/*
 * Runnable that opens the main screen from the splash screen and finishes the splash.
 */
package app.ui;

import android.content.Intent;

import com.ixnenix.addwatermark.AddWatermarkMain;
import com.ixnenix.addwatermark.SplashActivity;

/**
 * Leaves the splash screen for the main screen.
 */
public final class SplashStartRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashStartRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplashActivity a = this.activity;
        a.startActivity(new Intent(a, AddWatermarkMain.class));
        // Finishing removes the splash from the back stack, so Back does not return to it.
        a.finish();
    }
}
