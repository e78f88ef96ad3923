/*
 * Displays one web page in a WebView, taking its URL from the "knowledge" intent extra that the
 * knowledge list screen sets. onCreate sets up the title bar and the WebView settings, reads the
 * extra, and loads the page only when the URL is non-empty. The title bar's left button closes the
 * screen.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class GlucoseKnowledgeDetailActivity extends BaseActivity {

	WebView wvKnowledge;
	String urlKnowledge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_detail);
		initView();
		initData();
		// A missing or empty extra leaves the WebView blank instead of calling loadUrl.
		if (!TextUtils.isEmpty(urlKnowledge)) {
			localHtml();
		}
	}

	private void initView() {
		initTitlebar();
		wvKnowledge = (WebView) this.findViewById(R.id.wvKnowledge);
		WebSettings settings = wvKnowledge.getSettings();
		// JavaScript, zoom controls and a wide viewport are enabled so that pages built for larger
		// screens can be scaled and scripted.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
	}

	private void initData() {
		Intent intent = getIntent();
		urlKnowledge = intent.getStringExtra("knowledge");
	}

	private void initTitlebar() {
		CustomTitlebar ctKnowledgeDetail = (CustomTitlebar) this.findViewById(R.id.ctKnowledgeDetail);
		ctKnowledgeDetail.initCustom("", 0, "健康知识", null, -1);
		ctKnowledgeDetail.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
				switch (buttonType) {
				case LeftimgBtn:
					finish();
					break;
				default:
					break;
				}
			}

		});
	}

	private void localHtml() {
		// Any exception from loading is printed and swallowed, so the screen stays open with an
		// empty view.
		try {
			wvKnowledge.loadUrl(urlKnowledge);
			LogUtils.d("GlucoseKnowledge", "loadUrl:" + urlKnowledge);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

	}
}
