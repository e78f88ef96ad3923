/*
 * Home screen with a scrolling health data view and seven clickable tiles. They open the message
 * center, three device screens, family care, health knowledge and consult. onCreateView looks up
 * the views and makes this fragment their click listener. onResume refreshes the data view each
 * time the fragment comes back to the foreground. Each click handler builds a new intent without
 * extras, so no state passes from this screen to the next.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.customview.marqueview.MarqueDataView;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.ConsultActivity;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.aiaole.AiBloodTestActivity;
import com.prinoro.smart.activity.aiaole.AiGlucoseTestActivity;
import com.prinoro.smart.activity.oblavex.GtDeviceActivity;
import com.prinoro.smart.activity.ystest.YsBleDevActivity;
import com.prinoro.smart.main.BaseFragment;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    MarqueDataView mMdHealth;
    TextView tvStatus;
    TextView tvHealthTip;
    TextView tvMessage;
    LinearLayout llW;

    boolean isUpdateW = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // These window flags are added to the host activity, not to this fragment, and stay set
        // after the fragment is replaced.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView(view);
        updateTestValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because onResume runs again after returning from any screen started here, the data view
        // is refreshed on every return.
        updateMarqueView();
    }

    private void updateMarqueView(){
        mMdHealth.update();
    }

    private void initView(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvHealthTip = (TextView) view.findViewById(R.id.tvHealthTip);
        mMdHealth = (MarqueDataView) view.findViewById(R.id.mdHealth);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.llMessage);
        llW = (LinearLayout) view.findViewById(R.id.llW);
        // Every tile registers this fragment as its listener, so all taps arrive in the single
        // onClick below and are told apart only by view id.
        layout.setOnClickListener(this);
        TextView tvDeviceWC = (TextView) view.findViewById(R.id.tvDeviceWC);
        tvDeviceWC.setOnClickListener(this);
        TextView tvDeviceWB = (TextView) view.findViewById(R.id.tvDeviceWB);
        tvDeviceWB.setOnClickListener(this);
        TextView tvDeviceAiBp = (TextView) view.findViewById(R.id.tvDeviceAiBp);
        tvDeviceAiBp.setOnClickListener(this);
        TextView tvFamilyCare = (TextView) view.findViewById(R.id.tvFamilyCare);
        tvFamilyCare.setOnClickListener(this);
        TextView tvKnowledge = (TextView) view.findViewById(R.id.tvHealthKnowledge);
        tvKnowledge.setOnClickListener(this);
        TextView tvConsult = (TextView)view.findViewById(R.id.tvHealthConsult);
        tvConsult.setOnClickListener(this);

        // onResume calls update as well, so the first display updates the data view twice.
        mMdHealth.update();
    }

    @Override
    public void onClick(View v) {
        // Each listed id maps to exactly one start method, and ids not listed are ignored. Adding
        // a tile needs both a listener in initView and a case here.
        switch (v.getId()) {
            case R.id.llMessage:
                goMessageCenter();
                break;
            case R.id.tvDeviceWC:
                goYsDevice();
                break;
            case R.id.tvDeviceWB:
                goGtDevice();
                break;
            case R.id.tvDeviceAiBp:
                goAiBpDevice();
                break;
            case R.id.tvFamilyCare:
                goFamilyCare();
                break;
            case R.id.tvHealthKnowledge:
                goHealthKnowledge();
                break;
            case R.id.tvHealthConsult:
                goHealthConsult();
                break;
        }
    }

    private void goMessageCenter(){
        Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
        startActivity(intent);
    }

    private void goYsDevice() {
        // The WC tile opens YsBleDevActivity.
        Intent intent = new Intent(getActivity(), YsBleDevActivity.class);
        startActivity(intent);
    }

    private void goGtDevice() {
        // The WB tile opens GtDeviceActivity directly.
        Intent intent = new Intent(getActivity(), GtDeviceActivity.class);
        startActivity(intent);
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

    private void goHealthConsult(){
        // The consult tile opens ConsultActivity with no extras.
        Intent intent = new Intent(getActivity(), ConsultActivity.class);
        startActivity(intent);
    }

    private void updateTestValue(){
    }
}
