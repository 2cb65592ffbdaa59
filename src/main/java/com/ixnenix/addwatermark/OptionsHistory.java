/*
 * History screen. onCreate loads the fifty stored name and URI slots into parallel collections,
 * then lists them through HistoryAdapter. A row tap goes to ItemClickDispatcher. The context menu
 * built for it uses selectedPosition to title the menu and, when its item is chosen, to send that
 * image to the main screen.
 */
package com.ixnenix.addwatermark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.HistoryAdapter;
import app.ui.HistoryCloseListener;
import app.ui.ItemClickDispatcher;

import java.util.ArrayList;
import java.util.Locale;

import prefs.PreferenceHelper;

/**
 * The last saved images. A tap on a filled row stores its position and opens the context menu;
 * "open" hands the image to the main screen without processing it.
 */
public class OptionsHistory extends AppCompatActivity {
    // Fifty slots, as in AddWatermarkMain; an empty name marks an empty slot.
    public final String[] historyFileNames = new String[50];
    /**
     * Filled in the same order as historyFileNames, one entry per slot, so index i refers to the
     * same history slot in both.
     */
    public final ArrayList<Uri> historyUris = new ArrayList<>(50);
    // Set by HistoryAdapter for every row it draws, so it is not the tapped row.
    public Uri lastDrawnUri;
    /**
     * Index of the tapped row; both menu callbacks read it, so it must be set before the menu
     * opens.
     */
    public int selectedPosition;
    public ListView historyList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadHistory();
        setContentView(R.layout.tab_history);
        historyList = findViewById(R.id.tab_history_lv_history);
        historyList.setAdapter(new HistoryAdapter(this, this));
        historyList.setOnItemClickListener(new ItemClickDispatcher(this, 0));
        // Registered for the menu that a tap opens; a long press does not open it.
        registerForContextMenu(historyList);
        historyList.setLongClickable(false);
        findViewById(R.id.ib_back).setOnClickListener(new HistoryCloseListener(this));
        findViewById(R.id.ib_accept).setOnClickListener(new HistoryCloseListener(this));
    }

    // Keys as in AddWatermarkMain: the name key has no brackets, the URI key has them.
    public final void loadHistory() {
        SharedPreferences preferences = PreferenceHelper.getPreferences(this);
        // Cleared first so a reload does not append past the fifty slots.
        historyUris.clear();
        for (int i = 0; i < historyFileNames.length; i++) {
            // A missing key gives an empty name, which marks an empty slot.
            historyFileNames[i] = preferences.getString(String.format(Locale.US, "HistoryFileName%d", i), "");
            try {
                historyUris.add(Uri.parse(preferences.getString(String.format(Locale.US, "HistoryFileUris[%d]", i), "")));
            } catch (Exception e) {
                // null is added on failure so the list keeps one entry per slot.
                historyUris.add(null);
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // An image that cannot be opened throws here; ItemClickDispatcher then shows "image not
        // found" instead of the menu.
        try {
            // The stream is opened and closed at once, only to test that the image can still be
            // read.
            getContentResolver().openInputStream(historyUris.get(selectedPosition)).close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        menu.setHeaderTitle(historyFileNames[selectedPosition]);
        // The single item has id 0; onContextItemSelected does not check the id.
        menu.add(0, 0, 0, getString(R.string.tab_history_open));
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The main screen takes the image as a share; ReopenFromHistory keeps it from processing.
        Intent intent = new Intent(this, AddWatermarkMain.class);
        intent.setAction("android.intent.action.SEND");
        // The URI is passed as EXTRA_STREAM, where a share would put it.
        intent.putExtra("android.intent.extra.STREAM", historyUris.get(selectedPosition));
        intent.putExtra("ReopenFromHistory", true);
        startActivity(intent);
        // Finishing closes history, so Back from the main screen does not return to it.
        finish();
        return true;
    }
}
