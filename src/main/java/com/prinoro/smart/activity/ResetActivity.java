/*
 * Resets a password by SMS code. The first field, held in etUserName, takes the phone number,
 * which is used both to request a code and as the phone in an RModifyPassword sent through
 * UserManager. Requesting a code runs the same countdown handling as registration, breaking it on
 * failed replies and in onDestroy. Submission checks phone, password and code for emptiness in
 * that order. It reports the result with a toast and leaves the screen open either way. A touch
 * outside the focused edit text hides the soft keyboard.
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
import android.widget.Toast;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.timecount.TimeCountTask;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.RModifyPassword;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

/**
 * 忘记密码界面
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 表单
     */
    EditText etUserName, etPassword, etValidate;

    /**
     * 按钮
     */
    Button btValidate, btReset;

    /**
     * 计时器
     */
    TimeCountTask timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        SoftHideKeyBoardUtil.assistActivity(this);
        initView();
    }

    /**
     * 初始化ui
     */
    private void initView() {
        etUserName = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etValidate = (EditText) findViewById(R.id.etVerifyCode);
        // Only two delete icons are wired; ivDelPhone clears etUserName, which holds the phone
        // number.
        findViewById(R.id.ivDelPhone).setOnClickListener(this);
        findViewById(R.id.ivDelPW).setOnClickListener(this);

        btValidate = (Button) findViewById(R.id.btGetVerfy);
        btReset = (Button) findViewById(R.id.btResetPassword);

        btValidate.setOnClickListener(this);
        btReset.setOnClickListener(this);
        initTitlebar();
    }

    /**
     * 初始化titlebar
     */
    private void initTitlebar() {
        CustomTitlebar cTitlebar = (CustomTitlebar) findViewById(R.id.ctReset);
        // Back on the left finishes the screen; the other title buttons are ignored.
        cTitlebar.initCustom("返回", 0, "重设密码", null, -1);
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
        case R.id.ivDelPhone:
            etUserName.setText("");
            break;
        case R.id.ivDelPW:
            etPassword.setText("");
            break;
        case R.id.btGetVerfy:
            doValidate();
            break;
        case R.id.btResetPassword:
            doReset();
            break;
        default:
            break;
        }
    }

    /**
     * 开始计时
     */
    private void showCountTime() {
        // A new countdown bound to the code button with 80 as its count argument; each request
        // replaces the stored task.
        timeCount = new TimeCountTask(this, btValidate, 80);
        timeCount.execute("");
    }

    /**
     * 停止计时
     */
    private void stopCountTime() {
        // timeCount is null until the first code request.
        if (timeCount != null) {
            timeCount.breakTask();
        }
    }

    @Override
    protected void onDestroy() {
        stopCountTime();
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void doValidate() {
        // The field named for a user name is read as the phone number; only emptiness is checked
        // before the countdown starts.
        String phone = etUserName.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "用户名不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        showCountTime();
        UserManager.getInstance().requestModifyPasswordVerfiCode(phone,
                new OnCallback<String>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            String patientBean) {
                        // Code 1000 keeps the countdown running; -1101 and any other code show the
                        // server message after a fixed prefix and break the countdown.
                        if (errCode == 1000) {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "获取验证码成功，请查阅短信");
                        } else if (errCode == -1101) {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "获取验证码失败" + errStrRes);
                            stopCountTime();
                        } else {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "获取验证码失败" + errStrRes);
                            stopCountTime();
                        }
                    }
                });
    }

    /**
     * 提交修改密码
     */
    private void doReset() {
        // Checks run in order phone, password, code and stop at the first empty one; unlike
        // registration there is no trim or minimum length, so "123" is sent as the new password.
        String phone = etUserName.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String validate = etValidate.getText().toString();
        if (TextUtils.isEmpty(validate)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        RModifyPassword rModifyPassword = new RModifyPassword();
        rModifyPassword.phone = phone;
        rModifyPassword.password = password;
        rModifyPassword.verification_code = validate;

        // The result is only reported by toast; on 1000 the screen stays open and the user leaves
        // it with back.
        UserManager.getInstance().modifyPassword(rModifyPassword,
                new OnCallback<String>() {
                    @Override
                    public void onCallback(int errCode, String errStrRes,
                            String patientBean) {
                        if (errCode == 1000) {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "密码修改成功");
                        } else if (errCode == -1101) {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "密码修改失败，" + errStrRes);
                        } else {
                            ToastUtils.showShortToast(ResetActivity.this,
                                    "密码修改失败，" + errStrRes);
                        }
                    }
                });

    }

    /**
     *
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same keyboard handling as registration: only ACTION_DOWN is checked, and the event is
        // consumed when hiding succeeds.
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
     * Example: a focused field at (0, 300) sized 720×100 covers y 300–400, so a touch at y 500 is
     * outside and returns true.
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
        // Without a window token nothing is hidden, and false lets the touch dispatch as normal.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
