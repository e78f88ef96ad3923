/*
 * Shows a remote consultation page in a WebView and rewrites part of that page once it has loaded.
 * initView turns on JavaScript and zoom, installs a chrome client and loads the page. Each time
 * progress reaches 100, the client loads the script built by replaceHdf, which sets the inner HTML
 * of every element whose tag name is bottom-tip to fixed text.
 */
package com.prinoro.smart.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinoro.smart.R;

public class ConsultHdfFragment extends Fragment {

    private static final int RESULT_CODE_FILE_CHOOSER = 10000;

    private ValueCallback<Uri> uploadMessage;

    private ValueCallback<Uri[]> uploadMessageAboveL;

    WebView wvHdf;

    public ConsultHdfFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_consult_hdf, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        wvHdf = (WebView) view.findViewById(R.id.wvHdf);
        WebSettings webSettings = wvHdf.getSettings();
        // JavaScript has to stay enabled for the javascript: URL from replaceHdf to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // A wide viewport together with overview mode lays the page out at its own width, then
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        wvHdf.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("REPLACE", "on page progress changed and progress is " + newProgress);
                // Progress can report 100 more than once for a page, and the script runs again
                // each time; running it again only rewrites the same text.
                if (newProgress == 100) {
                    wvHdf.loadUrl(replaceHdf());
                }
            }
        });

        wvHdf.loadUrl("https://health.example/externalapi/Index/openHdf");
    }

    public String replaceHdf() {
        // getElementsByTagName matches element names, not classes, so only elements literally
        // named bottom-tip change; the wrapping function runs once each time the URL is loaded.
        String hdfstyle = "javascript:(function() { " +
                "var div=document.getElementsByTagName(\"bottom-tip\");\n" +
                "for(var i=0;i<div.length;i++){div[i].innerHTML=\"Hello World  Example\";}" +
                "})()";
        return hdfstyle;
    }


}
