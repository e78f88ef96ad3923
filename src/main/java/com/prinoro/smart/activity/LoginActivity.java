/*
 * Signs a user in, either automatically from credentials saved in shared preferences or from the
 * two input fields, and on success opens the main screen. Both paths meet in doLoginMethod, which
 * shows a loading overlay and calls UserManager.login. Its success callback stores the login
 * result in the application object and FamilyManage, saves the credentials and registration day,
 * and registers the push alias and tags. It then chains into doQueryUserData, which hides the
 * overlay, stores the latest measurement, starts the message and family lookups and only then
 * calls goHome. A press outside the focused text field dismisses the soft keyboard.
 */
package com.prinoro.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.beans.UserBean;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.beans.PNewMeasure;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "user";
	EditText etUserName;
	EditText etPassword;
	Button btLogin;
	TextView tvForget;
	TextView tvRegist;
	/**
	 * Loading overlay made visible by showProgress and hidden by cancelProgress; it is the
	 * progress indicator this screen toggles.
	 */
	RelativeLayout rlLooading;
	ProgressUtil mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		SoftHideKeyBoardUtil.assistActivity(this);

		// initView must run before initData, because initData may fill the text fields and start
		// auto-login, and both use views found in initView.
		initView();

		initData();

	}
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d("activity", "LoginAct onStart");
	}
	private void initView() {
		rlLooading = (RelativeLayout) findViewById(R.id.rlLooading);

		etUserName = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);

		findViewById(R.id.ivDelUserName).setOnClickListener(this);
		findViewById(R.id.ivDelPW).setOnClickListener(this);
		btLogin = (Button) findViewById(R.id.btLogin);
		tvForget = (TextView) findViewById(R.id.tvForgetPassword);

		btLogin.setOnClickListener(this);
		tvForget.setOnClickListener(this);

		initTitlebar();
	}

	private void initTitlebar() {
		CustomTitlebar ctLogin = (CustomTitlebar) findViewById(R.id.ctLogin);
		ctLogin.initCustom("", -1, "登录", "注册", -1);

		ctLogin.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
				// Only the right text button reacts; it opens registration.
				switch (btnType) {
				case RighttvBtn:
					goRegist();
					break;

				default:
					break;
				}

			}
		});
	}

	private void initData() {
		SharePreferenceManager spm = SharePreferenceManager.getInstance();
		UserBean userBean = spm.getUserInf(LoginActivity.this);
		// Auto-login runs only when a saved user name is non-empty. The saved password is sent as
		// stored, even if empty, because doAutoLogin skips the emptiness check that doLogin makes.
		if (!TextUtils.isEmpty(userBean.userName)) {
			updateEdit(userBean);
			doAutoLogin(userBean);
		}
	}

	private void updateEdit(UserBean userBean) {
		etUserName.setText(userBean.userName);
		etPassword.setText(userBean.passWord);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btLogin:
			doLogin();
			break;
		case R.id.ivDelUserName:
			etUserName.setText("");
			break;
		case R.id.ivDelPW:
			etPassword.setText("");
			break;
		case R.id.tvForgetPassword:
			goForget();
			break;

		}
	}

	private void doAutoLogin(UserBean userBean) {

		doLoginMethod(userBean.userName, userBean.passWord);
	}

	private void doLogin() {
		String userName = etUserName.getText().toString();
		String passWord = etPassword.getText().toString();

		// Either field being empty shows the same empty-username toast and sends no request.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
			Toast.makeText(this, R.string.user_login_toast_empty_username, Toast.LENGTH_SHORT).show();
		} else {
			doLoginMethod(userName, passWord);
		}
	}

	private void doLoginMethod(final String userName, final String passWord) {
		// The overlay stays visible across both requests: it is hidden here only on failure, and
		// otherwise in doQueryUserData's callback.
		showProgress("登录中......");

		UserManager.getInstance().login(userName, passWord, new OnCallback<PLogin>() {

			@Override
			public void onCallback(int state, String msg, PLogin loginInf) {
				// 1000 is the success state. The success path leaves the overlay up because
				// doQueryUserData hides it when the second request returns.
				if (state == 1000) {// 成功
					Log.d(TAG, "LoginActivity doLoginMethod patientBean:\n" + loginInf.toString());
					// Any exception while storing the result or registering push stops the chain
					// before doQueryUserData, hides the overlay and leaves the user on this
					// screen.
					try {
						OcuHealthApplication.getInstance().loginInf = loginInf;
						OcuHealthApplication.getInstance().userName = loginInf.username;
						OcuHealthApplication.getInstance().id = loginInf.uid;

						FamilyManage.getInstance().setFamilyId(loginInf.familyId);
						FamilyManage.getInstance().setUid(loginInf.uid);
						FamilyManage.getInstance().setFamilyMemberList(loginInf.familyMemberList);

						// Saves the credentials that were typed or auto-loaded, not values from
						// the response, so the next launch can auto-login with them.
						saveUser(userName, passWord, loginInf.uid);

						SharePreferenceManager.getInstance().saveRegistDay(LoginActivity.this, loginInf.register_time);

						// 推送
						JPushInterface.setAlias(LoginActivity.this, 100, loginInf.alias);
						// Push tags are sent as a one-element set built from the response's single
						// tag.
						Set<String> tags = new HashSet<String>();
						tags.add(loginInf.tag);
						JPushInterface.setTags(LoginActivity.this, 200, tags);

						doQueryUserData();

					} catch (Exception e) {
						cancelProgress();
						ToastUtils.showShortToast(LoginActivity.this, "访问网络异常，请与客服联系");
						e.printStackTrace();
					}
				} else if (state == -1101) {
					cancelProgress();
					ToastUtils.showShortToast(LoginActivity.this, msg);
				} else {// 失败
					cancelProgress();
					ToastUtils.showShortToast(LoginActivity.this, msg);
				}

			}

		});
	}

	private void doQueryUserData() {
		UserManager.getInstance().queryNewMeasure(new OnCallback<PNewMeasure>() {

			@Override
			public void onCallback(int state, String msg, PNewMeasure patientBaseBean) {
				// The overlay is hidden before the state is checked, so it disappears whatever the
				// outcome.
				cancelProgress();
				if (state == 1000) {// 成功
					try {
						OcuHealthApplication.getInstance().newMeasure = patientBaseBean;

						UserManager.getInstance().updateHealthAfterLogin(LoginActivity.this, patientBaseBean);

						// The message and family queries start with null callbacks and are not
						// awaited; goHome runs right after they are issued.
						MessageCenter.getInstance().doQueryMessage(null);

						queryFamilyDetail();

						// Reached only when the state is 1000 and nothing above throws; on any
						// failure the user stays here with a toast.
						goHome();
					} catch (Exception e) {
						ToastUtils.showShortToast(LoginActivity.this, "访问网络异常，请与客服联系");
						e.printStackTrace();
					}

				} else if (state == -1101) {
					ToastUtils.showShortToast(LoginActivity.this, msg);
				} else {// 失败
					ToastUtils.showShortToast(LoginActivity.this, msg);
				}

			}

		});
	}

	private void queryFamilyDetail() {

		// Skips the family detail request when the login response set no family id.
		if (!TextUtils.isEmpty(FamilyManage.getInstance().getFamilyId())) {
			UserManager.getInstance().detailFamily(FamilyManage.getInstance().getFamilyId(), null);
		}
	}

	private void goRegist() {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	private void goForget() {
		Intent intent = new Intent(this, ResetActivity.class);
		startActivity(intent);
	}

	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the task's back stack, so Back from the main
		// screen does not return to login; finish() also ends this activity explicitly.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void goTestTranslucent() {
		Intent intent = new Intent(this, TestTranslucentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void saveUser(String userName, String passWord, String uid) {
		SharePreferenceManager spm = SharePreferenceManager.getInstance();

		spm.saveUserInf(this, userName, passWord, uid);
	}

	private void showProgress(String text) {
		rlLooading.setVisibility(View.VISIBLE);
	}

	private void cancelProgress() {
		rlLooading.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked. If the keyboard was actually hidden, the event is
		// consumed, so that tap does not also reach the view under the finger.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				if (hideKeyboard(v.getWindowToken())) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds in the window. Example: a field at (40,200) sized 300x60 covers 40<x<340 and
	 * 200<y<260, so a press at (100,300) is outside and gives true. The comparisons are strict, so
	 * a press exactly on an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null token returns false, which lets dispatchTouchEvent pass the event on; otherwise
	 * returns whether the input method reports that the keyboard was hidden.
	 */
	private boolean hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}

}
