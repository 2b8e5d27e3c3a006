/*
 * Replaces SurfaceView's holder with one that draws into a Bitmap and counts posted frames, so a
 * test can drive a view's drawing thread off screen. A test calls create first, which makes a
 * bitmap of the given size and fires surfaceCreated on every registered callback. The view's
 * worker then locks a canvas over that bitmap and posts it. Each post releases one permit, and
 * awaitPost takes one. Each create makes a new bitmap, and its pixels start at 0.
 */
package com.example.a7invensun.aseeglasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the surface Android gives a SurfaceView. Robolectric's own holder hands out
 * no canvas, so this one draws into a Bitmap that a test can read.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class BitmapHolder extends FakeSurfaceHolder {
        public Bitmap bitmap;
        /** The thread that last drew, the view's worker. */
        public volatile Thread drawThread;
        /**
         * Starts with no permits, so awaitPost succeeds only after a post. Permits add up, so two
         * posts before one wait let the next wait return at once.
         */
        private final Semaphore posted = new Semaphore(0);
        /**
         * Always valid, so a view that checks the surface before drawing goes ahead.
         */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        /** Lays the view out and creates its surface, as the window does when the view shows. */
        public void create(SurfaceView view, int width, int height) {
            view.layout(0, 0, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        /** Waits for the view's worker thread to post a frame, up to the given milliseconds. */
        public boolean awaitPost(long millis) throws InterruptedException {
            return posted.tryAcquire(millis, TimeUnit.MILLISECONDS);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Set on every lock, so it holds the thread that drew last, which a test can join.
            drawThread = Thread.currentThread();
            // Each lock gives a new canvas over the same bitmap, so what was drawn before stays
            // unless the view clears it.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted.release();
        }
    }
}
