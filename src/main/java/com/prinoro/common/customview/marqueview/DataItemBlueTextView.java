/*
 * Row view that shows three labelled health readings, each with a title, a value and a unit, taken
 * from a HealthDataBean. The constructor inflates the three-slot layout and keeps references to
 * its text views. updateView then fills them for one of two groups chosen by pos. A missing
 * reading appears as a dash.
 */
package com.prinoro.common.customview.marqueview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.smart.R;

public class DataItemBlueTextView extends LinearLayout {
    private TextView tvKind1;
    private TextView tvUnit1;
    private TextView tvValue1;

    private TextView tvKind2;
    private TextView tvUnit2;
    private TextView tvValue2;

    private TextView tvKind3;
    private TextView tvUnit3;
    private TextView tvValue3;

    Context mContext;
    public DataItemBlueTextView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root's layout attributes from XML are not applied;
        // addView below adds it with default LinearLayout params as this view's only child.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_marque_data, null);
        tvKind1 = (TextView) view.findViewById(R.id.tvDataTitle1);
        tvValue1 = (TextView) view.findViewById(R.id.tvDataValue1);
        tvUnit1 = (TextView) view.findViewById(R.id.tvDataUnit1);

        tvKind2 = (TextView) view.findViewById(R.id.tvDataTitle2);
        tvValue2 = (TextView) view.findViewById(R.id.tvDataValue2);
        tvUnit2 = (TextView) view.findViewById(R.id.tvDataUnit2);

        tvKind3 = (TextView) view.findViewById(R.id.tvDataTitle3);
        tvValue3 = (TextView) view.findViewById(R.id.tvDataValue3);
        tvUnit3 = (TextView) view.findViewById(R.id.tvDataUnit3);

        setGravity(Gravity.CENTER_HORIZONTAL);

        addView(view);
    }

    public void dispName(boolean disp){
    }

    /**
     * pos 0 fills the slots with glucose, oxygen and flow speed, and pos 1 with systolic pressure,
     * diastolic pressure and heart rate; any other pos leaves the views unchanged. healthData must
     * be non-null here. Values are shown as given, with no status check.
     */
    public void updateView(HealthDataBean healthData, int pos){
        if(pos == 0){
            tvKind1.setText("血糖");
            // TextUtils.isEmpty is true for both null and "", so a field copied as null from the
            // network bean also shows "-".
            if(!TextUtils.isEmpty(healthData.glucose)){
                tvValue1.setText(healthData.glucose);
            }else{
                tvValue1.setText("-");
            }
            // Unit labels are fixed text and are set whether or not a value is present.
            tvUnit1.setText("mmol/L");

            tvKind2.setText("血氧");
            if(!TextUtils.isEmpty(healthData.oxygen)){
                tvValue2.setText(healthData.oxygen);
            }else{
                tvValue2.setText("-");
            }
            tvUnit2.setText("%");

            tvKind3.setText("流速");
            if(!TextUtils.isEmpty(healthData.bloodVelocity)){
                tvValue3.setText(healthData.bloodVelocity);
            }else{
                tvValue3.setText("-");
            }
            tvUnit3.setText("mm");
        }else if(pos == 1){

            tvKind1.setText("收缩压");
            if(!TextUtils.isEmpty(healthData.bloodPressureHeigh)){
                tvValue1.setText(healthData.bloodPressureHeigh);
            }else{
                tvValue1.setText("-");
            }
            tvUnit1.setText("mmHg");

            tvKind2.setText("舒张压");
            if(!TextUtils.isEmpty(healthData.bloodPressureLow)){
                tvValue2.setText(healthData.bloodPressureLow);
            }else{
                tvValue2.setText("-");
            }
            tvUnit2.setText("mmHg");

            tvKind3.setText("心率");
            if(!TextUtils.isEmpty(healthData.heartRate)){
                tvValue3.setText(healthData.heartRate);
            }else{
                tvValue3.setText("-");
            }
            tvUnit3.setText("次");
        }
    }
}
