/*
 * Home screen that shows a scrolling health data view, the latest measurement result and a health
 * tip taken from messages, with tiles that open device, archive, knowledge, consult and message
 * screens. Creating the view asks the message center for a query. Each onResume refreshes the data
 * view, the status and the tip, then registers this fragment as a message listener, and onPause
 * removes it again. While registered, onNewMessageReceive replaces the tip with the first message
 * of each delivered batch. The status text comes from a measurement held on the application
 * object.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.customview.marqueview.MarqueDataView;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.ArchieveListActivity;
import com.prinoro.smart.activity.FamilyAddMemberEditActivity;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.HaoDfActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.aiaole.AiBloodTestActivity;
import com.prinoro.smart.activity.aiaole.AiGlucoseTestActivity;
import com.prinoro.smart.activity.aiaole.AiGsrsBpActivity;
import com.prinoro.smart.activity.ystest.YsDevActivity;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.message.beans.MessageBean;
import com.prinoro.smart.bussiness.message.interfaces.OnMessageListener;
import com.prinoro.smart.main.BaseFragment;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.List;

public class HomeAnnoFragment extends BaseFragment implements View.OnClickListener, OnMessageListener {
    MarqueDataView mMdHealth;
    TextView tvStatus;
    TextView tvHealthTip;
    TextView tvMessage;
    LinearLayout llW;
    LinearLayout llMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_anno, container, false);
        // These flags are set on the host activity's window, so they outlive this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView(view);
        // The query runs once per view creation with a null argument. Later resumes do not query
        // again; they only read the message center's nearest message in updateMsg.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMarqueView();
        updateHealthStatus();
        updateMsg();
        // Registration comes after updateMsg. The tip first shows the message center's nearest
        // message, and any later delivery overwrites it.
        MessageCenter.getInstance().registOnMessageListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume. Message callbacks that would
        // write to tvHealthTip reach this fragment only between resume and pause.
        MessageCenter.getInstance().unregistMessageListener(this);
        super.onPause();
    }

    private void initData(){
        MessageCenter.getInstance().doQueryMessage(null);
    }

    private void updateMarqueView(){
        mMdHealth.update();
    }

    private void initView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvStatus.setOnClickListener(this);
        tvHealthTip = (TextView) view.findViewById(R.id.tvHealthTip);
        mMdHealth = (MarqueDataView) view.findViewById(R.id.mdHealth);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.llMessage);
        layout.setOnClickListener(this);
        View llMsg = view.findViewById(R.id.llMsg);
        llMsg.setOnClickListener(this);
        llW = (LinearLayout) view.findViewById(R.id.llW);
        TextView tvDeviceWC = (TextView) view.findViewById(R.id.tvDeviceWC);
        tvDeviceWC.setOnClickListener(this);
        TextView tvDeviceWB = (TextView) view.findViewById(R.id.tvDeviceWB);
        tvDeviceWB.setOnClickListener(this);
        view.findViewById(R.id.tvDeviceArmBp).setOnClickListener(this);
        view.findViewById(R.id.tvConsult).setOnClickListener(this);
        TextView tvArchieve = (TextView) view.findViewById(R.id.tvArchieve);
        tvArchieve.setOnClickListener(this);
        TextView tvKnowledge = (TextView) view.findViewById(R.id.tvKnowledge);
        tvKnowledge.setOnClickListener(this);

        // update also runs in onResume, so on first display the data view is updated twice: once
        // here and once on resume.
        mMdHealth.update();
    }

    @Override
    public void onClick(View v) {
        // Each case starts one screen or shows a toast. Both llMsg and llMessage lead to the
        // message center, and ids not listed fall through with no effect.
        switch (v.getId()) {
            case R.id.tvDeviceWB:
                goGtDevice();
                break;
            case R.id.tvDeviceWC:
                goYsDevice();
                break;
            case R.id.tvFamilyCare:
                goFamilyCare();
                break;
            case R.id.tvKnowledge:
                goHealthKnowledge();
                break;
            case R.id.tvDeviceAiBp:
                goAiBpDevice();
                break;
            case R.id.tvArchieve:
                goArchieve();
                break;
            case R.id.tvDeviceArmBp:
                goDeviceArmBp();
                break;
            case R.id.tvConsult:
                goHaodf();
                break;
            case R.id.llMsg:
                goMessageCenter();
                break;
            case R.id.llMessage:
                goMessageCenter();
                break;
        }
    }

    private void goMessageCenter(){
        Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
        startActivity(intent);
    }

    private void goYsDevice() {
        Intent intent = new Intent(getActivity(), YsDevActivity.class);
        startActivity(intent);
    }

    private void goGtDevice() {
        // This tile shows a short toast instead of opening a device screen.
        ToastUtils.showShortToast(getActivity(),"您还未购买智能腕表");
    }

    private void goAiBpDevice() {
        Intent intent = new Intent(getActivity(), AiBloodTestActivity.class);
        startActivity(intent);
    }

    private void goAiGlucoseDevice() {
        Intent intent = new Intent(getActivity(), AiGlucoseTestActivity.class);
        startActivity(intent);
    }

    private void goFamilyCare() {
        startActivity(new Intent(getActivity(), FamilyCareActivity.class));
    }

    private void goHealthKnowledge() {
        startActivity(new Intent(getActivity(), GlucoseKnowledgeActivity.class));
    }

    private void goArchieve(){
        startActivity(new Intent(getActivity(), ArchieveListActivity.class));
    }

    private void goHaodf(){
        startActivity(new Intent(getActivity(), HaoDfActivity.class));
    }

    private void goDeviceArmBp(){
        startActivity(new Intent(getActivity(), AiGsrsBpActivity.class));
    }

    private void goTestMemberAddEdit(){
        Intent intent = new Intent(getActivity(), FamilyAddMemberEditActivity.class);
        startActivity(intent);
    }

    private void updateMsg(){
        MessageBean msgBean = MessageCenter.getInstance().getNearyMsg();
        // When there is no nearest message, the tip switches to a fixed prompt text instead of
        // keeping earlier content.
        if(msgBean != null){
            tvHealthTip.setText(msgBean.title);
        }else{
            tvHealthTip.setText("进入消息中心");
        }
    }

    private void updateHealthStatus(){
        // The status is replaced only when the measurement is non-null and its checkResult is
        // non-empty. Otherwise tvStatus keeps the text it already had, from the layout or an
        // earlier resume.
        if(OcuHealthApplication.getInstance().newMeasure != null && !TextUtils.isEmpty(OcuHealthApplication.getInstance().newMeasure.checkResult)){
            tvStatus.setText(OcuHealthApplication.getInstance().newMeasure.checkResult);
        }
    }

    @Override
    public String onNewMessageReceive(List<MessageBean> arrays) {
        // A null or empty batch leaves the tip unchanged. Otherwise only element 0 is shown, using
        // its title, or uw_content when the title is null or empty. For example, a first message
        // with title "" and uw_content "x" sets the tip to "x".
        if(arrays != null && !arrays.isEmpty()){
            MessageBean msg = arrays.get(0);
            LogUtils.d("HomeAnnoActivity","msg: \n"+msg.toString());
            if(TextUtils.isEmpty(msg.title)){
                tvHealthTip.setText(msg.uw_content);
            }else{
                tvHealthTip.setText(msg.title);
            }
        }
        // The only return here passes null back to the caller.
        return null;
    }
}
