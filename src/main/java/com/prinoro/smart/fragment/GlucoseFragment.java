/*
 * Shows the most recent glucose test. When the view is created, it reads the last test time and
 * value from the shared preference manager and writes a date, a one-decimal value and a high, low
 * or normal status into three text views. The test button sends its clicks to this fragment's
 * onClick.
 */
package com.prinoro.smart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseFragment;

import java.text.DecimalFormat;

public class GlucoseFragment extends BaseFragment implements View.OnClickListener{
    TextView tvTestDate;
    TextView tvTestValue;
    TextView tvTestStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_glucose, container, false);
        // These window flags go on the host activity and remain there after this fragment leaves.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // updateTestValue writes into the text views, so initView must assign them first or the
        // setText calls would throw a NullPointerException.
        initView(view);
        // This is called only here, so a test stored while this view is alive appears only after
        // the view is created again.
        updateTestValue();
        return view;
    }

    private void initView(View view){
        Button btBeatureTest = (Button)view.findViewById(R.id.btGlucoseTest);
        tvTestDate = (TextView)view.findViewById(R.id.tvGlucoseDataTime);
        tvTestValue = (TextView)view.findViewById(R.id.tvGlucoseDataValue);
        tvTestStatus = (TextView)view.findViewById(R.id.tvGlucoseDataStatus);
        btBeatureTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private void updateTestValue(){
        long lastTestTime = SharePreferenceManager.getInstance().getLastTestTime(getActivity());
        float value = SharePreferenceManager.getInstance().getLastTestValue(getActivity());
        // A stored value of 0 or less counts as no test, and the date, value and status views then
        // keep their layout text.
        if(value > 0){
            // The "0.0" pattern rounds half-even to one decimal. For example, 5.25 shows as "5.2"
            // and 12 shows as "12.0".
            DecimalFormat df = new DecimalFormat("0.0");
            String valueStr = df.format(value);
            String dateStr = DateUtils.getDateWithFormatMD(lastTestTime);
            tvTestDate.setText(dateStr);
            tvTestValue.setText(valueStr);
            // Status compares the raw float, not the rounded text. 7.04 shows as "7.0" yet falls in
            // the above-7.0 band, while 3.0 and 7.0 themselves count as normal.
            if(value > 7.0f){
                tvTestStatus.setText("偏高");
            }else if(value < 3.0f){
                tvTestStatus.setText("偏底");
            }else {
                tvTestStatus.setText("正常");
            }
        }
    }
}
