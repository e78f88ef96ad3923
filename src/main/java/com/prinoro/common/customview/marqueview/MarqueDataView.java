/*
 * Vertical marquee that rotates two rows of health readings, showing one at a time and switching
 * every five seconds with in and out animations. update reads the bean from UserManager. setData
 * resets the index, rebuilds both DataItemView rows from that bean, sets the count to two and
 * starts a Handler loop. Each turn of the loop hides the current row, shows the next one and
 * reposts itself, so curIndex and the row list are shared state between the rebuild and the loop.
 */
package com.prinoro.common.customview.marqueview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑马灯数据展示
 */
@SuppressLint("RtlHardcoded")
public class MarqueDataView extends LinearLayout{
    private static final String TAG = "MarqueConditionView";

    // 数据切换间隔时间
    private final static int TIME_INTERVAL = 5000;

    private  Context mContext;

    /**
     * Rows in display order, rebuilt from scratch on each setData: index 0 holds glucose, oxygen
     * and flow, and 1 holds pressures and heart rate.
     */
    private List<DataItemView> dataItemViewList;

    // 动画
    private Animation anim_in;
    private Animation anim_out;

    // current view count
    private int contentNum;
    // mark now display view
    private int curIndex;

    // mutex lock for list get in
    private Object lockView = new Object();

    // handler
    private Handler mHandler = new Handler();

    /**
     * Each constructor loads only the animations; rows appear after the first update.
     */
    public MarqueDataView(Context context) {
        super(context);
        mContext = context;

        initAnim();
    }
    public MarqueDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAnim();
    }

    public MarqueDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAnim();
    }

    /**
     * 更新数据并显示
     */
    public void update() {
        setData(UserManager.getInstance().getHealthData());
    }

    /**
     * Set display list
     */
    private void setData(HealthDataBean healthData){
        //重置状态
        init();
        // init has already cancelled the old loop. The bean is stored before createView uses it,
        // and countSize runs before assertViewStatus reads contentNum.
        mHealthData = healthData;
        createView();
        countSize();
        assertViewStatus();
    }
    /**
     * Can be null, in which case both rows keep the layout's text because DataItemView.updateView
     * returns at once.
     */
    private HealthDataBean mHealthData;

    /**
     * 所有变量初始化
     */
    private void init() {
        mHandler.removeCallbacks(switchRun);
        curIndex = 0;// 起始view
        // Resetting this flag is what lets assertViewStatus restart rotation after every refresh.
        isAnimation = false;// 是否处于动画状态
    }

    /**
     * 重置内容显示
     */
    private void resetViewStatus(){
        for (int i = 0; i< dataItemViewList.size(); i++){
            if (i == curIndex){
                dataItemViewList.get(i).setVisibility(VISIBLE);
            }else  {
                dataItemViewList.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * 判断View的个数(1个 为静态显示，多个进行动画切换[加监听])
     */
    private  boolean isAnimation;
    private void assertViewStatus() {
        // data 条数小于1条，无动画
        if (contentNum <= 1) {
            stopMarque();
            isAnimation = false;
            if (contentNum == 1) {
                getChildAt(0).setVisibility(VISIBLE);
                dataItemViewList.get(0).dispName(false);
            }
            return;
        }

        // contentNum is always 2 after countSize, so rotation starts here once per setData.
        if (!isAnimation) {
            // 开启轮播
            startMarque();
            // 开启内容轮播标识位
            dataItemViewList.get(0).dispName(true);
            isAnimation = true;
        }
    }

    public void updateItem(){
        synchronized (lockView){
        }
    }

    /**
     * 开启跑马灯
     */
    public void startMarque() {
        LogUtils.d(TAG, "startMarque ....");
        mHandler.removeCallbacks(switchRun);
        // The first switch runs on the next Looper turn, so row 1 takes over from row 0 right
        // away; later switches follow every TIME_INTERVAL ms. Removing first avoids two chains
        // running together.
        mHandler.post(switchRun);
    }

    /**
     * 停止跑马灯
     */
    public void stopMarque(){
        LogUtils.d(TAG, "stopMarque ....");
        mHandler.removeCallbacks(switchRun);
    }

    /**
     * 循环监听
     */
    Runnable switchRun = new Runnable() {
        public void run() {
                switchContent();
                // The runnable reposts itself even when switchContent returns early, so only
                // removeCallbacks ends the loop.
                mHandler.postDelayed(switchRun, TIME_INTERVAL);
        }
    };


    /**
     * Count the amount of group
     * 固定个数的数据展示
     */
    private void countSize(){
        contentNum = 2;
    }

    /**
     * init anim
     */
    private void initAnim(){
        anim_in = AnimationUtils.loadAnimation(mContext, R.anim.custom_view_marque_anim_tv_in);
        anim_out = AnimationUtils.loadAnimation(mContext,R.anim.custom_view_marque_anim_tv_out);
    }

    /**
     * clear all view
     */
    private void clearView(){
        this.removeAllViews();
    }

    /**
     * create all children
     */
    private void createView(){
        setOrientation(VERTICAL);
        // A parent must have given this view params, for example by XML inflation, before update,
        // or getLayoutParams returns null. Its width is then set to the screen width and its
        // height to wrap content.
        ViewGroup.LayoutParams contentParams = getLayoutParams();
        contentParams.width = ScreenUtils.screenWidth;
        contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(contentParams);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Drops rows from the previous update before new ones are added.
        removeAllViews();
        dataItemViewList = new ArrayList<>();
        DataItemView marqueItemView = new DataItemView(mContext);
        marqueItemView.updateView(mHealthData, 0);
        dataItemViewList.add(0, marqueItemView);
        // One params object, screen width by wrap content, is passed for both rows below.
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                ScreenUtils.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(marqueItemView, childParams);

        DataItemView marqueItemView2 = new DataItemView(mContext);
        marqueItemView2.updateView(mHealthData, 1);
        dataItemViewList.add(1, marqueItemView2);
        addView(marqueItemView2, childParams);
    }

    /**
     * 切换显示内容
     */
    private void switchContent(){
        // Holds the lock while reading and changing the list and curIndex.
        synchronized (lockView){
            if (contentNum <= 1){
                return;
            }
            // 获取当前view
            DataItemView currentItemView = dataItemViewList.get(curIndex);

            currentItemView.startAnimation(anim_out);
            currentItemView.setVisibility(GONE);

            // Cycles 0 → 1 → 0 with contentNum 2, for example (1+1)%2 = 0.
            int nextIndex = (curIndex +1)%contentNum;

            DataItemView nextItemView = dataItemViewList.get(nextIndex);
            nextItemView.startAnimation(anim_in);
            nextItemView.setVisibility(VISIBLE);
            // 更新当前indx
            curIndex = nextIndex;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
