/*
 * Runs an ECG measurement on the connected device through the GtDeviceAgent singleton and shows
 * the result. Pressing start disables the button and shows a sliding wave animation. The agent's
 * listener then either reports failure, which restores the prepare view, or delivers an
 * HrvResponse. That response is rewritten in place by convertHrv, its LF and HF values are shown
 * in two text views, and it is uploaded through GTDataManager. The back button in the title bar
 * closes the screen.
 */
package com.prinoro.smart.activity.oblavex;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.StringUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent;
import com.prinoro.smart.main.BaseActivity;
import com.oblavex.smartdevice.api.bean.HrvResponse;

/**
 * 描述：ECG测试
 */

public class GtEcgTestActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivStepPrepare;
    ImageView ivEcgAnimFront;
    TextView tvTipPrepare;
    RelativeLayout rlEcg;
    Button btStart;

    TextView tvLastTime;
    TextView tvHeightBlood;
    TextView tvLowBlood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_ecg_test);
        initView();
        initTitlebar();
    }

    /**
     * Only looks up views and wires the start button; onCreate calls it before initTitlebar, and
     * the other methods rely on these fields being set.
     */
    private void initView() {

        rlEcg = (RelativeLayout) findViewById(R.id.rlEcg);
        ivEcgAnimFront = (ImageView) findViewById(R.id.ivEcgAnimFront);

        ivStepPrepare = (ImageView) findViewById(R.id.ivStepPrepare);
        tvTipPrepare = (TextView) findViewById(R.id.tvStepTip);
        tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        tvHeightBlood = (TextView) findViewById(R.id.tvHeightBlood);
        tvLowBlood = (TextView) findViewById(R.id.tvLowBlood);
        btStart = (Button) findViewById(R.id.btStart);
        btStart.setOnClickListener(this);
    }

    private void initTitlebar() {
        CustomTitlebar ctTitlebar = (CustomTitlebar) findViewById(R.id.ctGtBloodTest);
        String title = "ECG测量";
        ctTitlebar.initCustom("返回", 0, title, "",
            -1);

        ctTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType mylayoutType, View mview) {
                switch (mylayoutType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        goHistory();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void goHistory() {
        //History 数据显示；
    }
    /**
     * While a test runs, the button is made unclickable and marked selected, which blocks a second
     * start until a result or a failure restores it.
     */
    private void updateStartButton(boolean isClickable) {
        btStart.setClickable(isClickable);
        btStart.setSelected(!isClickable);
    }
    /**
     * Hides the ECG area, shows the prepare image again and stops the wave animation, leaving any
     * values shown earlier in place.
     */
    private void updateFailure() {
        tvTipPrepare.setText("ECG测量失败");
        rlEcg.setVisibility(View.GONE);
        ivStepPrepare.setVisibility(View.VISIBLE);
        stopEcganim();
    }
    /**
     * LF goes into tvHeightBlood and HF into tvLowBlood; by this point the response has already
     * been through convertHrv.
     */
    private void updateResult(HrvResponse bpResponse) {
        stopEcganim();

        rlEcg.setVisibility(View.GONE);
        ivStepPrepare.setVisibility(View.VISIBLE);
        tvTipPrepare.setText("ECG测量完成");
        tvHeightBlood.setText("" + bpResponse.LF);
        tvLowBlood.setText("" + bpResponse.HF);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btStart:
                doStart();
                break;
            default:
                break;
        }
    }

    private void doStart() {
        updateStartButton(false);
        startEcgAnim();

        // Both onResult and onFailure re-enable the start button before updating the rest of the
        // screen.
        GtDeviceAgent.getInstance().startEcgTest(new GtDeviceAgent.EcgTestListener() {
            @Override
            public void onResult(HrvResponse maxirHrvResponse) {
                updateStartButton(true);

                // convertHrv changes the same object and returns it, so maxirHrvResponse and
                // response both hold the converted values.
                HrvResponse response = convertHrv(maxirHrvResponse);

                updateResult(response);

                //start upload data;
                doUploadData(response);
            }
            @Override
            public void onFailure() {
                updateStartButton(true);
                updateFailure();
            }
        });
    }

    private void doUploadData(HrvResponse response) {
        GTDataManager manager = GTDataManager.getInstance();

        // Values are sent as strings in the order HF, LF, SDNN; the toast appears only when the
        // callback reports type 1000, and any other type shows nothing.
        manager.uploadOcuEcgData("" + response.HF, "" + response.LF, "" + response.getSDNN(), new OnCallback<String>() {
            @Override
            public void onCallback(int type, String code, String data) {
                if (type == 1000) {
                    ToastUtils.showShortToast(GtEcgTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }

    /**
     * ECG 测量中的动画
     */

    TranslateAnimation animation;
    private void startEcgAnim() {
        rlEcg.setVisibility(View.VISIBLE);
        ivStepPrepare.setVisibility(View.GONE);

        // Slides the front image horizontally from half the parent width to the left to half to
        // the right, with no vertical move, over 4000 ms, repeating until cancelled.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(4000);
        animation.setRepeatCount(Animation.INFINITE);
        ivEcgAnimFront.startAnimation(animation);
    }
    /**
     * Called from both updateResult and updateFailure to end the repeating slide started in
     * startEcgAnim.
     */
    private void stopEcganim() {
        animation.cancel();
    }

    /**
     * Each of LF, HF, SDNN, hr and LF_HF is turned into a string, passed through
     * StringUtils.getPecentData, and the result replaces the field in the same object.
     */
    private HrvResponse convertHrv(HrvResponse maxirHrvResponse) {
        maxirHrvResponse.LF = StringUtils.getPecentData(""+ maxirHrvResponse.LF);
        maxirHrvResponse.HF = StringUtils.getPecentData(""+ maxirHrvResponse.HF);
        maxirHrvResponse.SDNN = StringUtils.getPecentData(""+ maxirHrvResponse.SDNN);
        maxirHrvResponse.hr = StringUtils.getPecentData("" + maxirHrvResponse.hr);
        maxirHrvResponse.LF_HF = StringUtils.getPecentData("" + maxirHrvResponse.LF_HF);

        return maxirHrvResponse;
    }
}
