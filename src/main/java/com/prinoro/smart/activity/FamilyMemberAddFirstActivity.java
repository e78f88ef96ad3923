/*
 * Adds a family member in two steps on one screen, using the relationship index received in the
 * "memberRealtionShip" extra. The send button asks UserManager to send a verification code to the
 * entered phone and starts a countdown on that button, breaking it again if the send fails. The
 * submit button sends phone, code and relationship index; on result code 1000 the returned
 * PValidAddMember is kept and llAddSuccess is shown. Its edit button forwards the same intent, now
 * carrying that object, to FamilyAddMemberEditActivity. Separately, a touch that lands outside the
 * focused EditText hides the soft keyboard.
 */
package com.prinoro.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.timecount.TimeCountTask;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PValidAddMember;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

/**
 * 添加家庭成员-2
 */
public class FamilyMemberAddFirstActivity extends BaseActivity implements View.OnClickListener {

    EditText etMemberPhone;
    TextView tvRelationShip;

    EditText etValidCode;
    TextView tvValidCodeTip;
    Button btSendValid;

    CustomTitlebar mTitlebar;

    Button btEnsure;

    int relationShipIndex;
    PValidAddMember mValidAddMember;

    //提交完成后的布局
    TextView tvRelationShipSuccess;
    LinearLayout llAddSuccess;
    Button btEditUserInf;

    //计时
    private TimeCountTask timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_add_first);
        initView();
        initData();
    }

    private void initView() {
        tvRelationShip = ((TextView) findViewById(R.id.tvRelationShip));
        tvRelationShipSuccess = ((TextView) findViewById(R.id.tvRelationShipSuccess));
        etMemberPhone = ((EditText) findViewById(R.id.etMemberPhone));

        etValidCode = ((EditText) findViewById(R.id.etValid));
        tvValidCodeTip = ((TextView) findViewById(R.id.tvValidCodeTip));
        btEnsure = (Button) findViewById(R.id.btEnsure);
        btEnsure.setOnClickListener(this);

        btSendValid = ((Button) findViewById(R.id.btSendValid));
        btSendValid.setOnClickListener(this);

        llAddSuccess = (LinearLayout) findViewById(R.id.llAddSuccess);
        btEditUserInf = (Button) findViewById(R.id.btEditUserInf);
        btEditUserInf.setOnClickListener(this);

        initTitlebar();
    }

    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctFamilyJoin);
        mTitlebar.initCustom("", 0, getResources().getString(R.string.family_join_title), "", -1);
        mTitlebar.setButtonOnClickCallback((BtnType, view) -> {
            switch (BtnType) {
                case LeftimgBtn:// left
                    finish();break;
                default:break;
            }
        });
    }

    private void initData() {
        // When the extra is absent the index is 99; it is passed unchanged to getRelationShip and
        // later sent with the submission.
        relationShipIndex = getIntent().getIntExtra("memberRealtionShip", 99);
        String relationShip = FamilyManage.getInstance().getRelationShip(relationShipIndex);
        relationShip(relationShip);
    }


    /**
     * 开启倒计时
     */
    private void showCountTime() {
        // A new task is created on every send and replaces the field, so stopCountTime can only
        // break the most recent countdown.
        timeCount = new TimeCountTask(this, btSendValid, 80);
        timeCount.execute("");
    }

    /**
     * 停止倒计时
     */
    private void stopCountTime() {
        // Guards against breaking a countdown that was never started.
        if(timeCount != null) {
            timeCount.breakTask();
        }
    }

    /**
     * 关系
     * @param relationShip
     */
    private void relationShip(String relationShip) {
        // Both views get the same text so that the success layout repeats the relationship shown
        // on the form.
        tvRelationShip.setText(relationShip);
        tvRelationShipSuccess.setText(relationShip);
    }

    private void validcodeTip() {
        tvValidCodeTip.setVisibility(View.VISIBLE);
    }

    private void updateAddMemberSuccess() {
        llAddSuccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btEnsure://提交
                doAddMemberFirst(); break;
            case R.id.btSendValid://发送验证码
                sendMemberValidCode(); break;
            case R.id.btEditUserInf://信息编辑
                goMemberEdit(mValidAddMember); break;
            default:break;
        }
    }

    /**
     * 添加家庭成员第一步
     */
    private void doAddMemberFirst() {
        // Both inputs are trimmed, so input made only of spaces is rejected as empty by the checks
        // below.
        String phoneNumber = etMemberPhone.getText().toString().trim();
        String validCode = etValidCode.getText().toString().trim();

        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(this, "手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(validCode)) {
            ToastUtils.showShortToast(this, "验证码不能为空");
            return;
        }

        // The index is sent as a decimal string, for example 3 becomes "3".
        UserManager.getInstance().validOnAddMember(phoneNumber, validCode, relationShipIndex + "", new OnCallback<PValidAddMember>() {
            @Override
            public void onCallback(int resCode, String msg, PValidAddMember validAddMember) {
                // Only 1000 counts as success. mValidAddMember is set only here, and the edit
                // button shows (in llAddSuccess) only after that, so memberValid is never null.
                if(resCode == 1000) {
                    ToastUtils.showShortToast(FamilyMemberAddFirstActivity.this, "家人成功加入家庭");
                    mValidAddMember = validAddMember;
                    updateAddMemberSuccess();
                }else {
                    // On any code other than 1000 the message returned with the result is shown
                    // and the form stays as it is.
                    ToastUtils.showShortToast(FamilyMemberAddFirstActivity.this, msg);
                }
            }
        });
    }

    /**
     * 发送家庭成员验证码
     */
    private void sendMemberValidCode() {
        String phoneNumber = etMemberPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(this, "手机号不能为空");
            return;
        }
        // The countdown starts before the request returns; the failure branch breaks it so it does
        // not keep running after a failed send.
        showCountTime();
        UserManager.getInstance().sendValidOnAddMember(phoneNumber, new OnCallback<String>() {
            @Override
            public void onCallback(int resCode, String msg, String s1) {
                // Only code 1000 reveals the tip below the code field.
                if(resCode == 1000) {
                    validcodeTip();
                    ToastUtils.showShortToast(FamilyMemberAddFirstActivity.this, "已向你的家人发送验证码，你可以向他取得验证码后填写");
                }else {
                    stopCountTime();
                    ToastUtils.showShortToast(FamilyMemberAddFirstActivity.this, msg);
                }
            }
        });
    }

    /**
     * 跳转到家庭成员编辑页
     */
    private void goMemberEdit (PValidAddMember validAddMember) {
        // Reusing the incoming intent keeps every extra this screen received, including
        // memberRealtionShip, and adds memberValid; finish removes this screen so back does not
        // return to it.
        Intent intent = getIntent();
        intent.setClass(this, FamilyAddMemberEditActivity.class);
        intent.putExtra("memberValid", validAddMember);
        startActivity(intent);
        finish();
    }

    /**
     * 返回
     */
    private void goBack(String msg) {
        // Hands the received intent back with RESULT_CANCELED and closes the screen.
        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; if the keyboard was really hidden the touch is consumed, so
        // the tap that closes the keyboard does not also reach the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                boolean res = hideKeyboard(v.getWindowToken());
                if(res) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Bounds come from getLocationInWindow and are compared with the event's coordinates.
        // Example: a field at left 40, top 200, 300 wide and 50 high keeps the keyboard only for
        // 40 < x < 340 and 200 < y < 250; because the tests are strict, a touch exactly on an edge
        // counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 隐藏输入法
     */
    private boolean hideKeyboard(IBinder token) {
        // A null token returns false, so dispatchTouchEvent falls through to normal dispatch.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

}
