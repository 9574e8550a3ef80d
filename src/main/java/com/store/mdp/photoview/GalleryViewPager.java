/*
 * A ViewPager that passes page swipes on only when the current zoomable image allows them. Both
 * touch entry points first get, from handleMotionEvent, the move of the first pointer since the
 * last ACTION_DOWN. They hand the event to the base pager if mCurrentView can scroll the pager, or
 * if the image sits at its right edge and the finger moves left, or at its left edge and moves
 * right. mCurrentView is dereferenced without a check, so it must be set before any touch arrives.
 */
package com.store.mdp.photoview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    /**
     * Position of the first pointer at the latest ACTION_DOWN; moves are measured from here.
     */
    PointF last;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page image whose edge flags and pagerCanScroll decide whether swipes reach the pager; it
     * is never assigned in this class.
     */
    public TouchImageView mCurrentView;

    /**
     * For ACTION_MOVE and ACTION_UP it returns {dx, dy} of pointer 0 from the down point: a down
     * at (100, 50) and a move to (70, 52) give {-30, 2}. ACTION_DOWN records the point, and it and
     * every other action return null.
     */
    private float[] handleMotionEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(e.getX(0), e.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curr = new PointF(e.getX(0), e.getY(0));
                return new float[]{curr.x - last.x, curr.y - last.y};


        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        // The base pager always sees the up event, even if the checks below reject it, so it can
        // finish a drag it already began.
        if ((ev.getAction() & MotionEvent.ACTION_MASK)
                == MotionEvent.ACTION_UP) {
            super.onTouchEvent(ev);
        }

        float[] flow = handleMotionEvent(ev);

        if (mCurrentView.pagerCanScroll()) {
            result = super.onTouchEvent(ev);
        } else if (flow != null && mCurrentView.onRightSide && flow[0] < 0) {
            result = super.onTouchEvent(ev);
        } else if (flow != null && mCurrentView.onLeftSide && flow[0] > 0) {
            result = super.onTouchEvent(ev);
        } else if (flow == null
                && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Same decision as onTouchEvent; any exception is logged and the event is not intercepted.
        try {
            if ((ev.getAction() & MotionEvent.ACTION_MASK)
                    == MotionEvent.ACTION_UP) {
                super.onInterceptTouchEvent(ev);
            }

            float[] flow = handleMotionEvent(ev);

            if (mCurrentView.pagerCanScroll()) {
                result = super.onInterceptTouchEvent(ev);
            } else if (flow != null && mCurrentView.onRightSide && flow[0] < 0) {
                result = super.onInterceptTouchEvent(ev);
            } else if (flow != null && mCurrentView.onLeftSide && flow[0] > 0) {
                result = super.onInterceptTouchEvent(ev);
            } else if (flow == null
                    && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
