/*
 * Shows a user-center screen with the nickname and avatar from UserManager's cached user info, the
 * app version, and rows that open other screens. The fragment is the click listener for every row
 * and tells them apart by view id in onClick. onCreateView draws the profile once, and onResume
 * redraws the profile and the version, so edits made in the opened activities appear on return.
 * The upgrade request is not handled here but passed as FRAGMENT_OPERATE_UPGRADE to the listener
 * from BaseFragment.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.utils.AppUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.AboutActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.UserEditActivity;
import com.prinoro.smart.activity.UserInfEditActivity;
import com.prinoro.smart.activity.UserProtocolActivity;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Operation id handed to the listener for an upgrade request; UserCenterFragment uses the same
     * value for its own upgrade operation.
     */
    public static final int FRAGMENT_OPERATE_UPGRADE = 1;

    LinearLayout llUserInf, llMyDevice, llKnowledge, llSetting, llAbout ,llFeedback, llUserProtocol;
    CircleImageView ciHead;
    TextView tvUsername, tvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        initView(rootView);
        // Filled here so the first frame already has a name; onResume repeats it and also sets the
        // version.
        updateUser();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUser();
        // The version text is set only here, not in onCreateView.
        updateVersion();
    }

    private void initView(View view){
        ciHead = view.findViewById(R.id.ciHead);
        ciHead.setOnClickListener(this);
        tvUsername = view.findViewById(R.id.tvUsername);
        llMyDevice = view.findViewById(R.id.llDevice);
        llMyDevice.setOnClickListener(this);
        llKnowledge = view.findViewById(R.id.llKnowledge);
        llKnowledge.setOnClickListener(this);
        llUserInf = view.findViewById(R.id.llInf);
        llUserInf.setOnClickListener(this);
        llSetting = view.findViewById(R.id.llSetting);
        llSetting.setOnClickListener(this);
        llAbout = view.findViewById(R.id.llAbout);
        llAbout.setOnClickListener(this);
        llFeedback = view.findViewById(R.id.llFeedBack);
        llFeedback.setOnClickListener(this);
        tvVersion = view.findViewById(R.id.tvVersion);
        // No field keeps this row; it only needs the listener.
        view.findViewById(R.id.llUserProtocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The avatar and the info row both lead to the same user-info edit screen.
            case R.id.ciHead:
                goUserInf();
                break;
            case R.id.llAbout:
                goAbout();
                break;
            case R.id.llDevice:
                goDevice();
                break;
            case R.id.llFeedBack:
                doUpgrade();
                break;
            case R.id.llInf:
                goUserInf();
                break;
            case R.id.llKnowledge:
                goKnowledge();
                break;
            case R.id.llUserProtocol:
                goProtocol();
                break;
            default:
                break;
        }
    }

    private void goAbout(){
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    private void goKnowledge(){
        startActivity(new Intent(getActivity(), GlucoseKnowledgeActivity.class));
    }

    private void doUpgrade(){
        if(mFragOperateListener != null){
            BaseFragmentOperateBean bean = new BaseFragmentOperateBean();
            bean.id = FRAGMENT_OPERATE_UPGRADE;
            mFragOperateListener.onOperate(bean);
        }
    }

    private void goUserInf(){
        startActivity(new Intent(getActivity(), UserInfEditActivity.class));
    }

    private void goDevice() {
        // The toast says the feature is under construction; no activity opens.
        ToastUtils.showShortToast(getActivity(), "正在建设中，敬请期待");
    }

    private void goProtocol(){
        startActivity(new Intent(getActivity(), UserProtocolActivity.class));
    }

    private void goFeedback(){
        startActivity(new Intent(getActivity(), UserEditActivity.class));
    }

    private void updateUser(){
        // Reads UserManager's cached mUserInf directly with no network call, so it shows whatever
        // was last stored there.
        String userNickName = UserManager.getInstance().mUserInf.u_username;
        tvUsername.setText(userNickName);
        updateHead(UserManager.getInstance().mUserInf.headImgFull);
    }

    private void updateVersion(){
        // Prefixes the value from AppUtils.getApkVersion with "v", so 1.2.0 becomes v1.2.0.
        String version = "v" + AppUtils.getApkVersion(getActivity());
        tvVersion.setText(version);
    }

    private void updateHead(String url){
        // A null or empty URL skips Glide and shows the default avatar.
        if (!TextUtils.isEmpty(url)) {
            try{
                // The placeholder shows while loading and the error image replaces a failed load,
                // so a slow or failed load still shows the default avatar.
                GlideApp
                        .with(this)
                        .load(url)
                        .placeholder(R.drawable.ocu_user_center_head_default)
                        .error(R.drawable.ocu_user_center_head_default)
                        .into(ciHead);
            } catch (Exception e){
                // Exceptions while building the Glide request are only printed, and the previous
                // image stays.
                e.printStackTrace();
            }
        } else {
            ciHead.setImageResource(R.drawable.ocu_user_center_head_default);
        }
    }
}
