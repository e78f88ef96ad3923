/*
 * Shows the login layout set up for re-authentication: the forget-password link is hidden, the
 * relogin tip is shown and a title is set. On creation it reads stored credentials from
 * SharePreferenceManager. When a user name is stored, it fills the fields and logs in
 * automatically through doLoginMethod, which on success records the user, saves the credentials
 * and closes the screen. The login button instead runs doReLoginMethod, which fills application
 * and FamilyManage state and registers push alias and tags. It then chains doQueryUserData, which
 * stores the latest measurement, starts message and family queries and opens MainActivity in a
 * fresh task. In each chain a result code other than 1000 shows the server message in a toast.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.beans.UserBean;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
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

/**
 * 重新登录界面Activity
 */
public class ReLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used for the login result dumps in both login callbacks.
     */
    protected static final String TAG = "user";

    /**
     * 用户名和密码输入框
     */
    EditText etUserName, etPassword;

    /**
     * 登录、注册、忘记密码控件
     */
    Button btLogin;
    TextView tvRegist, tvForget;

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initData, because initData may write into the edit texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("activity", "LoginAct onStart");
    }

    /**
     * 初始化ui
     */
    private void initView() {

        etUserName = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btLogin = (Button) findViewById(R.id.btLogin);
        tvForget = (TextView) findViewById(R.id.tvForgetPassword);
        // Hiding the forget-password link and showing the relogin tip is what sets this screen
        // apart from the shared login layout; a GONE view takes no clicks, so the goForget branch
        // in onClick is not reached while the link stays hidden.
        tvForget.setVisibility(View.GONE);
        findViewById(R.id.tvReloginTip).setVisibility(View.VISIBLE);

        btLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);

        initTitlebar();
    }

    private void initTitlebar() {
        CustomTitlebar cTitlebar = (CustomTitlebar) findViewById(R.id.ctLogin);
        // The title bar shows only a centre title, and the callback below does nothing for any
        // button type.
        cTitlebar.initCustom("", 0, "重新登录", "", -1);
        cTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType,
                    View v) {
                switch (btnType) {
                case RighttvBtn:
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        UserBean userBean = SharePreferenceManager.getInstance().getUserInf(
                this);
        // Auto-login runs only when a non-empty user name was saved; with none stored the form
        // stays empty and waits for the button. userBean must be non-null here because its field
        // is read directly, and the stored password is used as it is.
        if (!TextUtils.isEmpty(userBean.userName)) {
            updateEdit(userBean);
            doAutoLogin(userBean);
        }
    }

    /**
     * 更新数据
     * @param userBean
     */
    private void updateEdit(UserBean userBean) {
        // Pre-fills both fields so that, if auto-login fails, the user can retry with the login
        // button without retyping.
        etUserName.setText(userBean.userName);
        etPassword.setText(userBean.passWord);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the login button and the forget-password link are registered
        // in initView.
        switch (v.getId()) {
        case R.id.tvForgetPassword:
            goForget();
            break;
        case R.id.btLogin:
            doLogin();
            break;
        default:
            break;
        }
    }

    /**
     * 自动登录
     * @param userBean
     */
    private void doAutoLogin(UserBean userBean) {
        // Auto-login goes through doLoginMethod, not doReLoginMethod, so it skips the family, push
        // and measurement steps and finishes back to the previous screen instead of opening
        // MainActivity.
        doLoginMethod(userBean.userName, userBean.passWord);
    }

    /**
     * 登录
     */
    private void doLogin() {
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();

        // Both fields are required, and one toast covers either being empty; no trimming is done,
        // so a password of spaces passes this check.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.user_login_toast_empty_username,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        doReLoginMethod(userName, password);

    }

    /**
     * 登录方法
     * @param userName
     * @param password
     */
    private void doLoginMethod(final String userName, final String password) {

        // Result codes: 1000 takes the success path, while -1101 and any other code both just show
        // the server message and leave the screen open.
        UserManager.getInstance().login(userName, password,
                new OnCallback<PLogin>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            PLogin patientBean) {
                        if (errCode == 1000) {
                            Log.d(TAG,
                                    "LoginActivity doLoginMethod "
                                            + "patientBean:\n"
                                            + patientBean.toString());
                            try {
                                // On success the global user name is the one typed and the global
                                // id is the server uid; the credentials are saved so the next
                                // start can auto-login again.
                                OcuHealthApplication.getInstance().userName = userName;
                                OcuHealthApplication.getInstance().id = patientBean.uid;
                                saveUser(userName, password,
                                        patientBean.uid);
                                SharePreferenceManager
                                        .getInstance()
                                        .saveRegistDay(
                                                ReLoginActivity.this,
                                                patientBean.register_time);
                                // finish returns to the screen beneath. An exception in these
                                // steps is only printed, which leaves the screen open with any
                                // fields already set.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (errCode == -1101) {
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        } else {
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        }
                    }
                });
    }

    /**
     * 重新登录方法
     * @param userName
     * @param password
     */
    private void doReLoginMethod(final String userName, final String password) {
        // Progress is shown before the network call, and each exit of the chain calls
        // cancelProgress: the error branches here, the catch block, or doQueryUserData's callback
        // on the success path.
        showProgress("登录中......");
        UserManager.getInstance().login(userName, password,
                new OnCallback<PLogin>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            PLogin patientBean) {
                        if (errCode == 1000) {
                            Log.d(TAG,
                                    "LoginActivity doLoginMethod "
                                            + "patientBean:\n"
                                            + patientBean.toString());
                            try {
                                // Unlike doLoginMethod, the global user name comes from the server
                                // response rather than the typed text, and the whole login bean is
                                // kept.
                                OcuHealthApplication.getInstance().loginInf = patientBean;
                                OcuHealthApplication.getInstance().userName = patientBean.username;
                                OcuHealthApplication.getInstance().id = patientBean.uid;

                                // FamilyManage gets the family id here because queryFamilyDetail
                                // later reads it back to decide whether to request family details.
                                FamilyManage.getInstance().setFamilyId(
                                        patientBean.familyId);
                                FamilyManage.getInstance().setUid(
                                        patientBean.uid);
                                FamilyManage.getInstance().setFamilyMemberList(
                                        patientBean.familyMemberList);
                                saveUser(userName, password,
                                        patientBean.uid);
                                SharePreferenceManager
                                        .getInstance()
                                        .saveRegistDay(
                                                ReLoginActivity.this,
                                                patientBean.register_time);
                                // Registers the push alias and a one-element tag set from the
                                // response; 100 and 200 are the sequence values passed to JPush so
                                // the alias and tag requests can be told apart in its results.
                                JPushInterface.setAlias(ReLoginActivity.this,
                                        100, patientBean.alias);
                                Set<String> tags = new HashSet<String>();
                                tags.add(patientBean.tag);
                                JPushInterface.setTags(ReLoginActivity.this,
                                        200, tags);

                                // Next step of the chain; this screen stays open until
                                // doQueryUserData succeeds.
                                doQueryUserData();
                            } catch (Exception e) {
                                cancelProgress();
                                ToastUtils.showShortToast(ReLoginActivity.this,
                                        "访问网络异常，请与客服联系");
                                e.printStackTrace();
                            }
                        } else if (errCode == -1101) {
                            cancelProgress();
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        } else {
                            cancelProgress();
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        }
                    }
                });

    }

    /**
     * 查询当前登录用户各项数据记录
     */
    private void doQueryUserData() {
        UserManager.getInstance().queryNewMeasure(
                new OnCallback<PNewMeasure>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            PNewMeasure patientBean) {
                        // Progress is cleared before the result is checked, so it ends on every
                        // outcome of this last request.
                        cancelProgress();
                        if (errCode == 1000) {
                            try {
                                OcuHealthApplication.getInstance().newMeasure = patientBean;
                                // The measurement is stored globally and handed to UserManager
                                // first. Then a message query with no callback and a family-detail
                                // query are started, and goHome runs without waiting for either.
                                UserManager.getInstance().updateHealthAfterLogin(
                                        ReLoginActivity.this, patientBean);
                                MessageCenter.getInstance()
                                        .doQueryMessage(null);
                                queryFamilyDetail();
                                // Example: 1000 from login and 1000 here lead to MainActivity;
                                // 1000 from login but -1101 here leaves the credentials saved yet
                                // the user still on this screen with a toast.
                                goHome();
                            } catch (Exception e) {
                                ToastUtils.showShortToast(ReLoginActivity.this,
                                        "访问网络异常，请与客服联系");
                                e.printStackTrace();
                            }
                        } else if (errCode == -1101) {
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        } else {
                            ToastUtils.showShortToast(ReLoginActivity.this,
                                    errStrRes);
                        }
                    }
                });
    }

    private void queryFamilyDetail() {
        // 查询家庭详情
        if (!TextUtils.isEmpty(FamilyManage.getInstance().getFamilyId())) {
            UserManager.getInstance().detailFamily(
                    FamilyManage.getInstance().getFamilyId(), null);
        }
    }

    /**
     * 跳转至注册界面
     */
    @SuppressWarnings("unused")
    private void goRegist() {
    	startActivity(new Intent(this, RegistActivity.class));
    }

    /**
     * 跳转至忘记密码页面
     */
    private void goForget() {
        // Opens ResetActivity on top of this screen, which stays in the back stack.
        startActivity(new Intent(this, ResetActivity.class));
    }

    /**
     * 跳转至主界面
     */
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task before MainActivity
        // starts, so back does not return to login; finish ends this instance explicitly as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 保存用户信息
     * @param userName
     * @param password
     * @param id
     */
    private void saveUser(String userName, String password, String id) {
        // Persists user name, password and uid through SharePreferenceManager; initData reads them
        // back on the next start to log in automatically.
        SharePreferenceManager.getInstance().saveUserInf(this, userName,
                password, id);
    }

    private void showProgress(String text) {
        
    }

    private void cancelProgress() {
        
    }

}
