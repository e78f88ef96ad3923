/*
 * Base screen that ties each activity into MainActivityManager, styles the status bar, fades every
 * activity start and drives the app upgrade prompt. onCreate registers the activity, onResume and
 * onPause set and clear it as the manager's top activity, and onDestroy unregisters it. The
 * upgrade flow runs through the static alertUpgrade flag shared by all instances. A version check
 * sets it, whichever BaseActivity resumes next shows the dialog, and the dialog's dismiss listener
 * clears it unless a forced update is pending.
 */
package com.prinoro.smart.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.dialog.CustomDialog;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.NetworkUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.StatusBarUtil;
import com.prinoro.core.net.beans.PVersionCheck;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.appupgrade.UpdateAgent;
import com.prinoro.smart.bussiness.appupgrade.UpgradeActivity;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppUpdate;

/**
 * 含有状态栏 
 */
public class BaseActivity extends Activity  {
    private static final String TAG = "BaseActivity";
	private CustomDialog mCustomizeDialogs;
	/**
	 * Set just before dismissUpgradeDialog closes a forced-update dialog, so the dismiss listener
	 * skips clearing alertUpgrade once and then resets this field.
	 */
	private boolean mKeepAlertOnDismiss = false;
	/**
	 * Static, so every activity shares it: one check can make the next resumed screen show the
	 * prompt.
	 */
	private static boolean alertUpgrade = false;
	private int colorTint= R.color.common_blue_main;
	/**
	 * Once false, setTint returns at its first line; this only stops later tinting and does not
	 * undo flags already applied.
	 */
	boolean isTintByBase = true;
	
