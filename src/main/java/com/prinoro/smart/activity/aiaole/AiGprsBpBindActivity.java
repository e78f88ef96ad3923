/*
 * Lets the user bind a blood pressure monitor by scanning its code. The scan button opens
 * CaptureActivity for a result, and the returned "barCode" extra goes to
 * UserManager.bindAiBpDevice. On success code 1000 the code is stored in loginInf.bioland, the tip
 * is refreshed, RESULT_OK is set and the screen closes. The tip is recomputed on every resume from
 * loginInf.bioland, where an empty value or "0" counts as unbound.
 */
package com.prinoro.smart.activity.aiaole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;
import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;

public class AiGprsBpBindActivity extends BaseActivity {

    /**
     * Shared by goScanDevCode and onActivityResult, so that only the scanner's result starts a
     * bind.
     */
    private static final int REQUEST_SCAN = 0;
    private Context mContext;
    private Activity mActivity;

    TextView tvBindTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_gprs_bp_bind);
        initView();
        // initData runs right after initView, so both context fields are set before any click or
        // permission callback can read mContext.
        initData();
    }

    private void initView() {
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goScanDevCode();
            }
        });

        tvBindTips = findViewById(R.id.tvBindTips);
        initTitlebar();
    }

    private void initData() {
        mContext = this;
        mActivity = this;
    }

    private void initTitlebar() {
        CustomTitlebar ctTitlebar = (CustomTitlebar) findViewById(R.id.ctGtBloodTest);
        ctTitlebar.initCustom("返回", 0, "臂式血压计绑定", "", -1);
        ctTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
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
    protected void onResume() {
        super.onResume();
        // The tip is refreshed on each resume, so a device code changed while this screen was
        // hidden shows when it comes back.
        updateBindTip();
    }

    private void updateBindTip() {
        if (!TextUtils.isEmpty(OcuHealthApplication.getInstance().loginInf.bioland)
                && !OcuHealthApplication.getInstance().loginInf.bioland.equals("0")) {
            tvBindTips.setText("您已绑定血压计\n如需更换绑定请依照以下步骤绑定");
        } else {
            tvBindTips.setText("您还未绑定血压计\n请依照以下步骤绑定");
        }
    }

    /**
     * @param requestCode  传入的权限标示码
     * @param permissions  请求的权限
     * @param grantResults 成功和失败的信息
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. Only the first entry of grantResults decides the toast,
        // and an empty array counts as refused.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请成功
                ToastUtils.showShortToast(mContext, "允许");
            } else {
                ToastUtils.showShortToast(mContext, "拒绝");
            }
        }
    }

    /**
     * 跳转到二维码扫描页面
     */
    private void goScanDevCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, meaning any result other than RESULT_OK, does nothing. The scanned
        // text is logged, shown as a toast and passed unchanged to doBindDev, with no check for
        // empty input.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            LogUtils.d("BindBpDevActivity", "capture dev code: " + data.getStringExtra("barCode"));
            ToastUtils.showShortToast(this,
                    data.getStringExtra("barCode"));
            //绑定设备
            doBindDev(data.getStringExtra("barCode"));
        }
    }

    private void doBindDev(final String devCode) {
        UserManager.getInstance().bindAiBpDevice(devCode, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String msg, String data) {
                // 1000 is the only code treated as success. Any other code shows the server
                // message and leaves bioland and the screen as they were.
                if (code == 1000) {
                    ToastUtils.showShortToast(AiGprsBpBindActivity.this,
                            "设备绑定成功:" + devCode);
                    // Writing the code into the shared login info makes updateBindTip and the
                    // measurement screen treat the device as bound.
                    OcuHealthApplication.getInstance().loginInf.bioland = devCode;
                    updateBindTip();
                    doOnBindSuccess();
                } else {
                    ToastUtils.showShortToast(AiGprsBpBindActivity.this,
                            msg);
                }
            }
        });
    }

    //绑定成功，结束当前绑定界面页
    private void doOnBindSuccess() {
        // The measurement screen re-queries on RESULT_OK. Leaving through the titlebar back button
        // finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }
}
