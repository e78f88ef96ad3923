/*
 * Stand-in for handmark's PullToRefreshSwipeMenuListView (not served): a SwipeMenuListView that
 * carries one header row (the pull-down indicator), so item positions are one past the data index,
 * and a footer (the pull-up indicator).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.swipmenulistview.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends PullToRefreshBase<ListView> {
    private TextView mHeader;
    private TextView mFooter;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView list = new SwipeMenuListView(context, attrs);
        list.setId(NO_ID);
        // Each indicator here is a TextView with one fixed label that is only shown or hidden; the
        // library's loading layout instead changes its label and animates while the pull goes on.
        mHeader = indicator(context, "正在刷新…");
        mFooter = indicator(context, "正在加载…");
        list.addHeaderView(holder(context, mHeader), null, false);
        list.addFooterView(holder(context, mFooter), null, false);
        return list;
    }

    private static TextView indicator(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setVisibility(GONE);
        return tv;
    }

    // a row that is as tall as its indicator, and empty while the indicator is gone
    private static FrameLayout holder(Context context, TextView indicator) {
        FrameLayout f = new FrameLayout(context);
        f.addView(indicator);
        return f;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getCount() - 1;
        if (list.getLastVisiblePosition() < last) {
            return false;
        }
        int n = list.getChildCount();
        return n == 0 || list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void showRefreshing(boolean down, boolean show) {
        (down ? mHeader : mFooter).setVisibility(show ? VISIBLE : GONE);
    }
}
