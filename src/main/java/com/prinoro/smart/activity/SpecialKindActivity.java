/*
 * Builds a two-level category list from a bundled raw JSON resource and shows it in a multi-select
 * dropdown anchored under the title bar. onCreate parses the data and sets up the title bar. Each
 * onResume builds a fresh popup from that list and posts its display one second later on a
 * main-looper Handler; onPause drops that pending post. Selections are only logged, and the right
 * title bar image opens a separate multi-select screen.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.multselect.ClassfiyBean;
import com.prinoro.common.customview.multselect.ClassfiySeletPopupWindow;
import com.prinoro.common.customview.multselect.ClassfiySeletView;
import com.prinoro.common.customview.multselect.ProCate;
import com.prinoro.common.customview.multselect.tools.MySSQTool;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SpecialKindActivity extends BaseActivity {

    public static final String TAG = "SpecialKindActivity";

    ClassfiySeletView csSpecialKind;
    List<ClassfiyBean> mClassfiyBeanList ;
    CustomTitlebar mTitlebar;

    ClassfiySeletPopupWindow myPopupwindow;
    /**
     * Created in initData during onCreate, so it exists before onResume posts to it and before
     * onPause clears it.
     */
    Handler mHandler ;
    int mListMaxHeight;

    String mDefaultKey = "";
    String mShowName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_specialist_kind);
        initData();
        initTitlebar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSelector();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the delayed show posted by showSelector, so the popup is not shown over a paused
        // activity. Passing null clears every queued callback and message on this Handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup before the activity is destroyed, so it is not left attached to a
        // window that is going away.
        if (myPopupwindow != null) {
            myPopupwindow.dismiss();
        }
        super.onDestroy();
    }

    private void showSelector() {
        // Every resume rebuilds the popup, so the one from the previous resume is dismissed first
        // and two windows never stack.
        if (myPopupwindow != null) {
            myPopupwindow.dismiss();
        }
        myPopupwindow = new ClassfiySeletPopupWindow(this, mClassfiyBeanList, mDefaultKey, mListMaxHeight);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The popup's width is the full display width in pixels, read from the default display's
        // metrics.
        int width = outMetrics.widthPixels;

        myPopupwindow.setWidth(width);


        myPopupwindow.setOnItemSelectedListener(new ClassfiySeletPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String selectBeanKey, String selectChildBeanKey) {
                Log.d(TAG, "onItemSelected: key:" + selectBeanKey);
            }
        });

        myPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Display waits 1000 ms on the main thread. If onPause runs before then, the post is
        // removed and the popup is not shown for that resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myPopupwindow.showAsDropDown(mTitlebar);
            }
        }, 1000);
    }

    private void initTitlebar(){
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctSpeciaKind);
        mTitlebar.initCustom("", 0, getResources().getString(R.string.diagnosis_kind_title), null, 0);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType){
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        goTestMutiSelect();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData(){
        // Built here because initData runs in onCreate, before showSelector in onResume posts to
        // this Handler.
        mHandler = new Handler(getMainLooper());

        // fastjson parses the raw "hospital" resource into ProCate. Each top-level category
        // becomes a ClassfiyBean, and each of its children becomes a ChildClassfiyBean.
        String json = MySSQTool.getStringFromRaw(this, R.raw.hospital);
        ProCate pc = JSON.parseObject(json, ProCate.class);
        List<ProCate.CatesBean> catesBeen = pc.getCates();
        mClassfiyBeanList = new ArrayList<>();
        for (int i = 0; i < catesBeen.size(); i++) {
            //遍历拿到大分类
            ProCate.CatesBean bean = catesBeen.get(i);
            ClassfiyBean classfiyBean = new ClassfiyBean();
            // ID is the position in the parsed list (the third category gets 2), while the bean ID
            // carries the cateid from the JSON.
            classfiyBean.setID(i);
            classfiyBean.setBeanID(bean.getCateid());
            classfiyBean.setName(bean.getCatename());
            classfiyBean.setSelected(false);
            List<ProCate.CatesBean.ChildrenBean> cBeanList = bean.getChildren();
            List<ClassfiyBean.ChildClassfiyBean> cList = new ArrayList<>();
            for (int j = 0; j < cBeanList.size(); j++) {
                //遍历拿到小分类
                ProCate.CatesBean.ChildrenBean cBean = cBeanList.get(j);
                ClassfiyBean.ChildClassfiyBean cc = new ClassfiyBean.ChildClassfiyBean();
                cc.setID(j);
                cc.setBeanID(cBean.getCateid());
                cc.setName(cBean.getCatename());
                // Math.random() is in [0,1), so ×20+1 gives [1,21); the int cast truncates this to
                // 1..20, which is stored as a string. Counts change on every launch.
                cc.setCount((int) (Math.random() * 20 + 1) + "");
                cList.add(cc);
                classfiyBean.setSelected(false);
            }
            classfiyBean.setChildClassfiyBeanList(cList);
            mClassfiyBeanList.add(classfiyBean);
        }
    }

    /**
     * Passes only specialName, under the key "specialKind", to SpecialListActivity.
     */
    private void goSpecialList(String depId,String specialName){
        Intent it = new Intent(this,SpecialListActivity.class);
        it.putExtra("specialKind",specialName);
        startActivity(it);
    }

    private void goTestMutiSelect(){
        Intent it = new Intent(this, com.prinoro.common.customview.multselect.MainActivity.class);
        startActivity(it);
    }




}
