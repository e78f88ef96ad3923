/*
 * Home screen with a scrolling health data view and tiles that open the message center, two device
 * screens, family care, archives, health knowledge and trip screens. onCreateView looks up the
 * views and makes this fragment the click listener for each tile. onResume refreshes the data view
 * every time the fragment returns to the foreground. Each navigation method builds a new intent
 * without extras and starts it from the host activity, so nothing is carried between screens.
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
import com.prinoro.smart.activity.ArchieveListActivity;
import com.prinoro.smart.activity.ConsultActivity;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.TripActivity;
import com.prinoro.smart.activity.aiaole.AiBloodTestActivity;
import com.prinoro.smart.activity.aiaole.AiGlucoseTestActivity;
import com.prinoro.smart.activity.oblavex.GtDeviceActivity;
import com.prinoro.smart.activity.ystest.YsBleDevActivity;
import com.prinoro.smart.main.BaseFragment;

public class HomeKxejFragment extends BaseFragment implements View.OnClickListener {
    MarqueDataView mMdHealth;
    TextView tvStatus;
    TextView tvHealthTip;
    TextView tvMessage;
    LinearLayout llW;

    boolean isUpdateW = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_kxej, container, false);
        // Translucent status and navigation are turned on for the whole host window, not only this
        // fragment, and stay on after it is replaced.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView(view);
        updateTestValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs on every resume, including after returning from any screen opened by
        // these tiles.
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
        // All tiles share this fragment as one listener, so onClick tells them apart only by view
        // id.
        layout.setOnClickListener(this);
        TextView tvDeviceWC = (TextView) view.findViewById(R.id.tvDeviceWC);
        tvDeviceWC.setOnClickListener(this);
        TextView tvDeviceWB = (TextView) view.findViewById(R.id.tvDeviceWB);
        tvDeviceWB.setOnClickListener(this);
        TextView tvFamilyCare = (TextView) view.findViewById(R.id.tvFamilyCare);
        tvFamilyCare.setOnClickListener(this);
        TextView tvArchieve = (TextView) view.findViewById(R.id.tvArchieve);
        tvArchieve.setOnClickListener(this);
        TextView tvKnowledge = (TextView) view.findViewById(R.id.tvHealthKnowledge);
        tvKnowledge.setOnClickListener(this);
        TextView tvTrip = (TextView)view.findViewById(R.id.tvTrip);
        tvTrip.setOnClickListener(this);

        // onResume calls update too, so the data view is updated twice when the fragment first
        // appears.
        mMdHealth.update();
    }

    @Override
    public void onClick(View v) {
        // Ids map to start methods one to one, and any id without a case does nothing. A new tile
        // needs both a listener in initView and a case here.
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
            case R.id.tvArchieve:
                goArchieve();
                break;
            case R.id.tvDeviceAiBp:
                goAiBpDevice();
                break;
            case R.id.tvFamilyCare:
                goFamilyCare();
                break;
            case R.id.tvHealthConsult:
                goHealthConsult();
                break;
            case R.id.tvHealthKnowledge:
                goHealthKnowledge();
                break;
            case R.id.tvTrip:
                goTrip();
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
        // The WB tile opens GtDeviceActivity directly, with no toast or check first.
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

    private void goArchieve(){
        // Opens the archive list screen.
        startActivity(new Intent(getActivity(), ArchieveListActivity.class));
    }

    private void goHealthConsult(){
        Intent intent = new Intent(getActivity(), ConsultActivity.class);
        startActivity(intent);
    }

    private void goTrip(){
        // The trip tile opens TripActivity with no extras.
        Intent intent = new Intent(getActivity(), TripActivity.class);
        startActivity(intent);
    }

    private void goNurse(){
        // goNurse opens the same ConsultActivity as goHealthConsult.
        Intent intent = new Intent(getActivity(),ConsultActivity.class);
        startActivity(intent);
    }

    private void updateTestValue(){
    }
}
