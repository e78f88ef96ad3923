/*
 * Hosts a web consultation flow in a WebView, starting from a fixed URL with the current user's
 * uid appended. A WebChromeClient injects strReplaceHao once a page reports full progress, and it
 * sends file-chooser requests to an image picker whose result comes back in onActivityResult
 * through one of two pending callbacks. A WebViewClient keeps navigation inside the WebView apart
 * from a few external schemes, shows and hides a progress dialog, and clears history after a
 * back-home reload. The back key and the title bar's left button step back through WebView history
 * before closing the screen.
 */
package com.prinoro.smart.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

public class HaoDfActivity extends BaseActivity {

	/**
	 * Request code that matches the picker result in onActivityResult.
	 */
	private static final int RESULT_CODE_FILE_CHOOSER = 10000;
	static final String URL_CONSULT = "https://service.example/externalapi/Index/openHdf?uid=";
	String url_consult_haodf = "";
	WebView webview;
	/**
	 * Set by backHome and read by tryBackHome on the next history update, so clearHistory runs
	 * only after the reloaded start page has been recorded.
	 */
	boolean isBackHome;
	ProgressUtil mProgressUtil;
	/**
	 * Pending chooser callbacks: each is held from the chooser request until onActivityResult
	 * delivers a value and sets it back to null.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	static final String TAG = "HaoDfActivity";

	// Script injected after a page has loaded to hide or clean up parts of the consultation pages
	String strReplaceHao = "if(document.title =='问医生'){\n\tvar topTitle = document.querySelector('.topTitle');\n    topTitle.setAttribute('style', 'display: none !important');    var bottomTip = getElementsByClassName('bottom-tip')[0];\n    bottomTip.parentNode.removeChild(bottomTip);\n}\nif(document.title !='问医生'){\n\tvar headTc = getElementsByClassName('head_tc')[0];\n    \theadTc.parentNode.removeChild(headTc);\n}\nif(document.title =='知情同意书'){\n\tvar str       = getElementsByClassName('a-c-s-content')[0].innerText;\n         getElementsByClassName('a-c-s-content')[0].innerText = str.replace(/好/g, '');\n}        function getElementsByClassName (className) {\n                var all = document.all ? document.all : document.getElementsByTagName('*');\n        var elements = new Array();\n        for (var e = 0; e < all.length; e++) {\n            if (all[e].className == className) {\n                elements[elements.length] = all[e];\n                break;\n            }\n        }\n        return elements;\n}";
	String strFunRemovePhone = " var  boldStuff= getElementsByClassName('bottom-tip');\n        boldStuff[0].setAttribute('style', 'display: none !important');\nif(document.title =='问医生'){\nvar topTitle = getElementsByClassName('topTitle')[0];\n    topTitle.parentNode.removeChild(topTitle);\n    var bottomTip = getElementsByClassName('bottom-tip')[0];\n    bottomTip.parentNode.removeChild(bottomTip);}        function getElementsByClassName (className) {\n                var all = document.all ? document.all : document.getElementsByTagName('*');\n        var elements = new Array();\n        for (var e = 0; e < all.length; e++) {\n            if (all[e].className == className) {\n                elements[elements.length] = all[e];\n                break;\n            }\n        }\n        return elements;\n}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_consult_hdf);
		// The uid is read once here and appended unchanged.
		url_consult_haodf = URL_CONSULT + UserManager.getInstance().uid;
		initView();

	}

	private void initView() {
		webview = (WebView) this.findViewById(R.id.wvHdf);

		WebSettings settings = webview.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(false);

		// setMixedContentMode exists only from API 21, so older versions skip the call.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(0);
		}

		webview.setWebChromeClient(new WebChromeClient() {

			// These overloads have no @Override; each stores the single-Uri callback and opens the
			// same image picker.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				// Returning true tells the WebView that the result will be delivered later through
				// filePathCallback.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d(TAG, "on page progress changed and progress is " + newProgress);
				// The script is injected every time progress reports 100, as a javascript: URL
				// built by replaceHao.
				if (newProgress == 100) {
					webview.loadUrl(replaceHao());
					LogUtils.d("HaoDfAct", "onProgressChanged 100");
				}
			}
		});

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A null URL is left to the WebView's default handling.
				if (url == null)
					return false;
				try {
					// These schemes are handed to another app through ACTION_VIEW; every other URL
					// is loaded into this same WebView, and both branches report the load as
					// handled.
					if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					} else {
						LogUtils.d(TAG, url);
						webview.loadUrl(url);
						return true;
					}
				} catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP,
					// 会导致crash)
					return false;
				}

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e(TAG, "onReceivedSslError");
				// Cancelling makes the WebView refuse any page whose certificate check fails.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// Called on each history update; it only acts when backHome has set the flag.
				tryBackHome();
			}
		};

		webview.setWebViewClient(webViewClient);
		webview.loadUrl(url_consult_haodf);

		initTitlebar();
	}

	private void initTitlebar() {
		CustomTitlebar ctConsultHdf = (CustomTitlebar) this.findViewById(R.id.ctConsultHdf);
		ctConsultHdf.initCustom("", 0, getResources().getString(R.string.consult_hdf_title), "结束", -1);
		ctConsultHdf.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
				switch (buttonType) {
				case LeftimgBtn:
					doOnClickBack();
					break;
				case RighttvBtn:
					backHome();
					break;
				default:
					break;
				}
			}

		});
	}

	private void doOnClickBack() {
		if (webview.canGoBack()) {
			// No-cache mode is set before going back and stays set for later loads in this
			// WebView.
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.goBack();
		} else {
			finish();
		}
	}

	// Reloads the start page; the history is cleared once the new page is recorded
	private void backHome() {
		// The flag must be set before loadUrl, so that the history update for this load clears the
		// older entries.
		isBackHome = true;
		webview.loadUrl(url_consult_haodf);
	}

	private void tryBackHome() {
		if (isBackHome) {
			webview.clearHistory();
			isBackHome = false;
		}
	}

	/**
	 * Opens a system chooser for openable content of any image type; the result returns under
	 * RESULT_CODE_FILE_CHOOSER.
	 */
	private void openImageChooserActivity() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"), RESULT_CODE_FILE_CHOOSER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful picker result is passed on; otherwise the pending callback gets an empty value.
		if (requestCode == RESULT_CODE_FILE_CHOOSER) {
			// Both callbacks are checked, because which one is pending depends on which chooser
			// entry point the WebView used.
			if (resultCode != RESULT_OK || data == null) {
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				if (uploadMessageAboveL != null) {
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
				return;
			}
			// API 21 and later answer the array callback; older versions answer the single-Uri
			// one.
			if (Build.VERSION.SDK_INT >= 21) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else {
				onActivityResultBelowL(requestCode, resultCode, data);
			}
		}
	}

