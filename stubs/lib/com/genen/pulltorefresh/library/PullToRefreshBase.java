// Stand-in for the pull-to-refresh library (com.genen.pulltorefresh.library), which no registry serves: a working view built in code.
package com.genen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical box: a header bar, the refreshable view, a footer bar. Children added to this view
 * (from XML too) go inside the refreshable view. Dragging down while the refreshable view is at
 * its top shows the header; released far enough, it calls onPullDownToRefresh. With Mode.BOTH,
 * dragging up at the bottom does the same with the footer and onPullUpToRefresh (before setMode
 * only pulling down works). The bar stays until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerPx;
    private final int maxPullPx;

    private Mode mode;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;
    private float startY;
    private int pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerPx = (int) (60 * density);
        maxPullPx = (int) (120 * density);
        header = newBar(context);
        footer = newBar(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** The view that scrolls and holds this view's children. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends a refresh: hides the header and footer and lets the next pull start. */
    public void onRefreshComplete() {
        refreshing = false;
        setBar(header, 0, null);
        setBar(footer, 0, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(refreshableView instanceof ViewGroup)) {
            throw new UnsupportedOperationException("the refreshable view takes no children");
        }
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pullDirection = 0;
                super.dispatchTouchEvent(ev);
                // Claim the gesture even when no child does, so the moves reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0 && !refreshing) {
                    float dy = ev.getY() - startY;
                    if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                        pullDirection = 1;
                    } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
                        pullDirection = -1;
                    }
                    if (pullDirection != 0) {
                        startY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pullDirection != 0) {
                    pulled = (int) Math.max(0, Math.min(maxPullPx, pullDirection * (ev.getY() - startY) / 2));
                    boolean enough = pulled >= triggerPx;
                    if (pullDirection > 0) {
                        setBar(header, pulled, enough ? "松开刷新" : "下拉刷新");
                    } else {
                        setBar(footer, pulled, enough ? "松开加载" : "上拉加载");
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection != 0) {
                    int direction = pullDirection;
                    pullDirection = 0;
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    if (release && pulled >= triggerPx && listener != null) {
                        refresh(direction);
                    } else {
                        setBar(direction > 0 ? header : footer, 0, null);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refresh(int direction) {
        refreshing = true;
        if (direction > 0) {
            setBar(header, triggerPx, "正在刷新…");
            listener.onPullDownToRefresh(this);
        } else {
            setBar(footer, triggerPx, "正在加载…");
            listener.onPullUpToRefresh(this);
        }
    }

    private static TextView newBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setVisibility(GONE);
        return bar;
    }

    private static void setBar(TextView bar, int height, String text) {
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.height = height;
        bar.setLayoutParams(lp);
        bar.setVisibility(height > 0 ? VISIBLE : GONE);
        if (text != null) {
            bar.setText(text);
        }
    }
}
