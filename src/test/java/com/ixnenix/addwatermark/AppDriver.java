/*
 * Launches the app's launcher activity under Robolectric, follows every in-package activity it
 * starts, and then runs the app.commands script against whichever activity is current. start
 * builds and shows an activity and then calls settle. settle idles the main looper and, if that
 * activity launched another one in the same package, calls start again, so a splash screen leads
 * straight on to the next screen. Every command that can change the screen ends in settle, and
 * dump, dumpDialog and click print their results to standard output.
 */
package com.ixnenix.addwatermark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users start it, on Robolectric (the stand-in for the Android device): the launcher
 * activity of the manifest, then every activity it opens. Prints what the screen shows and carries out the
 * commands of the system property app.commands, separated by ";": dump, dialog, click ID, back, wait MS.
 * Run through the README's start command (exec:exec@run); its name keeps surefire from running it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.DeviceContentResolver.class)
public class AppDriver {
    /**
     * The activity the commands act on; each time start follows an in-package launch it is
     * replaced, so earlier activities are no longer inspected.
     */
    private Activity current;

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start(launch);
        String commands = System.getProperty("app.commands", "");
        // An unset property yields one empty command, which falls through to default and does
        // nothing; unknown words are ignored the same way.
        for (String command : commands.split(";")) {
            // The limit of 2 keeps everything after the first word as one argument, so "wait 1500"
            // gives the words "wait" and "1500".
            String[] words = command.trim().split("\\s+", 2);
            switch (words[0]) {
                case "dump":
                    dump(current.getWindow().getDecorView(), "");
                    break;
                case "dialog":
                    dumpDialog();
                    break;
                case "click":
                    click(words[1]);
                    break;
                case "back":
                    current.onBackPressed();
                    settle();
                    break;
                case "wait":
                    // Advances the main looper clock by the given milliseconds; settle then idles
                    // a further 600 ms and picks up any activity started meanwhile.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                    settle();
                    break;
                default:
                    break;
            }
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, and visible() attaches
            // its window, so its view tree can be dumped and clicked.
            current = Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== activity " + current.getClass().getSimpleName());
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // getNextStartedActivity takes the intent off the shadow's queue, so each launch is
        // followed or reported only once.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            return;
        }
        ComponentName component = next.getComponent();
        // Only intents naming a class of this package can be built here; others, such as chooser
        // or view intents, are printed instead.
        if (component != null && component.getPackageName().equals(current.getPackageName())) {
            start(next);
        } else {
            System.out.println("== intent " + next);
        }
    }

    private void dumpDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("== no dialog");
            return;
        }
        System.out.println("== dialog");
        dump(dialog.getWindow().getDecorView(), "");
    }

    private void click(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes precedence, since its buttons are the ones a user could press;
        // otherwise the activity's window is searched.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : current.getWindow().getDecorView();
        // For "android:button1" the first 8 characters are dropped and button1 is looked up among
        // framework ids; any other name is looked up among the app's own ids.
        int id = name.startsWith("android:")
                ? current.getResources().getIdentifier(name.substring(8), "id", "android")
                : current.getResources().getIdentifier(name, "id", current.getPackageName());
        View view = root.findViewById(id);
        if (view == null) {
            // Falls back to the activity when the dialog does not hold the view.
            view = current.findViewById(id);
        }
        System.out.println("== click " + name + (view == null ? " (not found)" : ""));
        if (view != null) {
            view.performClick();
            settle();
        }
    }

    private static void dump(View view, String indent) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Prints the resource entry name; an id with no resource entry makes
                // getResourceEntryName throw, and the raw number is printed instead.
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Intrinsic width and height of the drawable, printed as for example "image=48x48".
            line.append(" image=").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child is indented two spaces more than its parent.
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
