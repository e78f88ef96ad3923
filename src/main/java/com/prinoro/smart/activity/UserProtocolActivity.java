/*
 * Shows the user agreement in a WebView with JavaScript enabled and a wide viewport in overview
 * mode, so the page fits the screen width. Only the title bar's left button is handled, and it
 * closes the screen.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class UserProtocolActivity extends BaseActivity {
    static final String PROTOCOL_URL_SUFFIX = "/home/index/agreement";
    WebView wvMarket;
    String mUrlMarket;
    CustomTitlebar mTitlebar;
    LinearLayout llContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        initView();
    }

    private void initView() {
        initTitlebar();
        wvMarket = (WebView) findViewById(R.id.wvProtocol);

        WebSettings webSettings = wvMarket.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // NARROW_COLUMNS reflows text into columns no wider than the screen.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        wvMarket.loadUrl("https://app.example/home/index/agreement");

    }

    private void initTitlebar() {
        final CustomTitlebar ctProtocol = (CustomTitlebar) findViewById(R.id.ctProtocol);
        mTitlebar = ctProtocol;
        // The title is shown with no right-hand button text.
        mTitlebar.initCustom("", 0, "用户协议", "", -1);
        mTitlebar
                .setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
                    @Override
                    public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype,
                                                      View btn) {
                        switch (buttontype) {
                            case LeftimgBtn:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }

                });
    }
}
