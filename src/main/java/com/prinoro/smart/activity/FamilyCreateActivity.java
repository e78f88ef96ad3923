/*
 * Form for creating a family from a name, an optional head image chosen with ImageSelector, and
 * the current user's name and phone, which are shown read-only and refreshed in onResume. The
 * right title button runs createFamily, which checks the name, shows a progress dialog and calls
 * UserManager.createFamily. On code 1000 the new family id goes into a fresh PLogin on the
 * application and into FamilyManage, the order id is set to the current uid, and the screen
 * finishes with RESULT_OK. A touch-down outside the focused EditText hides the soft keyboard and
 * consumes that event.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PCreateFamily;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * FamilyCreateActivity
 * <p>
 * 说明：创建家庭
 */

public class FamilyCreateActivity extends BaseActivity implements View.OnClickListener {

    CustomTitlebar mTitlebar;
    /**
     * Request code for the image picker, checked again in onActivityResult.
     */
    final int REQUEST_CODE_SELECT_HEAD = 101;

    //headView
    CircleImageView ciFamilyHead;
    EditText etFamilyName;
    ScrollView svEdit;
    Button btCancelFamily;
    TextView tvFamilyMaster;
    TextView tvFamilyPhone;
    TextView tvFamilyAddress;

    ProgressUtil mProgressUtil;

    /**
     * Path of the chosen head image; null until one is picked, and passed to createFamily as it
     * is, so a family can be created without an image.
     */
    String imgHeadTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_create);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume from UserManager's mUserInf, which has to be set before this
        // screen is shown.
        updateInf();
    }

    private void updateInf() {
        tvFamilyMaster.setText(UserManager.getInstance().mUserInf.u_username);
        tvFamilyPhone.setText(UserManager.getInstance().mUserInf.u_phone);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_HEAD:
                // A cancelled picker can return null data, so the result is read only when data is
                // present.
                if (data != null) {
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                    // The picker is capped at one image, so index 0 is the chosen path.
                    imgHeadTake = imagePaths.get(0);
                    if (!TextUtils.isEmpty(imgHeadTake)) {
                        updateHead(imgHeadTake);
                    }
                }
                break;
        }
    }

    private void initView() {
        ciFamilyHead = findViewById(R.id.ciFamilyHead);
        ciFamilyHead.setOnClickListener(this);
        etFamilyName = findViewById(R.id.etFamilyName);
        svEdit = findViewById(R.id.svEdit);
        svEdit.setOnClickListener(this);
        // The cancel button is hidden on this screen and never assigned to btCancelFamily.
        findViewById(R.id.btCancelFamily).setVisibility(View.GONE);
        tvFamilyMaster = findViewById(R.id.tvFamilyMaster);
        // The owner name and phone fields only answer clicks with a toast saying that they cannot
        // be edited.
        tvFamilyMaster.setOnClickListener(this);
        tvFamilyPhone = findViewById(R.id.tvFamilyMobile);
        tvFamilyPhone.setOnClickListener(this);
        tvFamilyAddress = findViewById(R.id.tvFamilyAddress);
        initTitlebar();
    }

    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctFamilyJoin);
        mTitlebar.initCustom("", 0
                , "建立家庭"
                , "建立", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType_e, View view) {
                switch (buttonType_e) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        createFamily();
                        break;
                }
            }
        });
    }

    //只有图片发生改变的时候
    private void updateHead(String path) {
        // Glide uses the default family head as the placeholder while loading and again on error;
        // an empty path resets the view to that same drawable.
        if (!TextUtils.isEmpty(path)) {
            try {
                GlideApp.with(this)
                        .load(path)
                        .placeholder(R.drawable.anno_icon_family_head)
                        .error(R.drawable.anno_icon_family_head)
                        .into(ciFamilyHead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ciFamilyHead.setImageResource(R.drawable.anno_icon_family_head);
        }
    }

    private void createFamily() {
        String newFamilyName = etFamilyName.getText().toString();
        // Only emptiness is checked, so a name made only of spaces is accepted.
        if (TextUtils.isEmpty(newFamilyName)) {
            ToastUtils.showShortToast(this, "家庭名称不能为空");
            return;
        }

        showProgress("正在新建家庭...");
        //建立新家庭
        UserManager.getInstance().createFamily(newFamilyName, imgHeadTake, new OnCallback<PCreateFamily>() {
            @Override
            public void onCallback(int resultCode, String message, PCreateFamily result) {
                // The dialog is closed first, so it goes away whatever result comes back.
                cancelProgress();
                if (resultCode == 1000) {
                    try {
                        // The application's loginInf is replaced by a new PLogin whose only field
                        // set here is familyId.
                        OcuHealthApplication.getInstance().loginInf = new PLogin();
                        OcuHealthApplication.getInstance().loginInf.familyId = result.user_family_id;
                        FamilyManage.getInstance().setFamilyId(result.user_family_id);//新建的家庭切换到当前
                        // The new family's order id is set to the current user's uid taken from
                        // FamilyManage.
                        FamilyManage.getInstance().setOrderId(FamilyManage.getInstance().getUid());
                        goBackOnSuccess();
                    } catch (Exception e) {
                        ToastUtils.showShortToast(FamilyCreateActivity.this, "访问网络异常，请与客服联系");
                        e.printStackTrace();
                    }
                } else if (resultCode == -1101) {
                    ToastUtils.showShortToast(FamilyCreateActivity.this, message);
                } else {
                    ToastUtils.showShortToast(FamilyCreateActivity.this, message);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ciFamilyHead:
                goSelectPic();
                break;
            case R.id.tvFamilyMaster:
                ToastUtils.showShortToast(FamilyCreateActivity.this, "家长不需编辑");
                break;
            case R.id.tvFamilyMobile:
                ToastUtils.showShortToast(FamilyCreateActivity.this, "家长手机不需编辑");
                break;
        }
    }

    private void goSelectPic() {
        // Multi-select mode is capped at one image; the paths come back in the "select_result"
        // extra that onActivityResult reads.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  //设置是否单选
                .setMaxSelectCount(1) // 图片的最大选择数量，小于等于0时，不限数量。
                .start(this, REQUEST_CODE_SELECT_HEAD); // 打开相册
    }

    private void goBackOnSuccess() {
        // The screen returns the same intent it was started with, marked RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void showProgress(String text) {
        // The progress helper is created on first use and reused afterwards.
        if (mProgressUtil == null) {
            mProgressUtil = new ProgressUtil(this);
        }
        mProgressUtil.showProgressDialog(text, false);
    }

    private void cancelProgress() {
        if (mProgressUtil != null) {
            mProgressUtil.cancelProgressDialog();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; when the keyboard is actually hidden, true is returned so
        // the touched view does not get this event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (isShouldHideKeyboard(currentFocus, ev)) {
                if (hideKeyboard(currentFocus.getWindowToken())) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A null focus fails the instanceof test, so only an EditText with focus can cause the
        // keyboard to hide.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Field bounds in window coordinates. The comparisons below are strict, so with left
            // 40 and width 600 a touch at x 40 or x 640 counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS is passed, and the boolean result decides whether dispatchTouchEvent
            // consumes the touch.
            return im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

}
