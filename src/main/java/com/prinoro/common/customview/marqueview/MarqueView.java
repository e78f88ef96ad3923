/*
 * Shows a list of text items one at a time inside a linear layout, moving to the next item every
 * two seconds. setData builds one hidden TextView per item and keeps the item list and the view
 * list at matching positions. Only the view at curIndex is shown. addItem, removeItem and
 * updateItem edit both lists under lockView, then recount, refresh visibility and start or stop
 * the cycle. The cycle is a Runnable that reposts itself on a Handler, playing the out animation
 * on the current view and the in animation on the next.
 */
package com.prinoro.common.customview.marqueview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.smart.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueView extends LinearLayout {
    private static final String TAG = "MarqueVerTextView";
    /**
     * Position of the item on show; it also indexes contentTextViewList, so it must stay below
     * contentNum.
     */
    private int curIndex;
    /**
     * Cached size of marqueItemBeans, refreshed by countSize after every change to the list.
     */
    private int contentNum;
    /**
     * Guards both lists and curIndex so an edit and a switch never interleave.
     */
    private Object lockView = new Object();
    private List<MarqueItemBean> marqueItemBeans;
    private Animation anim_in;
    private Animation anim_out;
    /**
     * True while switchRun is scheduled, so assertAnim does not repost it on every edit.
     */
    private boolean isAnimation = false;
    private static final int TIME_INTERVAL = 2 * 1000;
    private Context mContext;
    /**
     * Created without a Looper, so switchRun runs on the thread that built the view.
     */
    private Handler mHandler = new Handler();
    private List<TextView> contentTextViewList;

    public MarqueView(Context context) {
        super(context);
        this.mContext = context;
        initAnim();
    }

    public MarqueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAnim();
    }

    public MarqueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAnim();
    }

    /**
     * Replaces all items and restarts from the first one; an empty list is ignored and leaves the
     * current items shown.
     */
    public void setData(List<MarqueItemBean> data) {
        if (data.isEmpty()) {
            return;
        }
        marqueItemBeans = data;
        curIndex = 0;
        createView();
        resetViewStatus();
        countSize();
        assertAnim();
    }

    public void removeItem(String itemId) {
        synchronized (lockView) {
            int posIndex = checkItemIndex(itemId);
            if (posIndex >= 0) {
                marqueItemBeans.remove(posIndex);
                contentTextViewList.get(posIndex).setVisibility(GONE);
                contentTextViewList.remove(posIndex);
                removeViewAt(posIndex);
            }
            countSize();
            // Wraps curIndex back into range: with curIndex 2 and three items, removing one leaves
            // two, so curIndex becomes 0.
            if (contentNum > 0) {
                curIndex = curIndex % contentNum;
            } else {
                curIndex = 0;
            }
            // 修正当前Animation状态
            resetViewStatus();
            // 根据剩下的item数目，判断是否需要执行 Animation
            assertAnim();
        }
    }

    private void resetViewStatus() {
        for (int index = 0; index < contentTextViewList.size(); index++) {
            if (index == curIndex) {
                contentTextViewList.get(index).setVisibility(VISIBLE);
            } else {
                contentTextViewList.get(index).setVisibility(GONE);
            }
        }
    }

    /**
     * Cycling needs at least two items; with one or none the runnable is cancelled and the single
     * view stays shown.
     */
    private void assertAnim() {
        if (contentNum <= 1) {
            stopMarque();
            isAnimation = false;
        } else if (!isAnimation) {
            startMarque();
            isAnimation = true;
        }
    }

    /**
     * The new view is added hidden at the end, so the current item keeps showing; adding a second
     * item starts the cycle.
     */
    public void addItem(MarqueItemBean marqueItemBean) {
        synchronized (lockView) {
            marqueItemBeans.add(marqueItemBean);
            TextView textView = createItem(marqueItemBean.itemContent);
            contentTextViewList.add(textView);
            addView(textView);
            countSize();
            resetViewStatus();
            assertAnim();
        }
    }

    /**
     * Changes the text in place, leaving position and visibility unchanged; an unknown id does
     * nothing.
     */
    public void updateItem(String itemId, String itemContent) {
        synchronized (lockView) {
            int posIndex = checkItemIndex(itemId);
            if (posIndex >= 0) {
                marqueItemBeans.get(posIndex).itemContent = itemContent;
                contentTextViewList.get(posIndex).setText(itemContent);
            }
        }
    }


    private void initAnim() {
        anim_in = AnimationUtils.loadAnimation(mContext, R.anim.custom_view_marque_anim_tv_in);
        anim_out = AnimationUtils.loadAnimation(mContext, R.anim.custom_view_marque_anim_tv_out);
    }

    /**
     * Clears all child views and rebuilds the view list so position i holds the view for item i.
     */
    private void createView() {
        removeAllViews();
        contentTextViewList = new ArrayList<>();
        for (int index = 0; index < marqueItemBeans.size(); index++) {
            TextView textview = createItem(marqueItemBeans.get(index).itemContent);
            contentTextViewList.add(index, textview);
            addView(contentTextViewList.get(index));
        }
    }

    private TextView createItem(String content) {
        TextView textview = new TextView(mContext);
        textview.setVisibility(GONE);
        textview.setGravity(Gravity.CENTER);
        textview.setText(content);
        return textview;
    }

    /**
     * Reposts itself after each switch, so it keeps running until stopMarque removes it.
     */
    Runnable switchRun = new Runnable() {
        @Override
        public void run() {
            switchContent();
            mHandler.postDelayed(switchRun, TIME_INTERVAL);
        }
    };

    private void switchContent() {
        synchronized (lockView) {
            Log.d(TAG, "begin switchContent ....");
            if (contentNum <= 1) {
                return;
            }
            TextView textView = contentTextViewList.get(curIndex);
            Log.d(TAG, "out->" + textView.getText());
            textView.startAnimation(anim_out);
            textView.setVisibility(GONE);
            // Steps forward and wraps, so with three items index 2 moves to 0.
            curIndex = (curIndex + 1) % contentNum;
            textView = contentTextViewList.get(curIndex);
            Log.d(TAG, "in->" + textView.getText());
            textView.startAnimation(anim_in);
            textView.setVisibility(VISIBLE);
        }
    }

    public void startMarque() {
        Log.d(TAG, "startMarque ....");
        // Removing pending posts first keeps only one copy of switchRun queued; post runs the
        // first switch at once rather than after the interval.
        mHandler.removeCallbacks(switchRun);
        mHandler.post(switchRun);
    }

    public void stopMarque() {
        Log.d(TAG, "stopMarque ....");
        mHandler.removeCallbacks(switchRun);
    }

    public void notifyDataChange() {

    }

    private void countSize() {
        contentNum = marqueItemBeans.size();
    }

    /**
     * Returns the position of the first item whose id equals itemId, or -1 if none does.
     */
    private int checkItemIndex(String itemId) {
        for (int index = 0; index < marqueItemBeans.size(); index++) {
            if (marqueItemBeans.get(index).itemId.equals(itemId)) {
                return index;
            }
        }
        return -1;
    }

    public static class MarqueItemBean {
        public String itemId;
        public String itemContent;
    }
}
