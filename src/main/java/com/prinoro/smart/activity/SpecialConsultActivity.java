/*
 * Shows a consultation web page inside a WebView under a title bar. onCreate inflates the layout
 * and calls initView, which configures the WebView settings and the title bar. Only then does
 * initData load the page, so every setting is in place before the first load.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class SpecialConsultActivity extends BaseActivity {

    WebView wvSpecialConsult;

    static final String URL_CONSULT = "http://im.consult.example/?userid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_consult);
        initView();
        initData();
    }

    private void initView(){
        wvSpecialConsult = (WebView) findViewById(R.id.wvSpecialConsult);

        // Enables JavaScript and DOM storage for the page's scripts and allows content and file
        // access. Pages loaded from file URLs are still blocked from reading other files or other
        // origins.
        WebSettings webSet = wvSpecialConsult.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        webSet.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSet.setDomStorageEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setAllowContentAccess(true);
        webSet.setAllowFileAccess(true);
        webSet.setAllowFileAccessFromFileURLs(false);
        webSet.setAllowUniversalAccessFromFileURLs(false);

        webSet.setJavaScriptEnabled(true);
        //设置webview支持缩放
        webSet.setSupportZoom(true);

        initTitlebar();
    }

    private void initTitlebar(){
        CustomTitlebar mTitlebar = (CustomTitlebar) findViewById(R.id.ctSpecialConsult);
        mTitlebar.initCustom("", 0, getResources().getString(R.string.diagnosis_special_consult_title), null, -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType){
                    // Only the left image button reacts, and it closes the activity; every other
                    // title bar button is ignored.
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData(){
        wvSpecialConsult.loadUrl("https://webim-h5.easemob.com/#/login");
    }

    /**
     * Opens the same page in an external browser through an ACTION_VIEW intent instead of the
     * embedded WebView.
     */
    private void goBrowerConsult(){
        Intent it = new Intent();
        it.setData(Uri.parse("https://webim-h5.easemob.com/#/login"));
        it.setAction(Intent.ACTION_VIEW);
        startActivity(it);
    }

}
