/*
 * Lets the user edit a family's name and avatar or dissolve the family, starting from a
 * PFamilyDetail passed in the "familyInf" extra, which fills the form once at creation. Tapping
 * the avatar opens ImageSelector under request code 101, and onActivityResult stores the chosen
 * path in imgHeadTake and previews it. The title bar's save action checks the name, then sends it
 * with imgHeadTake to UserManager.editFamily. FamilyManage's local copy is updated only when the
 * server replies with code 1000. The dissolve button asks for confirmation and then calls
 * quitFamily. Both success paths finish with RESULT_OK so the caller can refresh.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PCreateFamily;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Description：编辑家庭信息页面
 */
public class FamilyEditActivity extends BaseActivity implements View.OnClickListener {
    CustomTitlebar mTitlebar;//标题栏
    /**
     * Created lazily by showProgress and still null until the first request, which is why
     * cancelProgress checks for null.
     */
    ProgressUtil mProgressUtil;//等待条
    /**
     * Tags the image picker launch so onActivityResult can tell its result apart from other
     * results.
     */
    final int REQUEST_CODE_SELECT_HEAD = 101;//选头像

    EditText etFamilyName;//家庭名称
    TextView tvMasterName;//家长姓名
    TextView tvMobile;//绑定手机
    CircleImageView ciFamilyHead;//家庭头像
    Button btCancelFamily;//解散家庭

    /**
     * Read once from the intent in initData; if it is null, the form stays empty and editing still
     * works from typed input.
     */
    PFamilyDetail mFamilyDetail;//家庭信息

