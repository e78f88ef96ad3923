/*
 * Stand-in for the swipe-menu ListView (handmark, not served): a row swiped to the left shows the
 * buttons that the SwipeMenuCreator made for it; a tap on one reports (data position, menu, button
 * index) and closes the menu.
 */
package com.handmark.pulltorefresh.library.swipmenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuListener;
    private OnSwipeListener mSwipeListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;
    private int mOpenPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private int dataPosition(float x, float y) {
        int p = pointToPosition((int) x, (int) y);
        return p == INVALID_POSITION ? p : p - getHeaderViewsCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = dataPosition(ev.getX(), ev.getY());
            mSwiping = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && mDownPosition >= 0 && swipeEnabled(mDownPosition)) {
                    mSwiping = true;
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart(mDownPosition);
                    }
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The menu appears at once on release after any leftward swipe past the touch
                    // slop; the library's row slides its menu in with the finger and opens it only
                    // when the swipe passes half the menu's width or ends in a fling.
                    openMenu(ev.getX() < mDownX ? mDownPosition : INVALID_POSITION);
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeEnd(mDownPosition);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean swipeEnabled(int position) {
        ListAdapter a = ((MenuAdapter) getAdapterWrapped()).mInner;
        return !(a instanceof BaseSwipListAdapter) || ((BaseSwipListAdapter) a).getSwipEnableByPosition(position);
    }

    private ListAdapter getAdapterWrapped() {
        ListAdapter a = getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a;
    }

    private void openMenu(int position) {
        mOpenPosition = position;
        ((MenuAdapter) getAdapterWrapped()).notifyChanged();
    }

    /** Wraps each row of the app's adapter with the buttons of its menu, shown while it is open. */
    private class MenuAdapter extends android.widget.BaseAdapter {
        final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpenPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // A null convertView is passed, so the app's adapter never gets a row to reuse and
            // every call builds a new row; the library's adapter reuses the row it is given and
            // hands its content view back to the app's adapter.
            View content = mInner.getView(position, null, row);
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == mOpenPosition && mMenuCreator != null) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                // The creator is called again, with a new SwipeMenu, each time the open row is
                // drawn; the library's SwipeMenu also carries the row's view type, which this
                // SwipeMenu lacks.
                mMenuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    TextView button = new TextView(getContext());
                    button.setText(item.title);
                    button.setGravity(Gravity.CENTER);
                    button.setTextColor(item.titleColor);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize > 0 ? item.titleSize : 14);
                    button.setBackground(item.background);
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keep = mMenuListener != null && mMenuListener.onMenuItemClick(position, menu, index);
                            if (!keep) {
                                openMenu(INVALID_POSITION);
                            }
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
