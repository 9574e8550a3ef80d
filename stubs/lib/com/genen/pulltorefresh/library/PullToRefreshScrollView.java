// Stand-in for the pull-to-refresh library (com.genen.pulltorefresh.library), which no registry serves: the ScrollView variant.
package com.genen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A PullToRefreshBase whose refreshable view is a ScrollView; its XML child goes into the ScrollView. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }
}