	private void onActivityResultBelowL(int requestCode, int resultCode, Intent data) {
		if (uploadMessage != null) {
			Uri result = data.getData();
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		}
	}

	@TargetApi(21)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (uploadMessageAboveL != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			Uri[] clipUris;
			// Multi-selection fills one slot per clip item, for example three picked images give
			// an array of three Uris.
			if (clipData != null) {
				clipUris = new Uri[clipData.getItemCount()];
				for (int index = 0; index < clipData.getItemCount(); index++) {
					clipUris[index] = clipData.getItemAt(index).getUri();
				}
			} else {
				clipUris = null;
			}
			// A single selected item takes precedence over the clip data
			Uri[] results = dataString != null ? new Uri[]{Uri.parse(dataString)} : clipUris;
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		}
	}

	private String replaceHao() {
		String script = this.strReplaceHao;
		LogUtils.d(TAG, "替换inner");
		// Wrapping the script in an immediately invoked function inside a javascript: URL lets
		// loadUrl run it in the current page without navigating away.
		return "javascript:(function() { " + script + "})()";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shares the title bar's back logic and always consumes the event, so it
		// never closes the screen directly while history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doOnClickBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showProgress() {
		LogUtils.d(TAG, "showProgress");
		// The dialog is created lazily once and reused: it is shown on every page start and
		// cancelled on every page finish.
		if (mProgressUtil == null) {
			mProgressUtil = new ProgressUtil(this);
		}
		mProgressUtil.showProgressDialog("页面加载中", false);
	}

	private void hideProgress() {
		LogUtils.d(TAG, "hideProgress");
		// The null check covers a page finish that arrives before any dialog was created.
		if (mProgressUtil != null) {
			mProgressUtil.cancelProgressDialog();
		}
	}
}
