/*
 * Shows a user-center screen with the name from UserManager.user. Taps on the avatar and rows, all
 * handled by this fragment's onClick, open activities or send the upgrade operation to the
 * listener from BaseFragment. Like the market and family screens, it makes the host window's bars
 * translucent. The name is drawn only in onCreateView, so a change made elsewhere shows only after
 * the view is recreated.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinoro.common.customview.RoundImageView;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.AboutActivity;
import com.prinoro.smart.activity.ConsultActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.UserEditActivity;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseFragment;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same value as MoreFragment's upgrade constant, so a shared listener sees both as the
     * same operation.
     */
    public static final int FRAGMENT_OPERATE_UPGRADE = 1;

    TextView tvUserName;
    RoundImageView riUserHead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_more, whose row ids and riUserHead are looked up in initView.
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        // These flags are set on the host activity's window and affect the whole activity.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        initView(rootView);
        updateUser();
        return rootView;
    }

    private void initView(View view){
        riUserHead = view.findViewById(R.id.riUserHead);
        riUserHead.setOnClickListener(this);
        tvUserName = view.findViewById(R.id.tvUserName);
        view.findViewById(R.id.llAbout).setOnClickListener(this);
        view.findViewById(R.id.llKnowledge).setOnClickListener(this);
        view.findViewById(R.id.llHelp).setOnClickListener(this);
        view.findViewById(R.id.llConsult).setOnClickListener(this);
        view.findViewById(R.id.llContact).setOnClickListener(this);
        // Every row gets this fragment as its listener, and onClick tells them apart by id.
        view.findViewById(R.id.llUpgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llAbout:
                goAbout();
                break;
            case R.id.llKnowledge:
                goKnowledge();
                break;
            case R.id.llHelp:
                goHelp();
                break;
            case R.id.llConsult:
                goConsult();
                break;
            case R.id.llContact:
                goContact();
                break;
            case R.id.llUpgrade:
                doUpgrade();
                break;
            case R.id.riUserHead:
                goUserInf();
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

    private void goHelp(){

    }

    private void goConsult(){
        startActivity(new Intent(getActivity(), ConsultActivity.class));
    }

    private void goContact(){

    }

    private void doUpgrade(){
        // Without a listener, the upgrade tap does nothing; the listener decides what upgrading
        // means.
        if(mFragOperateListener != null){
            BaseFragmentOperateBean bean = new BaseFragmentOperateBean();
            bean.id = FRAGMENT_OPERATE_UPGRADE;
            mFragOperateListener.onOperate(bean);
        }
    }

    private void goUserInf(){
        // Opens UserEditActivity, whereas MoreFragment's avatar opens UserInfEditActivity.
        startActivity(new Intent(getActivity(), UserEditActivity.class));
    }

    private void updateUser(){
        // Reads the field directly; with no onResume refresh, the name stays as it was at view
        // creation.
        String userNickName = UserManager.getInstance().user;
        tvUserName.setText(userNickName);
    }
}