	public void setCustomTintColor(int colorRes) {
		colorTint = colorRes;
		setTint();
	}
	public void disableBaseTint(){
		isTintByBase = false;
		setTint();
	}
	private void setTint(){
		if(!isTintByBase)
			return;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// On SDK 21 and up the layout extends under the status bar, which is painted with
		// colorTint; on 19 and 20 only the translucent status flag applies, and it was already
		// added above.
		if (Build.VERSION.SDK_INT >= 21) {
			// 当version_sdk>=21时
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(getResources().getColor(colorTint));
		} else if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
	}
	private void setTintWithCompact(){
		 StatusBarUtil.setActivityTranslcent(this) ;

	}
	public static void setStatusBar(Activity act){
		if(Build.VERSION.SDK_INT  >=21){
			act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			act.getWindow().setStatusBarColor(act.getResources().getColor(R.color.transparent));
		}else if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams attr = act.getWindow().getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	public void disableTranslucent(){
		if(Build.VERSION.SDK_INT  >=19){
			setTranslucentStatus( false);
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    tintManager.setStatusBarTintEnabled( false);
		    // 设置一个颜色给系统栏
		    tintManager.setStatusBarTintResource(R.color.transparent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The compact path is used on creation; setTint runs only through setCustomTintColor or
		// disableBaseTint.
		setTintWithCompact();
		// Registered before the isNormal check so that finishAllActivity below also finishes this
		// activity.
		MainActivityManager.getInstance().addActivity(this);
		if(!AppContext.getInstance().isNormal){
			MainActivityManager.getInstance().finishAllActivity();
			System.exit(2366);
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fires the manager's foreground notification only if no activity was held as top.
		MainActivityManager.getInstance().setTopActivity(this);
		if (alertUpgrade) {
			LogUtils.d(TAG, "showAppUpgradeDialog:" + this.getClass().getSimpleName());
			showAppUpgradeDialog();
		}
	}

	@Override
	protected void onPause() {
		// Dismissing also runs the dialog's dismiss listener, which clears alertUpgrade unless the
		// update is forced. A non-forced prompt closed by pausing is not shown again on the next resume.
		dismissUpgradeDialog();
		// Clearing the top here means a switch between two activities yields a background
		// notification, followed by a foreground one when the next activity resumes.
		MainActivityManager.getInstance().unsetTopActivity(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the stack entry; if it was the last one, the manager reports the app inactive.
		MainActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MainActivityManager.getInstance().finishActivity(this);
	}

	/**
	 * Overrides the public start methods, so every start through this class, including goUpgrade,
	 * uses the fade transition.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}
	public void startActivityWithUpDownAnimation(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_push_down_in, 0);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	/**
	 * Created on first use by either showProgressDialog or showToast and reused afterwards;
	 * cancelProgressDialog does nothing before that.
	 */
	private ProgressUtil mProgressUtil = null;
	public void showProgressDialog(String msg) {
		if (mProgressUtil == null) {
			mProgressUtil = new ProgressUtil(this);
		}
		mProgressUtil.showProgressDialog(msg, false);
	}
	public void showToast(String msg) {
		if (mProgressUtil == null) {
			mProgressUtil = new ProgressUtil(this);
		}
		mProgressUtil.showToast(msg);
	}

	public void cancelProgressDialog() {
		if (null != mProgressUtil) {
			mProgressUtil.cancelProgressDialog();
		}
	}

	/**
	 * 切换屏幕方向
	 * 
	 * @return boolean true表示横屏 false 表示竖屏
	 */

	public boolean changeOrientation() {
		// Decides from the current configuration, not from the last request. In portrait it
		// requests landscape with fullscreen and returns true; in landscape it requests portrait,
		// drops fullscreen and the no-limits flag, and returns false.
		boolean isLand = false;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏,切换为竖屏显示
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {// 切换为横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isLand = true;
		}
		return isLand;

	}
	
	public void showPermissionDeniedHint(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public static boolean shouldAlertUpgrade() {
		return alertUpgrade;
	}

	public static void updateAlertUpgrade(boolean update) {
		alertUpgrade = update;
	}

	/**
	 * 清除更新提示标记
	 */
	public void checkAppUpgrade() {
			// Only clears the shared prompt flag; no network check happens here.
			updateAlertUpgrade(false);
	}

	public void checkAndShowAppUpgrade(Context context) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		// The context must be an Activity. Its name is captured so that the callback shows the
		// dialog only if that same activity is still on top; otherwise the flag it sets lets the
		// next resumed BaseActivity show the prompt.
		final String localName = ((Activity) context).getLocalClassName();
		UpdateAgent.getInstance().getAppUpdate().requstCheckUpdate(new IAppUpdate.OnCheckVersionListener() {
			@Override
			public void onEvent(int checkType, PVersionCheck versionInfo) {
				switch (checkType) {
				case 1:
					// Set before the top check so the prompt is not lost when the user has moved
					// to another screen.
					updateAlertUpgrade(true);
					if (MainActivityManager.getInstance().isCurrentActivity(localName)) {
						showAppUpgradeDialog();
					}
					break;
				case 2:
				case 3:
					LogUtils.i(TAG, "check error !");
					break;
				default:
					break;
				}
			}
		});
	}

	public void checkAndGoAppUpgrade(Context context) {
		// Skips the check unless isLongInterCheck returns true and the network is available.
		if (!UpdateAgent.getInstance().isLongInterCheck(context) || !NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		((Activity) context).getLocalClassName();
		UpdateAgent.getInstance().getAppUpdate().requstCheckUpdate(new IAppUpdate.OnCheckVersionListener() {
			@Override
			public void onEvent(int checkType, PVersionCheck versionInfo) {
				switch (checkType) {
				case 1:
					// Type 1 here opens UpgradeActivity directly, without the dialog and without
					// touching the shared flag.
					goUpgrade();
					break;
				case 2:
				case 3:
					LogUtils.i(TAG, "check error !");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 显示更新
	 */
	
	public void showAppUpgradeDialog(){
		if (mCustomizeDialogs != null && mCustomizeDialogs.isShowing()) {
			return;
		}
		final PVersionCheck versionInfo;
		versionInfo = UpdateAgent.getInstance().getAppUpdate().getNewVersion();
		if (versionInfo != null) {
			// Built once per activity. The dismiss listener and the outside-touch setting are
			// applied only at creation, while the button callback below is replaced on each call
			// so that it captures the current versionInfo.
			if (null == mCustomizeDialogs) {

				mCustomizeDialogs = new CustomDialog(this);
				mCustomizeDialogs.setButtonText(R.string.upgrade_cancel, R.string.upgrade_ver_text);
				mCustomizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						LogUtils.d(TAG, "showAppUpgradeDialog.onDismiss");
						if (mKeepAlertOnDismiss) {
							mKeepAlertOnDismiss = false;
							return;
						}
						alertUpgrade = false;
					}
				});

				mCustomizeDialogs.setCanceledOnTouchOutside(false);
			}

			mCustomizeDialogs.setButtonProperty(new CustomDialog.IDialogsCallBack() {

				public void DialogsCallBack(CustomDialog.ButtonType btnCind, CustomDialog dia) {
					switch (btnCind) {
					case leftButton:
						// For condition "2" the left button does nothing, so the dialog can only
						// be left through the upgrade button.
						if (versionInfo.condition.equals("2")) {
							return;
						}
						dia.dismiss();
						break;
					case rightButton:
						dia.dismiss();
						goUpgrade();
						break;
					default:
						break;
					}
				}
			});
			if (versionInfo.condition.equals("2")) {
				mCustomizeDialogs.setCancelable(false);
				mCustomizeDialogs.enableSingleBtnMode();
			}

			// 强制更新 与 非强制弹框
			if (versionInfo.condition.equals("2")) {
				mCustomizeDialogs.setMessage(R.string.update_force_msg);
			} else {
				mCustomizeDialogs.setMessage(R.string.update_unforce_msg);
			}
			LogUtils.d(TAG, "showAppUpgradeDialog, curAct: " + getLocalClassName() + "   topAct: " + MainActivityManager.getInstance().getTopActivity().getLocalClassName());
			mCustomizeDialogs.show();

		} else {
			// With no pending version, the stored upgrade marker is set to false and no dialog is
			// shown.
			SharePreferenceManager.getInstance().setAppIsUpgrade(this, false);
		}
	}
	
	private void goUpgrade(){
		PVersionCheck versionInfo = UpdateAgent.getInstance().getAppUpdate().getNewVersion();
		Intent intent = new Intent(this, UpgradeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("appVersion", versionInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		SharePreferenceManager.getInstance().setNewIsLooked(this, true);
	}
	
	private void dismissUpgradeDialog(){
		LogUtils.d(TAG, "dismissUpgradeDialog" + this.getLocalClassName());
		if (mCustomizeDialogs != null && mCustomizeDialogs.isShowing()) {
			PVersionCheck versionInfo = UpdateAgent.getInstance().getAppUpdate().getNewVersion();
			// Must be set before dismiss(), because dismissing runs the listener that reads and
			// resets this field. Example: a forced version ("2") sets it true, so alertUpgrade
			// stays true and the next onResume shows the prompt again.
			mKeepAlertOnDismiss = versionInfo != null && "2".equals(versionInfo.condition);
			mCustomizeDialogs.dismiss();
		}
	}
}
