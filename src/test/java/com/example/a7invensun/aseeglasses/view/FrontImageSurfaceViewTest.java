/*
 * Checks FrontImageSurfaceView through the bitmap holder shadow, showing a 160 by 120 RGB frame of
 * four coloured quarters on a 320 by 180 surface. Pixel reads next to the seams show the frame is
 * scaled separately along each axis to fill the view. Further checks cover frames that arrive
 * before the surface exists, frames too short for their stated size, and release unregistering the
 * view from the holder's callbacks.
 */
package com.example.a7invensun.aseeglasses.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Log;

import com.example.a7invensun.aseeglasses.ShadowBitmapSurfaceView;
import com.example.a7invensun.aseeglasses.ShadowBitmapSurfaceView.BitmapHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontImageSurfaceViewTest {
    private FrontImageSurfaceView view;
    private BitmapHolder holder;

    @Before
    public void setUp() {
        view = new FrontImageSurfaceView(RuntimeEnvironment.getApplication());
        holder = (BitmapHolder) view.getHolder();
    }

    /** 160x120, 3 bytes a pixel: red, green, blue and yellow quarters. */
    private static byte[] quarters() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        byte[] frame = new byte[160 * 120 * 3];
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // The row picks the top or bottom pair and the column picks left or right. For
                // example, (100, 70) gives index 1 * 2 + 1 = 3, yellow.
                int colour = colours[(y / 60) * 2 + x / 80];
                int i = (y * 160 + x) * 3;
                frame[i] = (byte) Color.red(colour);
                frame[i + 1] = (byte) Color.green(colour);
                frame[i + 2] = (byte) Color.blue(colour);
            }
        }
        return frame;
    }

    @Test
    public void showStretchesTheFrameToFillTheView() throws Exception {
        holder.create(view, 320, 180);
        view.show(quarters(), 160, 120);
        assertTrue(holder.awaitPost(5000));
        // 2.0 by 1.5: the quarters meet at (160, 90) and the last one reaches the far corner.
        assertEquals(Color.RED, holder.bitmap.getPixel(0, 0));
        assertEquals(Color.RED, holder.bitmap.getPixel(158, 88));
        assertEquals(Color.GREEN, holder.bitmap.getPixel(161, 88));
        assertEquals(Color.BLUE, holder.bitmap.getPixel(158, 91));
        assertEquals(Color.YELLOW, holder.bitmap.getPixel(319, 179));

        view.release();
        // After release the view is no longer a holder callback, so later surface events do not
        // reach it.
        assertFalse(holder.getCallbacks().contains(view));
    }

    @Test
    public void framesBeforeTheSurfaceAreIgnoredAndShortFramesLogged() throws Exception {
        view.show(quarters(), 160, 120);
        holder.create(view, 320, 180);
        // Nothing is posted once the surface appears, so the frame shown earlier was dropped
        // rather than kept for the first draw.
        assertFalse(holder.awaitPost(300));

        // Five bytes stand in for a 160 by 120 frame, so reading it runs past the end. The view
        // logs the exception and keeps going, since the next full frame still posts.
        view.show(new byte[5], 160, 120);
        view.show(quarters(), 160, 120);
        assertTrue(holder.awaitPost(5000));
        // The line after surfaceCreated's is the short frame's error.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Asapp_FontImageSurView").get(1);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.throwable instanceof ArrayIndexOutOfBoundsException);
        view.release();
    }
}
