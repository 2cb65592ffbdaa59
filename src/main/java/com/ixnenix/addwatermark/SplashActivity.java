/*
 * Waits half a second after creation, then runs a SplashStartRunnable built with this activity on
 * the main thread's looper.
 */
package com.ixnenix.addwatermark;

import android.os.Bundle;
import android.os.Handler;

import app.ui.SplashStartRunnable;
import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler().postDelayed(
                new SplashStartRunnable(this),
                500
        );
    }
}
