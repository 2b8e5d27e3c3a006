/*
 * Shows a gaze point as a filled circle on a transparent surface drawn above other views. show
 * scales a point given as fractions of the view size into pixels and queues the drawing on a
 * single background worker, which clears the surface and draws one circle each time. The surface
 * callbacks keep the view size and the isCreated flag current. holderLock ties the drawing, the
 * destroy callback and color changes together so that none of them interleaves with a draw.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.a7invensun.aseeglasses.R;
import com.seveninvensun.sdk.PointF;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GazeDisplayView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Asapp_CalibView";
    /**
     * Guards isCreated and the paint; a draw holds it from its isCreated check through
     * unlockCanvasAndPost.
     */
    private final Object holderLock = new Object();
    private SurfaceHolder mHolder;
    private Paint paint = new Paint();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int radius = 30;
    private boolean isCreated = false;
    /**
     * Single worker with a one-slot queue that discards the oldest task. A newer point replaces a
     * waiting draw, so callers never block and stale points are dropped. The worker ends after a
     * second idle, so a discarded view leaves no thread behind.
     */
    private ThreadPoolExecutor imageExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());

    public GazeDisplayView(Context context) {
        super(context);
        initView();
    }

    public GazeDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Places the surface above the window and makes it translucent, so only the circle covers
        // the content beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mHolder = getHolder();
        mHolder.addCallback(this);
        imageExecutor.allowCoreThreadTimeOut(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.green));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isCreated = true;
        // show multiplies by these sizes; they start at 0, but show returns early until this
        // callback has run.
        viewWidth = getWidth();
        viewHeight = getHeight();
        Log.i(TAG, "surfaceCreated: gaze display");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (holderLock) {
            isCreated = false;
        }
        Log.i(TAG, "surfaceDestroyed: gaze display");
    }

    public void show(PointF point) {
        if (!isCreated) return;
        // Coordinates are fractions of the view size: in a 1080x720 view, (0.5, 0.25) maps to
        // pixel (540, 180). They are computed on the caller's thread, before queuing.
        float x = point.x * viewWidth;
        float y = point.y * viewHeight;
        imageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mHolder != null && mHolder.getSurface().isValid()) {
                    Canvas canvas = null;
                    synchronized (holderLock) {
                        try {
                            // Checked again under the lock because the surface may have been
                            // destroyed between queuing and running.
                            if (!isCreated) return;
                            canvas = mHolder.lockCanvas();
                            if (canvas == null) return;
                            // Clearing to transparent first leaves only the newest circle on
                            // screen.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvas.drawCircle(x, y, radius, paint);
                        } catch (Exception e) {
                            Log.e(TAG, "run: " + e.getMessage(), e);
                        } finally {
                            if (canvas != null)
                                mHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        });
    }

    public void setPaintColor(int color) {
        // Taken under holderLock so the color cannot change halfway through a draw.
        synchronized (holderLock) {
            paint.setColor(color);
        }
    }
}
