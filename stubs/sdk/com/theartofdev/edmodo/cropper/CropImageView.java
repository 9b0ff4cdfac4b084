/*
 * Unlike the library's CropImageView, which is a FrameLayout that holds an image view and a
 * separate crop overlay view, this stub is itself the ImageView and draws the shade and frame in
 * onDraw.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper): shows a
 * bitmap (fitted, centred) under a crop window; dragging near an edge or corner of the window
 * moves that edge, dragging inside moves the window. The window starts at the whole image.
 * Members: setImageBitmap(Bitmap), getCroppedImage() (the part of the bitmap inside the window,
 * in the bitmap's own pixels).
 */
public class CropImageView extends ImageView {

    private static final float TOUCH_SLOP_DP = 24;

    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF window = new RectF();
    private float lastX, lastY;
    private int dragEdges;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shade.setColor(0x88000000);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        if (bitmap != null) window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The bitmap inside the crop window, or null when no bitmap is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.round(window.left), top = Math.round(window.top);
        int width = Math.max(1, Math.round(window.right) - left), height = Math.max(1, Math.round(window.bottom) - top);
        return Bitmap.createBitmap(bitmap, left, top, Math.min(width, bitmap.getWidth() - left),
                Math.min(height, bitmap.getHeight() - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF(window);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), shown.top, shade);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
        canvas.drawRect(shown, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float slop = toBitmap.mapRadius(TOUCH_SLOP_DP * getResources().getDisplayMetrics().density);
                dragEdges = (Math.abs(x - window.left) < slop ? 1 : 0) | (Math.abs(x - window.right) < slop ? 2 : 0)
                        | (Math.abs(y - window.top) < slop ? 4 : 0) | (Math.abs(y - window.bottom) < slop ? 8 : 0);
                if (dragEdges == 0 && !window.contains(x, y)) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged edges (or the whole window), keeping it inside the bitmap and non-empty. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(w, h) / 10;
        if (dragEdges == 0) {
            dx = Math.max(-window.left, Math.min(w - window.right, dx));
            dy = Math.max(-window.top, Math.min(h - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        if ((dragEdges & 1) != 0) window.left = Math.max(0, Math.min(window.right - min, window.left + dx));
        if ((dragEdges & 2) != 0) window.right = Math.min(w, Math.max(window.left + min, window.right + dx));
        if ((dragEdges & 4) != 0) window.top = Math.max(0, Math.min(window.bottom - min, window.top + dy));
        if ((dragEdges & 8) != 0) window.bottom = Math.min(h, Math.max(window.top + min, window.bottom + dy));
    }
}
