package com.store.mdp.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that fits the view and zooms: pinch or double tap to zoom (up to 3x), drag to move the
 * zoomed picture, double tap again to fit. A single tap is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    /**
     * Whether the picture's left (right) edge is inside the view, so a drag that way may turn the
     * pager's page. Both hold while the picture fits.
     */
    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fit();
                }
                return true;
            }
        });
    }

    /**
     * The pager may turn pages while the picture is not zoomed.
     */
    public boolean pagerCanScroll() {
        return scale <= 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) return;
        if (scale <= 1f) {
            // Start from the fitted picture.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(next / scale, next / scale, focusX, focusY);
        scale = next;
        if (scale <= 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            onLeftSide = true;
            onRightSide = true;
        } else {
            fit();
        }
    }

    /**
     * Centres the picture where it is smaller than the view, keeps the view covered where it is
     * larger, and notes which side edges show.
     */
    private void fit() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        matrix.mapRect(r, new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        onLeftSide = r.left >= -1;
        onRightSide = r.right <= getWidth() + 1;
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
