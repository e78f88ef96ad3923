/*
 * Shows a shop web page inside a WebView. onCreateView inflates the layout, makes the host
 * activity's status and navigation bars translucent, configures the WebView, gets the start URL
 * from UserManager and loads it. The WebViewClient decides where each link goes: a few app schemes
 * open external apps, and http(s) links stay in this view. After each page finishes loading, the
 * client decides whether the custom title bar is shown. The title bar's left button reports
 * FRAGMENT_OPERATE_RETURN to the listener held by BaseFragment.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.CRequest;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseFragment;

import java.util.Map;

public class MarketFragment extends BaseFragment {

    /**
     * Operation id sent through mFragOperateListener when the title bar's left image button is
     * tapped; the receiver decides what it triggers.
     */
    public static final int FRAGMENT_OPERATE_RETURN = 31;

    CustomTitlebar mTitlebar;
    LinearLayout llContent;
    WebView wvMarket;
    /**
     * Start URL, built by UserManager in initData and read once per onCreateView.
     */
    String mUrlMarket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_hopeli_market, container, false);

        // These flags go on the host activity's window, so they affect the whole activity and not
        // only this fragment's views.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        initView(rootView);
        initData();
        // Must come after initView and initData, because loading needs both wvMarket and
        // mUrlMarket to be set.
        updateMarket(mUrlMarket);
        return rootView;
    }

    private void initView(View rootView) {
        initTitlebar(rootView);
        llContent = rootView.findViewById(R.id.llContent);
        wvMarket = rootView.findViewById(R.id.wvMarket);
        WebSettings webSettings = wvMarket.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        if(Build.VERSION.SDK_INT >= 21){
            // 0 equals WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http resources may load inside
            // https pages; the method exists only from API 21, hence the guard.
            webSettings.setMixedContentMode(0);
        }

        wvMarket.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("market", "urlLoading: " + url);
                // Returning false hands a null URL back to the WebView's default handling.
                if(url == null){
                    return false;
                }
                // If no installed app handles the scheme, startActivity throws and the catch
                // returns false, handing the URL back to the WebView.
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e){
                    return false;
                }
                if(url.startsWith("http://") || url.startsWith("https://")){
                    // Loading web links in this same view and returning true keeps navigation
                    // inside the fragment rather than in an external browser.
                    view.loadUrl(url);
                    return true;
                }
                // Any other scheme is left to the WebView's default handling.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.d("market", "sslError: ");
                // Cancelling aborts the load on every certificate error, so pages with a bad
                // certificate are not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d("market", "onPageFinished: " + url);
                // Each finished page sets the title bar's visibility, so the bar shows only on
                // pages that isTopPage accepts.
                updateTitleBar(isTopPage(url));
            }
        });
    }

    private void initTitlebar(View rootView){
        mTitlebar = rootView.findViewById(R.id.ct_market);
        // The title reads "Mall"; of the title bar's buttons, only the left image button is
        // handled below.
        mTitlebar.initCustom("", 0, "商城", "", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View view) {
                switch (type){
                    case LeftimgBtn:
                        // With no listener attached, the tap does nothing.
                        if(mFragOperateListener != null){
                            BaseFragmentOperateBean bean = new BaseFragmentOperateBean();
                            bean.id = FRAGMENT_OPERATE_RETURN;
                            mFragOperateListener.onOperate(bean);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData() {
        mUrlMarket = UserManager.getInstance().createMarketUrl();
    }

    private boolean isTopPage(String url){
        boolean isTop = false;
        Map<String, String> params = CRequest.URLRequest(url);
        // Looks up "tag" in the map returned by CRequest.URLRequest; the result is true only when
        // the map exists and the tag is exactly "1". For example, tag "1" shows the bar, while tag
        // "0" or no tag hides it.
        if(params != null && params.get("tag") != null && params.get("tag").equals("1")){
            isTop = true;
        }
        return isTop;
    }

    private void updateMarket(String url){
        wvMarket.loadUrl(url);
    }

    private void updateTitleBar(boolean isTop){
        // GONE removes the bar from layout instead of only hiding it.
        mTitlebar.setVisibility(isTop ? View.VISIBLE : View.GONE);
    }
}
