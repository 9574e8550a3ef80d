/*
 * Works from finger movement in onTouchEvent. While refresh is enabled and idle and position 0 is
 * visible, each downward move grows the header content and consumes the event; on release, a
 * header taller than pullHeight starts a refresh, and any shorter header collapses. Upward moves
 * with the last position visible add up in pullUp, which on release past pullHeight calls the same
 * startLoadMore as a footer tap. The refreshing and loading flags keep each callback from firing
 * again until stopRefresh or stopLoadMore, and a listener must be set before either can fire.
 */
package com.store.mdp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Its header (position 0, so adapter rows start at
 * position 1) grows while the list, scrolled to the top, is pulled down; released past its full
 * height it calls onRefresh() until stopRefresh(). Its footer "查看更多" (after the last row) calls
 * onLoadMore() when tapped, or when the list, scrolled to the end, is pulled up past that height,
 * until stopLoadMore(). The footer shows once setPullLoadEnable(true), and showFooter()/goneFooter()
 * show or hide it (a hidden footer loads nothing).
 */
public class XListView extends ListView {

    /**
     * Called from touch or click handling; the caller ends each call by calling stopRefresh or
     * stopLoadMore when its work is done.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerText;
    /**
     * Sixty dp converted to pixels, used as the header height that triggers a refresh and the
     * upward drag that triggers a load; the footer's minimum height is two thirds of it.
     */
    private final int pullHeight;
    /**
     * Only goneHeader changes this, setting it to false, and nothing here sets it back.
     */
    private boolean refreshEnable = true;
    private boolean refreshing;
    private boolean loadEnable;
    private boolean loading;
    /**
     * -1 means no pointer is tracked, so a MOVE with no DOWN before it counts as zero movement.
     */
    private float lastY = -1;
    /**
     * Upward drag in pixels collected during one gesture while the last position is visible; it is
     * reset on DOWN and on release.
     */
    private float pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2 gives 120 px, which makes the footer's minimum height 80 px.
        pullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // The content starts at height 0, so the header stays collapsed until pulled;
        // setHeaderHeight changes this LayoutParams height.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, and it takes position 0, so the positions that item click listeners
        // receive are shifted by one.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setMinHeight(pullHeight * 2 / 3);
        footerText.setText("查看更多");
        // Stays hidden until setPullLoadEnable(true) or showFooter.
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Also clears loading, so any load still running is dropped and the footer text is reset.
     */
    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not set loadEnable, so without setPullLoadEnable(true) a shown footer still loads
     * nothing.
     */
    public void showFooter() {
        footerText.setVisibility(View.VISIBLE);
    }

    public void goneFooter() {
        footerText.setVisibility(View.GONE);
    }

    /** Hides the header for good: the list no longer refreshes by pulling. */
    public void goneHeader() {
        // With refreshEnable false, onTouchEvent never grows the header or starts a refresh.
        refreshEnable = false;
        setHeaderHeight(0);
    }

    public void stopRefresh() {
        // Does nothing when no refresh is running, so extra calls change nothing.
        if (refreshing) {
            refreshing = false;
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerText.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void setHeaderHeight(int height) {
        // Clamps negative heights, which come from pulling back up fast, to 0.
        headerContent.getLayoutParams().height = Math.max(height, 0);
        headerContent.requestLayout();
    }

    private void startLoadMore() {
        // All three conditions must hold; the loading flag blocks a second call until
        // stopLoadMore.
        if (loadEnable && !loading && footerText.getVisibility() == View.VISIBLE) {
            loading = true;
            footerText.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the movement since the previous event; a positive value means the finger
                // moved down.
                float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                // The header also follows upward moves once it is open (height > 0), so pushing
                // back up shrinks it; it moves at half the finger's speed, so 40 px down grows it
                // by 20 px.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / 2));
                    // The hint is chosen from the height before this move.
                    headerHint.setText(height > pullHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    return true;
                }
                // Only upward moves count here, and -dy turns each into a positive distance.
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    pullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing) {
                    // With a 120 px threshold, a header released at 130 px starts a refresh and is
                    // set to exactly 120 px, so it stays open while the refresh runs.
                    if (refreshEnable && headerContent.getLayoutParams().height > pullHeight) {
                        refreshing = true;
                        headerHint.setText("正在刷新...");
                        setHeaderHeight(pullHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Checked apart from the header branch; for example, 150 px of upward drag against
                // a 120 px threshold loads more.
                if (pullUp > pullHeight) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        // Every event except the consumed header moves reaches ListView, so normal scrolling and
        // clicks still work.
        return super.onTouchEvent(ev);
    }
}
