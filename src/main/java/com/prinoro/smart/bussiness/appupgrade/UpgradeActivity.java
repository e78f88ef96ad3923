/*
 * Shows an available app update, carried as a PVersionCheck in the launching Intent, and lets the
 * user download and install it through AppDownloader. Setup reads the version, fills the labels
 * and chooses the forced or normal button layout from its condition. A debounced upgrade click
 * starts the download. Downloader events are posted to the main thread, where they move a progress
 * bar and a label that follows it, install the file on success, or show a toast on failure. A
 * cancel flag shared by these paths stops late progress events from bringing the progress view
 * back, and forced mode blocks the back key.
 */
package com.prinoro.smart.bussiness.appupgrade;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.AppUtils;
import com.prinoro.common.utils.ResourceUtils;
import com.prinoro.core.net.beans.PVersionCheck;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppDownLoader;
import com.prinoro.smart.main.BaseActivity;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.runner.Version;

public class UpgradeActivity extends BaseActivity
{
	private static final String TAG = "UpgradeActivity";
	public static final String NEW_VERSION_INFO_STR = "version_str";
	private static final int REQUEST_CODE_EXTERNAL_STORAGE = 1004;
	/**
	 * 窗口
	 */
	private CustomTitlebar mTitlebar;

	private Button mBtnUpgrade = null;
	private Button mBtnLater = null;
	private Button mBtnCancel = null;

	private TextView mTvVersion = null;
	private TextView mTvSize = null;
	private TextView mTvUpgradeLog = null;
	private TextView mTvBottomTips = null;

	private LinearLayout mllButtonLayout = null;
	private LinearLayout mllProgLayout = null;

	private ProgressBar mPbDownload;
	private TextView progressText;

	/**
	 * Version info received from the Intent; it is null when the "appVersion" extra is missing.
	 */
	public PVersionCheck mPVersionCheck = null;

