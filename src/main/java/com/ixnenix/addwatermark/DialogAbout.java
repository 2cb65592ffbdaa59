/*
 * Shows a full-screen about screen with a localized HTML text and a summary of the device, app
 * settings and storage. onCreate fills the public fields in stages: first from stored preferences,
 * then from the locale, then from the build and display. Only after that does it assemble
 * deviceInfo, because both the summary and the choice of text read fields set earlier. Each stage
 * has its own try block, so a failed stage leaves its fields at their defaults and the later
 * stages still run. The three buttons share AboutClickListener and are told apart by the integer
 * passed with this activity.
 */
package com.ixnenix.addwatermark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.exif.WatermarkUtils;

import app.ui.AboutClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import prefs.PreferenceHelper;

public class DialogAbout extends Activity {
    public int apiLevel;
    /**
     * Shown as is if building the summary fails, so the device info view is then empty.
     */
    public String deviceInfo = "";
    public String deviceModel;
    public float density;
    public int appBuild;
    public int displayHeight;
    public int displayWidth;
    /**
     * Stays "???" if the locale lookup fails; that matches none of the listed codes, so the
     * English text is selected.
     */
    public String country = "???";
    public String locale = "";
    public boolean hasWritePermission;
    public boolean use32BitsForBitmaps;
    public int lastGoodImageWidth;
    public int lastGoodImageHeight;
    public int lastBadImageWidth;
    public int lastBadImageHeight;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_about);
        try {
            SharedPreferences preferences = PreferenceHelper.getPreferences(this);
            // -1 when no build was stored, which then appears as "Build -1" in the summary.
            appBuild = preferences.getInt("ApplicationBuild", -1);
            // A missing key counts as 32-bit; false switches the summary to "24bit".
            use32BitsForBitmaps = preferences.getBoolean("Use32BitsForBitmaps", true);
            lastGoodImageWidth = preferences.getInt("LastGoodImageWidth", 0);
            lastGoodImageHeight = preferences.getInt("LastGoodImageHeight", 0);
            lastBadImageWidth = preferences.getInt("LastBadImageWidth", 0);
            lastBadImageHeight = preferences.getInt("LastBadImageHeight", 0);
            hasWritePermission = preferences.getBoolean("UserHasGrantedWritePermissionApi23", false);
        } catch (Exception e) {
        }
        try {
            locale = getResources().getConfiguration().locale.toString();
            // Gives a three-letter code such as "DEU"; Locale.getISO3Country throws when no such
            // code exists, which leaves country at its default.
            country = getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }
        try {
            deviceModel = Build.MODEL;
            apiLevel = Build.VERSION.SDK_INT;
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            displayWidth = defaultDisplay.getWidth();
            displayHeight = defaultDisplay.getHeight();
            density = getResources().getDisplayMetrics().density;
            new File("" + Environment.getExternalStorageDirectory());
            String bitDepth = "32";
            if (!use32BitsForBitmaps) {
                bitDepth = "24";
            }
            // The heap limit in bytes is divided by 1024*1024, e.g. 268435456 bytes gives 256,
            // shown as "Heap 256mb".
            long maxMemory = Runtime.getRuntime().maxMemory() / 1048576;
            StringBuilder sb = new StringBuilder();
            // Builds one line such as "model, API 30, Build 12, Display 1080x2340, Density 2.75,
            // Heap 256mb, Target g/b: 4000x3000/0x0@32bit, Locale: USA (en_US)", with the good
            // size before the slash and the bad size after it.
            sb.append(deviceModel);
            sb.append(", API ");
            sb.append(apiLevel);
            sb.append(", Build ");
            sb.append(appBuild);
            sb.append(", Display ");
            sb.append(displayWidth);
            sb.append("x");
            sb.append(displayHeight);
            sb.append(", Density ");
            sb.append(density);
            sb.append(", Heap ");
            sb.append(Long.toString(maxMemory));
            sb.append("mb, Target g/b: ");
            sb.append(lastGoodImageWidth);
            String str2 = "x";
            sb.append(str2);
            sb.append(lastGoodImageHeight);
            sb.append("/");
            sb.append(lastBadImageWidth);
            sb.append(str2);
            sb.append(lastBadImageHeight);
            sb.append("@");
            sb.append(bitDepth);
            sb.append("bit, Locale: ");
            sb.append(country);
            sb.append(" (");
            sb.append(locale);
            sb.append(")");
            deviceInfo = sb.toString();
            StringBuilder sb2 = new StringBuilder();
            sb2.append(deviceInfo);
            sb2.append("\n");
            // Storage details go on a second line below the device line.
            sb2.append(WatermarkUtils.getStorageInfo(getApplicationContext()));
            deviceInfo = sb2.toString();
            // Added only on API 23 and later, where storage access needs a runtime grant, and only
            // while the stored flag is false.
            if (apiLevel >= Build.VERSION_CODES.M && !hasWritePermission) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(deviceInfo);
                sb3.append("\nSTORAGE READ-WRITE PERMISSION NOT GRANTED!");
                deviceInfo = sb3.toString();
            }
        } catch (Exception e) {
        }
        // Only IOException is caught here, so if the asset cannot be opened the about text view
        // keeps its layout content, while the device info and buttons are still set below.
        try {
            // English is the fallback for countries not listed. For a three-letter code,
            // lastIndexOf(x) == 0 holds only when the code equals x.
            InputStream aboutStream;
            if (country.lastIndexOf("DEU") == 0) {
                aboutStream = getAssets().open("html_about-de.txt");
            } else if (country.lastIndexOf("RUS") == 0) {
                aboutStream = getAssets().open("html_about-ru.txt");
            } else if (country.lastIndexOf("FRA") == 0) {
                aboutStream = getAssets().open("html_about-fr.txt");
            } else if (country.lastIndexOf("NOR") == 0) {
                aboutStream = getAssets().open("html_about-no.txt");
            } else if (country.lastIndexOf("CHN") == 0) {
                aboutStream = getAssets().open("html_about-zh.txt");
            } else if (country.lastIndexOf("ESP") == 0) {
                aboutStream = getAssets().open("html_about-es.txt");
            } else if (country.lastIndexOf("POL") == 0) {
                aboutStream = getAssets().open("html_about-pl.txt");
            } else if (country.lastIndexOf("IDN") == 0) {
                aboutStream = getAssets().open("html_about-in.txt");
            } else if (country.lastIndexOf("NLD") == 0) {
                aboutStream = getAssets().open("html_about-nl.txt");
            } else {
                // Portugal and Brazil share one Portuguese text.
                if (country.lastIndexOf("PRT") == 0 || country.lastIndexOf("BRA") == 0) {
                    aboutStream = getAssets().open("html_about-pt-br.txt");
                } else {
                    aboutStream = getAssets().open("html_about-en.txt");
                }
            }
            // The whole asset is read into one buffer sized by available(), then decoded with the
            // platform default charset.
            byte[] aboutBytes = new byte[aboutStream.available()];
            aboutStream.read(aboutBytes);
            aboutStream.close();
            Spanned aboutText = Html.fromHtml(new String(aboutBytes));
            TextView textView = findViewById(R.id.dialog_about_tv_1);
            textView.setText(aboutText);
            // Lets the user follow links in the HTML text by tapping them.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IOException e) {
        }
        ((TextView) findViewById(R.id.dialog_about_tv_device_info_text)).setText(deviceInfo);
        // Codes 0, 1 and 2 mark the OK, bug report and upgrade buttons for the shared listener.
        findViewById(R.id.dialog_about_btn_ok).setOnClickListener(new AboutClickListener(this, 0));
        findViewById(R.id.dialog_about_btn_bug_report).setOnClickListener(new AboutClickListener(this, 1));
        Button button = findViewById(R.id.dialog_about_btn_upgrade);
        // The button stays hidden but still gets its listener.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new AboutClickListener(this, 2));
    }
}