    /**
     * Local path returned by the picker, and null until one is chosen; it is passed as-is to
     * editFamily and renewFamily, so saving without picking sends null.
     */
    String imgHeadTake;//保存头像


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView and initData must both run before updateFamilyInf, which writes the detail
        // fields into the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_create);
        SoftHideKeyBoardUtil.assistActivity(this);
        initView();
        initData();
        updateFamilyInf();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode.
        if (requestCode == REQUEST_CODE_SELECT_HEAD) {
            if (data != null) {
                // The picker returns its paths under "select_result"; it is capped at one image,
                // so index 0 holds the chosen image.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                imgHeadTake = images.get(0);
                // An empty path keeps the current avatar preview and leaves nothing to upload.
                if (!TextUtils.isEmpty(imgHeadTake)) {
                    //更新头像
                    updateHead(imgHeadTake);
                }
            }
        }
    }

    private void initView() {
        etFamilyName = findViewById(R.id.etFamilyName);
        tvMasterName = findViewById(R.id.tvFamilyMaster);
        tvMasterName.setOnClickListener(this);

        tvMobile = findViewById(R.id.tvFamilyMobile);
        tvMobile.setOnClickListener(this);
        ciFamilyHead = findViewById(R.id.ciFamilyHead);
        ciFamilyHead.setOnClickListener(this);
        btCancelFamily = findViewById(R.id.btCancelFamily);
        // Visibility is forced on in code, so this screen shows the dissolve action whatever the
        // layout's default is.
        btCancelFamily.setVisibility(View.VISIBLE);
        btCancelFamily.setOnClickListener(this);

        //初始化标题栏
        initTitlebar();
    }

    /**
     * 设置导航栏
     */
    private void initTitlebar() {
        mTitlebar = findViewById(R.id.ctFamilyJoin);

        mTitlebar.initCustom("", 0, "编辑家庭", "保存", -1);
        // The left button closes without saving; the right button, labeled save, submits through
        // editFamily.
        mTitlebar.setButtonOnClickCallback((CustomTitlebar.ButtonType type, View v) -> {
            switch (type) {
                case LeftimgBtn:
                    finish();
                    break;
                case RighttvBtn:
                    editFamily();
                    break;
                default:
                    break;
            }
        });
    }

    private void initData() {
        // Returns null when the extra is absent; updateFamilyInf then returns early.
        mFamilyDetail = (PFamilyDetail) getIntent().getSerializableExtra("familyInf");
    }

    /**
     * 更新家庭信息
     */
    private void updateFamilyInf() {
        if (mFamilyDetail == null) return;
        if (!TextUtils.isEmpty(mFamilyDetail.uf_name)) {
            etFamilyName.setText(mFamilyDetail.uf_name);
        }

        if (!TextUtils.isEmpty(mFamilyDetail.uf_img)) {
            // The full image address is the server's base prefix img_url followed by the relative
            // file name uf_img.
            updateHead(mFamilyDetail.img_url + mFamilyDetail.uf_img);
        }
        if (!TextUtils.isEmpty(mFamilyDetail.u_phone)) {
            tvMobile.setText(mFamilyDetail.u_phone);
        }
        if (!TextUtils.isEmpty(mFamilyDetail.u_username)) {
            tvMasterName.setText(mFamilyDetail.u_username);
        }

    }

    /**
     * 更新头像
     *
     * @param img
     */
    private void updateHead(String img) {

        // Glide shows the same default drawable as placeholder and on error, so the view is never
        // blank while loading or after a failed load; an empty path sets that drawable directly.
        if (!TextUtils.isEmpty(img)) {
            try {
                GlideApp.with(this).load(img)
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

    /**
     * 解散家庭提示
     */
    private void showExitAlert() {
        // Dissolving sits on the negative button and the positive button only dismisses, so
        // doCancelFamily is reached only through the dissolve choice.
        new AlertDialog.Builder(this).setMessage("你确定需要解散家庭定吗？")
            .setNegativeButton("解散", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doCancelFamily();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 编辑家庭
     */
    private void editFamily() {
        // The progress dialog opens before validation, so the empty-name path must cancel it
        // before returning.
        showProgress("正在修改家庭信息");
        // The text is not trimmed, so a name made only of spaces is not empty and goes through.
        final String familyName = etFamilyName.getText().toString();
        if (TextUtils.isEmpty(familyName)) {
            ToastUtils.showShortToast(this, "家庭名称不能为空");
            cancelProgress();
            return;
        }

        //调用接口修改，结果
        UserManager.getInstance().editFamily(familyName, "", imgHeadTake, new OnCallback<PCreateFamily>() {
            @Override
            public void onCallback(int code, String msg, PCreateFamily result) {
                // Dismissed first, so the dialog closes on every response code.
                cancelProgress();
                // 1000 is the success code; local family data changes only after the server
                // confirms, so any failure leaves FamilyManage as it was.
                if (code == 1000) {
                    // An exception while updating local state or returning shows a generic
                    // network-error toast instead of propagating out of the callback.
                    try {
                        ToastUtils.showShortToast(FamilyEditActivity.this, "家庭信息修改成功");
                        //更新当前家庭的信息
                        FamilyManage.getInstance().renewFamily(familyName, imgHeadTake);
                        //返回刷新
                        goBackOnSuccess();
                    } catch (Exception e) {
                        ToastUtils.showShortToast(FamilyEditActivity.this, "访问网络异常，请与客服联系");
                        e.printStackTrace();
                    }
                } else if (code == -1101) {
                    ToastUtils.showShortToast(FamilyEditActivity.this, msg);
                } else {
                    ToastUtils.showShortToast(FamilyEditActivity.this, msg);
                }
            }
        });

    }

    /**
     * 解散家庭
     */
    private void doCancelFamily() {
        showProgress("正在解散家庭");
        // The family id comes from FamilyManage's current state, not from mFamilyDetail.
        UserManager.getInstance().quitFamily(FamilyManage.getInstance().getUid(), new OnCallback<String>() {
            @Override
            public void onCallback(int code, String msg, String result) {
                cancelProgress();
                if (code == 1000) {
                    ToastUtils.showShortToast(FamilyEditActivity.this, "解除绑定成功，准备返回");
                    //清空本地的家庭信息
                    FamilyManage.getInstance().cancelFamily();

                    goBack();
                } else {
                    ToastUtils.showShortToast(FamilyEditActivity.this, msg);
                }
            }
        });
    }

    /**
     * 返回数据
     */
    private void goBack() {
        // Sends the launching intent back unchanged as the result data; RESULT_OK is what tells
        // the caller to refresh.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }


    /**
     * 去选择图片
     */
    private void goSelectPic() {
        // Multi-select mode capped at one image still returns a list, which onActivityResult reads
        // at index 0.
        ImageSelector.builder()
            .useCamera(true) // 设置是否使用拍照
            .setSingle(false)  //设置是否单选
            .setMaxSelectCount(1) // 图片的最大选择数量
            .start(FamilyEditActivity.this, REQUEST_CODE_SELECT_HEAD); // 打开相册
    }

    /**
     * 修改成功返回
     */
    private void goBackOnSuccess() {
        // Same result as goBack: RESULT_OK with the original intent, then finish.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }


    /**
     * 显示等待窗口
     *
     * @param content
     */
    private void showProgress(String content) {
        if (mProgressUtil == null) {
            mProgressUtil = new ProgressUtil(this);
        }
        mProgressUtil.showProgressDialog(content, false);
    }

    /**
     * 取消等待窗口
     */
    private void cancelProgress() {
        if (mProgressUtil != null) {
            mProgressUtil.cancelProgressDialog();
        }
    }

    /**
     * 判断隐藏键盘当前点击位置是否是输入框
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The parent-name and phone views are display-only, and their clicks only show a toast
        // saying they cannot be edited.
        switch (v.getId()) {
            case R.id.ciFamilyHead:
                goSelectPic();
                break;
            case R.id.tvFamilyMaster:
                ToastUtils.showShortToast(FamilyEditActivity.this, "家长姓名不能编辑");
                break;
            case R.id.tvFamilyMobile:
                ToastUtils.showShortToast(FamilyEditActivity.this, "家庭手机不能编辑");
                break;
            case R.id.btCancelFamily:
                showExitAlert();
                break;

        }

    }
    
}
