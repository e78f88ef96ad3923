/*
 * Collects a user name, phone, password and SMS verification code, then requests a code and
 * submits a registration through UserManager. Requesting a code starts a TimeCountTask on the code
 * button before the network call. That countdown is broken if the request fails or the activity is
 * destroyed. Registration checks each field in turn and stops at the first failure with a toast.
 * It then sends an RRegist carrying the app channel id, and on success shows a toast and closes
 * the screen. A touch outside the focused edit text hides the soft keyboard.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.timecount.TimeCountTask;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.RRegist;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.AppChannel;
import com.prinoro.smart.main.BaseActivity;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

   
    /**
     * 组件
     */
    EditText etUserName, etPhone, etPassword, etValidate;
    ImageView ivDelUserName, ivDelPhone, ivDelPW;
    Button btValidate, btRegist;
    TextView tvReadProtocol;

    /**
     * 计时器
     */
    TimeCountTask timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        SoftHideKeyBoardUtil.assistActivity(this);
        initView();
    }

    /**
     * 初始化ui
     */
    private void initView() {
        etUserName = (EditText) findViewById(R.id.etUsername);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etValidate = (EditText) findViewById(R.id.etVerifyCode);

        // The delete icons are wired only as click targets by id; onClick clears the matching
        // field.
        findViewById(R.id.ivDelUserName).setOnClickListener(this);
        findViewById(R.id.ivDelPhone).setOnClickListener(this);
        findViewById(R.id.ivDelPW).setOnClickListener(this);

        btValidate = (Button) findViewById(R.id.btGetVerfy);
        btRegist = (Button) findViewById(R.id.btRegist);
        btValidate.setOnClickListener(this);
        btRegist.setOnClickListener(this);

        initTitlebar();
    }

    /**
     * 初始化titlebar
     */
    private void initTitlebar() {
        CustomTitlebar cTitlebar = (CustomTitlebar) findViewById(R.id.tbRegist);
        // The left button is labelled as back; the callback finishes the screen on LeftimgBtn and
        // ignores every other button type.
        cTitlebar.initCustom("返回", 0, "注册", null, -1);
        cTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {

                switch (btnType) {
                case LeftimgBtn:
                    finish();
                    break;
                default:
                    break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivDelUserName:
            etUserName.setText("");
            break;
        case R.id.ivDelPhone:
            etPhone.setText("");
            break;
        case R.id.ivDelPW:
            etPassword.setText("");
            break;
        case R.id.btGetVerfy:
            doValidate();
            break;
        case R.id.btRegist:
            doRegist();
            break;
        default:
            break;
        }
    }

    /**
     * 获取验证码
     */
    private void doValidate() {
        // Only emptiness is checked; the phone format is left to the server.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.user_login_toast_empty_mobilephone_num,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The countdown starts before the request is sent. It is broken only on a failure reply,
        // and on success it runs to its end.
        showCountTime();
        UserManager.getInstance().requestRegistVerfiCode(phone,
                new OnCallback<String>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            String patientBean) {
                        // Code 1000 shows the received-message toast and keeps the countdown;
                        // -1101 and any other code show the server message and break it.
                        if (errCode == 1000) {
                            ToastUtils.showShortToast(RegistActivity.this,
                                    R.string.user_login_toast_receive_short_message);
                        } else if (errCode == -1101) {
                            ToastUtils.showShortToast(RegistActivity.this,
                                    errStrRes);
                            stopCountTime();
                        } else {
                            ToastUtils.showShortToast(RegistActivity.this,
                                    errStrRes);
                            stopCountTime();
                        }
                    }
                });
    }

    /**
     * 注册方法
     */
    private void doRegist() {
        // Checks run in this order: user name, phone, password emptiness, password length,
        // verification code. The first failure shows its toast and returns without a request.
        final String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.user_login_toast_empty_username,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.user_login_toast_empty_mobilephone_num,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The emptiness check uses the raw text, but the length check and the value sent use the
        // trimmed text.
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(this, R.string.user_login_toast_confirm_password_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final String password = etPassword.getText().toString().trim();

        // Example: "  abc  " passes the emptiness check, trims to "abc" of length 3 and is
        // rejected; "abcdef " trims to six characters and is sent as "abcdef".
        if (password.length() < 6) {
            Toast.makeText(this, R.string.user_login_toast_confirm_password_length_err,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final String validate = etValidate.getText().toString();
        if (TextUtils.isEmpty(validate)) {
            Toast.makeText(this, R.string.user_regist_toast_empty_validate,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        RRegist rRegist = new RRegist();
        rRegist.username = userName;
        rRegist.password = password;
        rRegist.phone = phone;
        rRegist.verification_code = validate;
        // agent_code carries the channel id from AppChannel, so each registration is tagged with
        // the app's channel.
        rRegist.agent_code = AppChannel.getInstance().getChannelId();

        UserManager.getInstance().regist(rRegist,
                new OnCallback<String>() {
                        @Override
                        public void onCallback(int errCode, String errStrRes,
                                String uid) {
                            // On 1000 the callback delivers the uid; any other code shows the
                            // server message, or the fallback string resource when that message is
                            // empty.
                            if (errCode == 1000) {
                                doAfterRegistSuccess(userName, password, uid);
                            } else {
                                String message = TextUtils.isEmpty(errStrRes) ? getString(
                                        R.string.user_regist_toast_login_failure)
                                        : errStrRes;
                                Toast.makeText(RegistActivity.this, message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                });
    }

    /**
     * 注册成功后的操作
     * @param userName
     * @param password
     * @param uid
     */
    private void doAfterRegistSuccess(String userName, String password, String uid) {
        // Only a success toast and finish happen here; no login or saving takes place, and the
        // user returns to the previous screen.
        ToastUtils.showShortToast(RegistActivity.this,R.string.user_regist_toast_success_return);
        finish();
    }

    /**
     * 开始计时
     */
    private void showCountTime() {
        // Each call creates a new TimeCountTask bound to the code button with 80 as its count
        // argument; the field keeps only the latest task, so stopCountTime breaks that one.
        timeCount = new TimeCountTask(this, btValidate, 80);
        timeCount.execute("");
    }

    /**
     * 停止计时
     */
    private void stopCountTime() {
        // timeCount is null until a code is first requested, for example when the screen is closed
        // before any tap.
        if (timeCount != null) {
            timeCount.breakTask();
        }
    }

    @Override
    protected void onDestroy() {
        // Any running countdown is broken as the screen is destroyed, before the superclass
        // teardown.
        stopCountTime();
        super.onDestroy();
    }

    /**
     *
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Returning true when the keyboard was actually hidden
        // consumes the event, so that first tap does not reach the view beneath; otherwise normal
        // dispatch goes on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                boolean hide = hideKeyboard(v.getWindowToken());
                if (hide) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies only when the focused view is an EditText, and returns true for a touch outside its
     * rectangle in window coordinates. Example: a field at (40, 200) sized 300×50 spans x 40–340
     * and y 200–250; a touch at (100, 400) lies below it, so the keyboard is hidden, while (100,
     * 220) keeps it. Points on the edges count as outside because the comparisons are strict.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private boolean hideKeyboard(IBinder token) {
        // A null token hides nothing and returns false, so dispatchTouchEvent passes the touch on
        // as normal; otherwise the result is whatever the input method manager reports.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
