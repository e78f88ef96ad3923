/*
 * Stand-in for handmark's PullToRefresh library (com.handmark.pulltorefresh, not served): a list
 * that reports a drag down at its top and a drag up at its bottom to an OnRefreshListener2, with
 * the called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mScrollingWhileRefreshing = true;
    private boolean mRefreshing;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private int mPulling; // 1 down, -1 up, 0 none

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the "refreshing" indicator at the top (down) or bottom (up). */
    protected abstract void showRefreshing(boolean down, boolean show);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshing = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * This only hides both indicators at once; the library instead scrolls the shown header or
     * footer back out of sight with an animation.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        showRefreshing(true, false);
        showRefreshing(false, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshing;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mMode.start() && isReadyForPullStart()) {
                    mPulling = 1;
                } else if (dy < -mTouchSlop && mMode.end() && isReadyForPullEnd()) {
                    mPulling = -1;
                }
                return mPulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mPulling == 0) {
            return mRefreshing;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean down = mPulling > 0;
            mPulling = 0;
            // A release starts a refresh here once the finger has moved more than three touch
            // slops from where it went down, and the list itself never moves; the library moves
            // the list with the finger to reveal its header or footer and refreshes only when the
            // pull passes that header's size.
            if (Math.abs(ev.getY() - mDownY) > 3 * mTouchSlop) {
                mRefreshing = true;
                showRefreshing(down, true);
                if (mListener != null) {
                    if (down) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mPulling = 0;
        }
        return true;
    }
}
