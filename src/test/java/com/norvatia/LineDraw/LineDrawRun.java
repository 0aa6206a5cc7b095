/*
 * Runs LineDraw end to end under Robolectric with native graphics and the screen shadow, so every
 * drawing call lands on real bitmaps. After setup it dismisses a welcome alert if one is showing,
 * replays the touch points, and then picks each menu title in order. Before each Save it registers
 * an output stream, so the media insert has somewhere to write. After each choice it prints
 * whether an activity was started or a new dialog appeared, and finally writes the shadow's screen
 * bitmap out as a PNG.
 */
package com.norvatia.LineDraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs LineDraw in Robolectric as a device would, taps the panel at each point of
 * -Dtouches ("x,y x,y"), chooses each title of -Dmenu ("Save,Clear") and writes the screen to
 * target/screen.png. Save's JPEG goes to target/saved.jpg through the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineDrawRun {

    @Test
    public void run() throws Exception {
        ActivityController<LineDraw> controller = Robolectric.buildActivity(LineDraw.class).setup();
        LineDraw activity = controller.get();
        // Null when no alert has been shown since setup, so the click is skipped rather than
        // failing.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        if (welcome != null) {
            System.out.println("Dialog: " + shadowOf(welcome).getTitle());
            welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // An unset or blank property splits to a single empty string, which the next line skips;
        // "120,80 40,60" gives two points.
        for (String point : System.getProperty("touches", "").trim().split("\\s+")) {
            if (point.isEmpty()) continue;
            String[] xy = point.split(",");
            // Only an ACTION_DOWN with zero times and no meta state is sent for each point, and no
            // matching up event.
            panel(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
        }
        // Counts Save items, so the Nth Save registers the row URI ending in N; each one reopens
        // target/saved.jpg and truncates it.
        int saves = 0;
        for (String title : System.getProperty("menu", "").split(",")) {
            if (title.trim().isEmpty()) continue;
            if (title.trim().equals("Save")) {
                shadowOf(activity.getContentResolver()).registerOutputStream(
                        Uri.parse("content://media/external/images/media/" + ++saves),
                        new FileOutputStream("target/saved.jpg"));
            }
            // Kept by identity so a dialog shown by this choice can be told apart from one left
            // over from before.
            Dialog before = ShadowDialog.getLatestDialog();
            // A fresh menu is inflated by the activity each time, so the title must match an
            // item's title exactly after trimming.
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onOptionsItemSelected(menu.findMenuItem(title.trim()));
            // Runs posted work so dialogs and started intents exist before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the intent removes it from the queue, so a later choice sees only its own.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                // LineDraw is paused first, as a device would pause it when another activity comes
                // to the front.
                controller.pause();
                Activity opened = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                System.out.println(title.trim() + " -> activity " + opened.getLocalClassName());
            } else if (ShadowDialog.getLatestDialog() != before) {
                System.out.println(title.trim() + " -> dialog " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            }
        }
        // The bitmap that every locked canvas drew onto; it stays black wherever nothing was
        // drawn.
        Bitmap screen = ((ShadowScreenSurfaceView) Shadow.extract(panel(activity))).getScreen();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The panel is the first child of the content frame.
     */
    private static View panel(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
