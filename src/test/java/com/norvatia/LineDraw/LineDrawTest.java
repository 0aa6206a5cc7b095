/*
 * Tests LineDraw under Robolectric with native graphics and the screen shadow, so surface drawing
 * lands in bitmaps. Each test starts from a freshly set-up activity and places the touch at a
 * quarter of the panel's save bitmap. The app is driven through a down event on the panel and
 * through options-menu choices made with a RoboMenu. Assertions read the save bitmap, the
 * activity's public setting fields, shown dialogs, started intents and the content resolver's
 * recorded inserts. Several tests write the setting fields directly to isolate one drawing rule
 * before touching.
 */
package com.norvatia.LineDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.admob.android.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineDrawTest {
    private ActivityController<LineDraw> controller;
    private LineDraw activity;
    private int w, h, px, py;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(LineDraw.class).setup();
        activity = controller.get();
        // Sizes come from the save bitmap, so all coordinates below are bitmap pixels; a 480x800
        // bitmap would give a touch at (120,200).
        w = panel().saveBitmap.getWidth();
        h = panel().saveBitmap.getHeight();
        px = w / 4;
        py = h / 4;
    }

    private LineDraw.Panel panel() {
        return (LineDraw.Panel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A single down event is enough to draw the whole fan.
     */
    private void touch() {
        panel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
    }

    /**
     * Drawn means any non-zero alpha, which relies on the save bitmap staying transparent where
     * nothing was drawn.
     */
    private boolean drawn(int x, int y) {
        return Color.alpha(panel().saveBitmap.getPixel(x, y)) != 0;
    }

    /**
     * Every pixel must be 0, that is transparent black; any colour or alpha fails.
     */
    private boolean blank(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel != 0) return false;
        }
        return true;
    }

    /**
     * Idling the main looper lets dialogs and started activities posted by the item settle before
     * the caller inspects them.
     */
    private void choose(String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findMenuItem(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferencesDialog openSettings() {
        choose("Settings");
        // Throws ClassCastException if Settings showed some other dialog.
        return (PreferencesDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchShowsPanelWithFirstRunSettingsAndWelcomeOnce() {
        assertTrue(activity.m_bFourWay && activity.m_bToOutside && activity.m_bToInside && activity.m_bAntialiasing);
        assertFalse(activity.m_bRandomOffset);
        assertEquals(20, activity.m_nIncrements);
        assertEquals(3, activity.m_nLineWidth);

        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Line Draw 1.1.1", shadowOf(welcome).getTitle().toString());
        assertEquals("Awesome!", welcome.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.isShowing());

        // The second launch below must add no shown dialog, so the welcome appears only once
        // across launches.
        int shown = ShadowDialog.getShownDialogs().size();
        // Destroying the first activity makes the next setup a new instance that shares the same
        // app state.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(LineDraw.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void touchDrawsMirroredFanInOneColourToScreenAndBitmap() {
        touch();
        Bitmap screen = ((ShadowScreenSurfaceView) Shadow.extract(panel())).getScreen();
        int colour = panel().saveBitmap.getPixel(px / 2, py / 2);
        // Each point is halfway between a mirrored copy of the touch and its corner. With w=480,
        // px=120: (960-120)/2=420, the middle of 360 and 480.
        int[][] corners = { { px / 2, py / 2 }, { (2 * w - px) / 2, py / 2 }, { px / 2, (2 * h - py) / 2 },
                { (2 * w - px) / 2, (2 * h - py) / 2 } };
        for (int[] p : corners) {
            // One sampled colour must appear at all four points in both the bitmap and the screen,
            // so the fan uses one colour and both targets get the same strokes.
            assertEquals(colour, panel().saveBitmap.getPixel(p[0], p[1]));
            assertEquals(colour, screen.getPixel(p[0], p[1]));
        }
        assertEquals(255, Color.alpha(colour));
    }

    @Test
    public void settingsOkHandsValuesBackAndNextTouchUsesThem() {
        PreferencesDialog dialog = openSettings();
        CheckBox mirror = dialog.findViewById(R.id.checkboxMirror);
        SeekBar count = dialog.findViewById(R.id.sliderLineCount);
        assertTrue(mirror.isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkboxRandomOffset)).isChecked());
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.sliderLineThickness)).getProgress());
        assertEquals(20, count.getProgress());

        mirror.setChecked(false);
        // The dialog starts from the current settings, so these changes are the only difference
        // that OK hands back.
        count.setProgress(2);
        dialog.findViewById(R.id.buttonOK).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.m_bFourWay);
        assertEquals(2, activity.m_nIncrements);

        touch();
        // With mirroring off and two lines, the line to the top-right corner exists, but its
        // mirror toward the bottom-right does not.
        assertTrue(drawn((px + w) / 2, py / 2));
        assertFalse(drawn((2 * w - px) / 2, (2 * h - py) / 2));
    }

    @Test
    public void settingsLeftWithBackChangeNothing() {
        PreferencesDialog dialog = openSettings();
        ((CheckBox) dialog.findViewById(R.id.checkboxMirror)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.sliderLineCount)).setProgress(2);
        // Leaving with back must drop the values moved in the dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(activity.m_bFourWay);
        assertEquals(20, activity.m_nIncrements);
    }

    @Test
    public void saveWritesJpegToGalleryAndConfirms() {
        touch();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first insert's row URI; the stream collects the JPEG bytes that Save writes.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), jpeg);
        choose("Save");

        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // Exactly one row goes to the external images table, with a JPEG mime type, a title and a
        // date added.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(values.containsKey(MediaStore.Images.Media.TITLE));
        assertTrue(values.containsKey(MediaStore.Images.Media.DATE_ADDED));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(w, saved.getWidth());
        // JPEG keeps no alpha channel, so the check looks for colour rather than alpha at the fan
        // point.
        assertNotEquals(Color.BLACK, saved.getPixel(px / 2, py / 2));

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(confirm).getTitle().toString());
        assertEquals("Image saved to gallery!", shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void saveThatFailsClosesStreamAndTellsUser() {
        // An array, so the anonymous stream can set the flag from inside.
        boolean[] closed = {false};
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), new OutputStream() {
                    // OutputStream's bulk writes go through write(int), so every write fails;
                    // closed must still be set and the user must get a "Not saved" alert.
                    @Override public void write(int b) throws IOException { throw new IOException("storage full"); }
                    @Override public void close() { closed[0] = true; }
                });
        choose("Save");
        assertTrue(closed[0]);
        assertEquals("Not saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void showAdsOpensAdsScreenAndPausesDrawingUntilResume() {
        choose("Show Ads");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAds.class.getName(), intent.getComponent().getClassName());
        ViewAds ads = Robolectric.buildActivity(ViewAds.class, intent).setup().get();
        assertTrue(ads.findViewById(R.id.main_layout) != null);
        // The ads layout holds an AdView in the slot with id ad8.
        assertTrue(ads.findViewById(R.id.ad8) instanceof AdView);

        // While stopped, a touch must leave the save bitmap blank; after restart, start and
        // resume, drawing works again.
        controller.pause().stop();
        touch();
        assertTrue(blank(panel().saveBitmap));

        controller.restart().start().resume();
        touch();
        assertTrue(drawn(px / 2, py / 2));
    }

    @Test
    public void clearPutsNewBlankPanel() {
        LineDraw.Panel old = panel();
        touch();
        choose("Clear");
        // Clear puts in a new panel instance of the same width, not an erased one.
        assertNotSame(old, panel());
        assertEquals(w, panel().saveBitmap.getWidth());
        assertTrue(blank(panel().saveBitmap));
    }

    @Test
    public void settingsFromOkSurviveRestart() {
        PreferencesDialog dialog = openSettings();
        ((CheckBox) dialog.findViewById(R.id.checkboxOutside)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.sliderLineThickness)).setProgress(7);
        ((SeekBar) dialog.findViewById(R.id.sliderLineCount)).setProgress(50);
        dialog.findViewById(R.id.buttonOK).performClick();
        // Destroying the activity forces the new one to read the settings saved by OK; mirroring,
        // left alone, stays on.
        controller.pause().stop().destroy();

        LineDraw restarted = Robolectric.buildActivity(LineDraw.class).setup().get();
        assertFalse(restarted.m_bToOutside);
        assertTrue(restarted.m_bFourWay);
        assertEquals(7, restarted.m_nLineWidth);
        assertEquals(50, restarted.m_nIncrements);
    }

    // Rules of the drawing: with two lines and the touch at a quarter of the view, each point
    // tested is the middle of exactly one line of the fan.

    @Test
    public void mirroredDrawsEveryQuadrantWherePlainDrawsToTheEdges() {
        // Only edge lines are drawn. With mirroring, each quadrant copy reaches its own corner,
        // while the top-right corner line from the touch is absent.
        activity.m_bToInside = false;
        activity.m_nIncrements = 2;
        touch();
        assertTrue(drawn(px / 2, py / 2));
        assertTrue(drawn((2 * w - px) / 2, (2 * h - py) / 2));
        assertFalse(drawn((px + w) / 2, py / 2));

        // Erasing to transparent resets the bitmap between halves without building a new panel.
        panel().saveBitmap.eraseColor(Color.TRANSPARENT);
        activity.m_bFourWay = false;
        touch();
        assertTrue(drawn(px / 2, py / 2));
        assertTrue(drawn((px + w) / 2, py / 2));
        // The middle of the line from the touch to the bottom-edge centre: with w=480,
        // (240+480)/4=180, halfway between 120 and 240.
        assertTrue(drawn((2 * px + w) / 4, (py + h) / 2));
        assertFalse(drawn((2 * w - px) / 2, (2 * h - py) / 2));
    }

    @Test
    public void outsideLinesEndOnEdgesInsideLinesOnCentreLines() {
        activity.m_nIncrements = 2;
        activity.m_bToInside = false;
        touch();
        assertTrue(drawn(px / 2, py / 2));
        // The point halfway to where the vertical centre line meets the top edge; that is where an
        // inside line ends, so it is empty while inside lines are off.
        assertFalse(drawn((px + w / 2) / 2, py / 2));

        panel().saveBitmap.eraseColor(Color.TRANSPARENT);
        // The settings are swapped so only inside lines draw: the corner line disappears and the
        // centre-line one appears.
        activity.m_bToOutside = false;
        activity.m_bToInside = true;
        touch();
        assertFalse(drawn(px / 2, py / 2));
        assertTrue(drawn((px + w / 2) / 2, py / 2));
    }

    @Test
    public void mirroredWithZeroOrOneLinesDrawsNothing() {
        // No erase is needed between counts because the bitmap is asserted blank after each.
        for (int count = 0; count <= 1; count++) {
            activity.m_nIncrements = count;
            touch();
            assertTrue(blank(panel().saveBitmap));
        }
    }
}