	/**
	 * Pixel widths of the progress layout, bar and label, measured after layout; 0 means not
	 * measured yet.
	 */
	public int screenWidth = 0;
	public int progressWidth = 0;
	public int textWidth = 0;
	private long lastClickTime;
	private ProgressDialog progressDialog = null;
	/**
	 * True only when the shown version has condition "2"; onKeyDown reads it to swallow the back
	 * key.
	 */
	private boolean isForce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 初始化数据对像
		super.onCreate(savedInstanceState);
		// 显示布局
		setContentView(R.layout.activity_upgrade);
		// 初始化组件
		initViewsAndListeners();

	}

	/**
	 * 获取界面布局上的组件，包括自定义组件
	 */
	public void initViewsAndListeners()
	{
		// Needs the Intent to carry extras, since getExtras() is dereferenced directly. A missing
		// "appVersion" key yields null, which updateShowNewVersionInfo reports with a toast.
		mPVersionCheck = (PVersionCheck) getIntent().getExtras().get("appVersion");

		mTvVersion = (TextView) findViewById(R.id.show_upgrade_version);
		mTvSize = (TextView) findViewById(R.id.show_upgrade_version_size);
		mTvUpgradeLog = (TextView) findViewById(R.id.show_upgrade_log);

		mBtnUpgrade = (Button) findViewById(R.id.upgrade_button);
		mBtnLater = (Button) findViewById(R.id.later_button);
		mBtnCancel = (Button) findViewById(R.id.cancel_button);

		mPbDownload = (ProgressBar) findViewById(R.id.upgrade_progress);
		progressText = (TextView) findViewById(R.id.progress_text);

		mTvBottomTips = (TextView) findViewById(R.id.upgrade_tips);
		mllButtonLayout = (LinearLayout) findViewById(R.id.upgrade_button_layout);
		mllProgLayout = (LinearLayout) findViewById(R.id.upgrade_gress_layout);

		updateShowNewVersionInfo(mPVersionCheck);

		mBtnUpgrade.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Repeated taps within the debounce window are ignored, so a second download is
				// not started.
				if (isFastDoubleClick())
				{
					return;
				}
				doUpgradeClick();
			}
		});

		mBtnLater.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelUpgrade();
			}
		});

		mTitlebar = (CustomTitlebar) findViewById(R.id.tb_upgrade);
		mTitlebar.initViewOnlyTitle("检测到新版本");
		
		// Gives cancelUpgrade a downloader to act on even before any download; startUpgrade
		// replaces it with a new instance.
		appDownloader = new AppDownloader(this, mPVersionCheck);
	}

	private void doUpgradeClick()
	{
		doUpgrade();
	}

	private void doUpgrade()
	{
		startUpgrade();
		// Switches to the progress layout at 0% at once, before the first progress event arrives.
		updateDownGress(0);
	}

	/**
	 * 显示升级结果信息
	 */
	public void showUpgradeToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示升级结果信息
	 * @param resId 字符串资源id
	 */
	public void showUpgradeToast(int resId)
	{
		Toast.makeText(this, ResourceUtils.getResourcesString(resId), Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示强制升级界面
	 */
	public void updateShowForceUpgradeUI(PVersionCheck mVersionCheck)
	{
		// Assumes condition is non-null; "2" marks a forced upgrade, so the "later" button is
		// hidden as well.
		isForce = mVersionCheck.condition.equals("2");
		// 显示升级下载按钮，隐藏进度条布局，显示底部提示，隐藏 稍后更新
		mllButtonLayout.setVisibility(View.VISIBLE);
		mTvBottomTips.setVisibility(View.VISIBLE);
		mllProgLayout.setVisibility(View.GONE);
		mBtnLater.setVisibility(View.GONE);
	}

	/**
	 * 显示普通的升级界面
	 */
	public void updateShowUpgradeUI(PVersionCheck mVersionCheck)
	{
		isForce = false;
		// 显示升级下载按钮，隐藏进度条布局，隐藏底部提示，显示 稍后更新
		mllButtonLayout.setVisibility(View.VISIBLE);
		mllProgLayout.setVisibility(View.GONE);
		mTvBottomTips.setVisibility(View.GONE);
		mBtnLater.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新界面UI，新版本升级信息
	 */
	public void updateVersionInfoUI(PVersionCheck mVersionCheck)
	{
		mTvVersion.setText(mVersionCheck.versionNumber);
		mTvUpgradeLog.setText(mVersionCheck.versionFunction);
	}

	public void updateApkSize(String size)
	{
		mTvSize.setText(size);
	}

	/**
	 * 显示带进度条的界面
	 */
	public void updateShowProgressUI()
	{
		// 隐藏升级下载按钮，隐藏底部提示，显示进度条布局
		mllButtonLayout.setVisibility(View.GONE);
		mllProgLayout.setVisibility(View.VISIBLE);
		mTvBottomTips.setVisibility(View.GONE);
		// The widths are filled in by layout listeners during a later pass, so label positions
		// computed before that use zeros.
		if (progressWidth == 0 || screenWidth == 0 || textWidth == 0)
		{
			initScreenWidth();
		}

	}

	/**
	 * 升级结束后的界面状态处理
	 */
	public void upgradeFinishUpdateUI(PVersionCheck mVersionCheck)
	{
		// Used both for the first display and to restore the buttons after a download finishes or
		// is cancelled.
		if (mVersionCheck.condition.equals("2"))
		{
			// 强制更新标志
			updateShowForceUpgradeUI(mVersionCheck);
		}
		else
		{
			// 其他更新标志
			updateShowUpgradeUI(mVersionCheck);
		}
	}

	/**
	 * 设置下载进度
	 * @param progress 进度，百分比
	 */
	public void updateDownGress(int progress)
	{
		updateShowProgressUI();
		// Values outside 0–100 still switch to the progress layout but leave the bar and label
		// unchanged.
		if (progress >= 0 && progress <= 100)
		{
			mPbDownload.setProgress(progress);
			progressText.setText(progress + "％");

			int currentTextMarginLeftWidth = getCurrentTextMarginLeftWidth(progress);
			// The label's LayoutParams are cast to LinearLayout.LayoutParams, so its parent must
			// be a LinearLayout.
			params = (LinearLayout.LayoutParams) progressText.getLayoutParams();
			params.leftMargin = currentTextMarginLeftWidth;
			progressText.setLayoutParams(params);
		}
	}

	LinearLayout.LayoutParams params = null;

	public void initScreenWidth()
	{
		mPbDownload.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Each listener removes itself after its first callback, so every width is read
				// once after layout.
				mPbDownload.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				progressWidth = mPbDownload.getWidth();
			}
		});

		mllProgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				mllProgLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				screenWidth = mllProgLayout.getWidth();
			}
		});

		progressText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				progressText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				textWidth = progressText.getWidth();
			}
		});

	}

	public int getCurrentTextMarginLeftWidth(int progress)
	{
		// Centres the label over the current point of a centred bar, in integer pixels. For
		// example, with a layout width of 1080, a bar width of 800, a text width of 60 and
		// progress 50: (1080−800)/2 = 140, plus 800·50/100 = 400, minus 30, gives 510. Multiplying
		// before dividing by 100 keeps precision.
		return (screenWidth - progressWidth) / 2 + progressWidth * progress / 100 - textWidth / 2;
	}

	public boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A tap counts as a double click when it comes within 800 ms of the last accepted tap.
		// Ignored taps do not move lastClickTime: after an accepted tap at 1000, a tap at 1500 is
		// dropped and a tap at 1900 is accepted.
		if (0 < timeD && timeD < 800)
		{
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public void showProgressDialog(String hint)
	{
		if (isFinishing()) {
			return;
		}
		// The dialog is built lazily and reused; cancelProgressDialog drops it, so the next call
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(hint);
		progressDialog.show();
	}

	@Override
	public void cancelProgressDialog()
	{
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In forced mode the back key is consumed, so the screen can only be left by upgrading.
		if (keyCode == KeyEvent.KEYCODE_BACK && isForce)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void updateShowNewVersionInfo(PVersionCheck mVersionCheck)
	{
		if (mVersionCheck != null)
		{
			// 更新界面
			updateVersionInfoUI(mVersionCheck);
			// 根据类型不同判断界面显示不同
			upgradeFinishUpdateUI(mVersionCheck);

		}
		else
		{
			// 显示提示信息
			showUpgradeToast(R.string.upgrade_result_newinfo_error);
		}
	}

	/**
	 * 使用单独线程查询apk大小
	 * @param netUrl url
	 */
	public void checkApkLength(final String netUrl)
	{
		// Network access runs off the main thread, as Android does not allow it there. On any
		// exception the size label stays as it was.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(netUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Holds the response's Content-Length in bytes, which HttpURLConnection gives
					// as -1 when unknown.
					final int compileSdkVersion = conn.getContentLength();
					conn.disconnect();
					// 界面只能在主线程更新
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateApkSize(bytesToMB(compileSdkVersion));
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	public static String bytesToMB(long bytes)
	{
		@SuppressWarnings("deprecation")
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal mb = new BigDecimal(1048576);
		// Divides by 2^20 bytes and rounds up to two decimals: 1,500,000 bytes is 1.4305… MB,
		// giving "1.44MB".
		float returnValue = filesize.divide(mb, 2, BigDecimal.ROUND_UP).floatValue();
		return returnValue + "MB";
	}

	//------------主动下载--------
	Handler mHandlerUI = new Handler();
	/**
	 * Once set, queued progress events are dropped, so they cannot switch the screen back to the
	 * progress layout after success, failure or cancel.
	 */
	boolean isDownloadCancel = false; // 主动取消下载
	AppDownloader appDownloader = null;
	Version appVersion = null;
	String versionStr = null;

	public void startUpgrade()
	{
		if (mPVersionCheck != null)
		{
			isDownloadCancel = false;
			appDownloader = new AppDownloader(this, mPVersionCheck);
			appDownloader.startDownLoadApk(new IAppDownLoader()
			{
				@Override
				public void onEvent(final int event, final Object object)
				{
					// Events may come from a download thread; this Handler is created with the
					// activity on the main thread, so the UI work runs there.
					mHandlerUI.post(new Runnable()
					{
						@Override
						public void run()
						{
							switch (event)
							{
							// The event object is an Integer percentage.
							case 1: // 下载进度
								if (object != null && !isDownloadCancel)
								{
									updateDownGress((Integer) object);
								}
								break;

							case 2: // 下载成功
								// The flag is set before installing, so progress events still in
								// the queue do not bring back the progress view.
								isDownloadCancel = true;
								String filePath = appDownloader.getApkLocalFilePath();
								AppUtils.installApp(UpgradeActivity.this, filePath);
								upgradeFinishUpdateUI(mPVersionCheck);
								break;

							case 5: // 下载失败
								isDownloadCancel = true;
								showUpgradeToast(R.string.upgrade_result_down_failure);
								break;

							default:
								break;
							}
						}
					});

				}
			});
		}
	}

	public void cancelUpgrade()
	{
		if (appDownloader != null)
		{
			// The flag is set before cancelling, so progress events already posted are ignored
			// before the buttons are restored.
			isDownloadCancel = true;
			appDownloader.cancelDownLoad();
			upgradeFinishUpdateUI(mPVersionCheck);			
		}
	}

}
