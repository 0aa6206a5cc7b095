package com.norvatia.LineDraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen surface, which the host supplies: Robolectric's holder gives no canvas, so
 * this one locks a Canvas on a kept black bitmap the size of the view.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    private Bitmap screen;

    /**
     * Every lockCanvas wraps the same bitmap, so frames accumulate as on one screen.
     */
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(getScreen());
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Bitmap getScreen() {
        if (screen == null) {
            // Created at first use and never resized later; the size is at least 1x1 because
            // createBitmap rejects zero sizes.
            screen = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.BLACK);
        }
        return screen;
    }
}
