/*
 * Draws frames of packed RGB bytes onto a SurfaceView. Callers pass each frame to show, which
 * hands it to a single worker thread. That thread rebuilds the scaling matrix when the surface
 * size has changed, converts the bytes to a Bitmap and draws it, all while holding holderLock. The
 * surface callbacks record the view size and the isCreated flag that show and the worker check.
 * release detaches the callbacks and stops the worker once the view is no longer used.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FrontImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Asapp_FontImageSurView";
    /**
     * Held by the worker for a whole convert-and-draw pass and by surfaceDestroyed. Destruction
     * therefore waits until any canvas in use has been posted, and the surface cannot be marked
     * destroyed between the isCreated recheck and unlockCanvasAndPost.
     */
    private final Object holderLock = new Object();
    /**
     * Set by the surface callbacks so that the next drawn frame recomputes matrix from the new
     * view size.
     */
    protected boolean viewSizeChanged;
    protected Matrix matrix;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean isCreated = false;
    private ThreadPoolExecutor imageExecutor = null;
    private SurfaceHolder surfaceHolder = null;

    public FrontImageSurfaceView(Context context) {
        super(context);
        // One thread with a queue of one under DiscardOldestPolicy: while a frame is drawing, a
        // newer frame replaces the waiting one, so at most one frame is pending and stale frames
        // are dropped.
        imageExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    public FrontImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isCreated = true;
        viewWidth = getWidth();
        viewHeight = getHeight();
        viewSizeChanged = true;
        Log.i(TAG, "surfaceCreated: front camera image");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        viewSizeChanged = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (holderLock){
            isCreated = false;
        }
        Log.i(TAG, "surfaceDestroyed: front camera image");
    }

    /**
     * bytes must hold at least width*height*3 values, one R, G, B triple per pixel in row order.
     * Frames passed before the surface exists or after it is destroyed are ignored.
     */
    public void show(final byte[] bytes, final int width, final int height) {
        if (isCreated && null != surfaceHolder && surfaceHolder.getSurface().isValid()) {
            imageExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != surfaceHolder && surfaceHolder.getSurface().isValid()) {
                        synchronized (holderLock) {
                            Canvas canvas = null;
                            try {
                                if (viewSizeChanged || matrix == null) {
                                    setScale(width, height);
                                    viewSizeChanged = false;
                                }
                                Bitmap bitmap = rgbToBitmap(bytes, width, height);
                                // Rechecked because the surface may have been destroyed while this
                                // frame was queued or being converted.
                                if (!isCreated) {
                                    return;
                                }
                                canvas = surfaceHolder.lockCanvas();
                                if (null != canvas) {
                                    canvas.drawBitmap(bitmap, matrix, null);
                                }
                            } catch (Exception e) {
                                // Failures such as a byte array shorter than width*height*3 are
                                // logged and that frame is skipped.
                                Log.e(TAG, "run: " + e.getMessage(), e);
                            } finally {
                                if (canvas != null) {
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    public void release() {
        surfaceHolder.removeCallback(this);
        // Interrupts a frame in progress and drops the queued one. Later calls to show are
        // silently discarded, because DiscardOldestPolicy does nothing once the executor is shut
        // down.
        imageExecutor.shutdownNow();
    }

    private Bitmap rgbToBitmap(byte[] imgData, int width, int height) {
        int len = width * height;
        int[] colors = new int[len];
        int r;
        int g;
        int b;
        for (int index = 0; index < len; index++) {
            // Pixel i reads bytes 3i, 3i+1 and 3i+2; for example, pixel 2 uses bytes 6, 7 and 8.
            r = convertByteToInt(imgData[index * 3]);
            g = convertByteToInt(imgData[index * 3 + 1]);
            b = convertByteToInt(imgData[index * 3 + 2]);
            // opaque ARGB_8888 pixel
            colors[index] = 0xff000000 | r << 16 | g << 8 | b;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private int convertByteToInt(byte value) {
        // Rebuilds the unsigned value 0..255 of a signed byte from its two nibbles: for byte -1
        // both masked nibbles are 15, giving 16*15+15 = 255.
        int x = (value >> 4) & 0xf;
        return 16 * x + (value & 0xf);
    }

    private void setScale(int imageWidth, int imageHeight) {
        // For a 1080x720 view and a 640x480 image, widthScale is 1.6875 and heightScale is 1.5,
        // and the matrix scales x and y by those two values.
        float widthScale = (float) viewWidth / imageWidth;
        float heightScale = (float) viewHeight / imageHeight;
        float scale;
        if (widthScale < heightScale) {
            scale = widthScale;
        } else {
            scale = heightScale;
        }
        matrix = new Matrix();
        // If a view dimension is still zero, scale is 0 and a fixed half-size scale is used
        // instead.
        if (scale <= 0) {
            matrix.postScale(0.5f, 0.5f);
        } else {
            matrix.postScale(widthScale, heightScale);
        }
    }
}
