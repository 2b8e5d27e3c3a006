/*
 * Checks GazeDisplayView through the bitmap holder shadow on a 100 by 80 surface, feeding gaze
 * points as fractions of the view's size and reading pixels back. Every show is followed by
 * awaitPost, so each assertion reads a frame the worker has finished and posted.
 */
package com.example.a7invensun.aseeglasses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.ShadowBitmapSurfaceView;
import com.example.a7invensun.aseeglasses.ShadowBitmapSurfaceView.BitmapHolder;
import com.seveninvensun.sdk.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GazeDisplayViewTest {
    private GazeDisplayView view;
    private BitmapHolder holder;

    @Before
    public void setUp() {
        view = new GazeDisplayView(RuntimeEnvironment.getApplication());
        holder = (BitmapHolder) view.getHolder();
    }

    private static PointF point(float x, float y) {
        PointF point = new PointF();
        point.x = x;
        point.y = y;
        return point;
    }

    @Test
    public void showDrawsOneDotAtTheLatestPointInThePaintColour() throws Exception {
        int green = view.getResources().getColor(R.color.green);
        holder.create(view, 100, 80);
        view.show(point(0.25f, 0.5f));
        assertTrue(holder.awaitPost(5000));
        // Fractions 0.25 and 0.5 of 100 by 80 put the dot's centre at (25, 40). The dot still
        // covers the pixel 27 rows below the centre but not the one 33 rows below.
        assertEquals(green, holder.bitmap.getPixel(25, 40));
        assertEquals(green, holder.bitmap.getPixel(25, 40 + 27));
        assertEquals(0, holder.bitmap.getPixel(25, 40 + 33));

        view.show(point(0.75f, 0.5f));
        assertTrue(holder.awaitPost(5000));
        // The first dot is gone, so each frame is cleared before only the latest point is drawn.
        assertEquals(0, holder.bitmap.getPixel(25, 40));
        assertEquals(green, holder.bitmap.getPixel(75, 40));

        // The new colour shows up on the next frame drawn.
        view.setPaintColor(Color.RED);
        view.show(point(0.5f, 0.5f));
        assertTrue(holder.awaitPost(5000));
        assertEquals(Color.RED, holder.bitmap.getPixel(50, 40));

        // an idle worker ends, so a discarded view leaves no thread behind
        holder.drawThread.join(5000);
        assertFalse(holder.drawThread.isAlive());
    }

    @Test
    public void pointsBeforeTheSurfaceAreIgnored() throws Exception {
        view.show(point(0.5f, 0.5f));
        holder.create(view, 100, 80);
        // A point shown before surfaceCreated gives no post within 300 ms once the surface exists,
        // so the view neither queues nor replays it.
        assertFalse(holder.awaitPost(300));
        // A pixel of 0 is a transparent one the view never drew.
        assertEquals(0, holder.bitmap.getPixel(50, 40));
    }
}
