/*
 * Draws a highlight band for the middle row, then draws adapter items around currentItem, each
 * shifted by its distance from the current item plus the drag offset. Touch moves add to offset,
 * and each time it passes half an item height, setCurrentItem steps the current item by one and
 * notifies the changing listeners. On release, offset snaps back to zero. Nothing moves or draws
 * items until setViewAdapter has supplied an adapter.
 */
package com.store.mdp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.store.mdp.screen.adt.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems items of its adapter with the current one in the
 * highlighted middle row. Dragging moves the current item one step per item height passed; each
 * change goes to the changing listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    /**
     * With the default of 5, onMeasure asks for a height of five item heights.
     */
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Called on every change from setCurrentItem, including each single step during a drag.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final int itemHeight;
    private final Paint centerPaint = new Paint();
    /**
     * Passed back to the adapter's getItem on each call and replaced by its result, then measured,
     * laid out and drawn for each item in turn.
     */
    private View itemView;
    private float lastY;
    /** Drag distance not yet turned into item steps; positive when dragged down. */
    private float offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forty dp converted to pixels; for example, density 3 gives 120 px rows.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        // ARGB colour: black at low alpha, so the band only tints what lies under it.
        centerPaint.setColor(0x1A000000);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Drops any drag remainder left from the previous adapter.
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Returns early when there is no adapter, the index is out of range or the index is
        // unchanged, so listeners only hear real changes.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five items of 120 px ask for 600 px, which resolveSize reduces if the parent allows
        // less.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top of the middle row; for example, height 600 and item height 120 give 240.
        int top = (getHeight() - itemHeight) / 2;
        canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
        if (viewAdapter == null) {
            return;
        }
        // One extra item beyond each visible edge is drawn, so items sliding in during a drag are
        // already in place; with 5 visible, half is 3, and items from current-3 to current+3 are
        // drawn, limited to 0 and the last index.
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(currentItem - half, 0); i <= currentItem + half && i < viewAdapter.getItemsCount(); i++) {
            itemView = viewAdapter.getItem(i, itemView, null);
            itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            itemView.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // Item i sits (i - currentItem) rows away from the middle band, plus the pending drag
            // offset.
            canvas.translate(0, top + (i - currentItem) * itemHeight + offset);
            itemView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down past half a row steps to the previous item and takes one row off
                // offset, so the picture stays in place; with 120 px rows, offset 70 becomes -50.
                while (offset > itemHeight / 2 && currentItem > 0) {
                    offset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // The same rule for dragging up; both loops stop at the ends of the list, where
                // offset keeps growing until release.
                while (viewAdapter != null && offset < -itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release drops the remainder, so the wheel snaps to the current item.
                offset = 0;
                invalidate();
                break;
        }
        // Consumes every event, so the wheel receives the whole gesture.
        return true;
    }
}
