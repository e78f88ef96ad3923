/*
 * Row view that shows three labelled health readings, each with a title, a value, a unit and a
 * high or low marker icon, all drawn from a HealthDataBean. The constructor inflates the
 * three-slot layout once and caches its text and image views. updateView then fills one of two
 * groups chosen by pos. For each reading that is present it asks HealthUtils for a status code and
 * maps it to an icon; a missing reading shows a dash and hides the icon.
 */
package com.prinoro.common.customview.marqueview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.utils.HealthUtils;
import com.prinoro.smart.R;

public class DataItemView extends LinearLayout {
    private TextView tvKind1;
    private TextView tvUnit1;
    private TextView tvValue1;
    /**
     * Marker icon for slot 1; its image and visibility are rewritten on every updateView call with
     * pos 0 or 1.
     */
    private ImageView ivStatus1;

    private TextView tvKind2;
    private TextView tvUnit2;
    private TextView tvValue2;
    private ImageView ivStatus2;

    private TextView tvKind3;
    private TextView tvUnit3;
    private TextView tvValue3;
    private ImageView ivStatus3;

    Context mContext;
    /**
     * Views are built in the constructor, so the row is ready for updateView as soon as it exists.
     * With only a Context constructor, the row can be created only in code, not inflated from XML.
     */
    public DataItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's XML layout attributes are dropped; it is added
        // below as the only child with default params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_marque_data, null);
        tvKind1 = (TextView) view.findViewById(R.id.tvDataTitle1);
        tvValue1 = (TextView) view.findViewById(R.id.tvDataValue1);
        tvUnit1 = (TextView) view.findViewById(R.id.tvDataUnit1);
        ivStatus1 = (ImageView) view.findViewById(R.id.ivStatus1);

        tvKind2 = (TextView) view.findViewById(R.id.tvDataTitle2);
        tvValue2 = (TextView) view.findViewById(R.id.tvDataValue2);
        tvUnit2 = (TextView) view.findViewById(R.id.tvDataUnit2);
        ivStatus2 = (ImageView) view.findViewById(R.id.ivStatus2);

        tvKind3 = (TextView) view.findViewById(R.id.tvDataTitle3);
        tvValue3 = (TextView) view.findViewById(R.id.tvDataValue3);
        tvUnit3 = (TextView) view.findViewById(R.id.tvDataUnit3);
        ivStatus3 = (ImageView) view.findViewById(R.id.ivStatus3);

        setGravity(Gravity.CENTER_HORIZONTAL);

        addView(view);
    }

    public void dispName(boolean disp){
    }

    public void updateView(HealthDataBean healthData, int pos){
        // A null bean leaves every slot unchanged, so a row built from null data keeps the
        // layout's own text.
        if(healthData == null){
            return;
        }
        // pos 0 and 1 are the only groups; any other value changes nothing.
        if(pos == 0){
            tvKind1.setText("血糖");
            if(!TextUtils.isEmpty(healthData.glucose)){
                tvValue1.setText(healthData.glucose);
                // Every reading maps its status code to an icon the same way: 3 shows the high
                // icon, 2 shows the low icon, and any other value hides the icon. For example, if
                // statusGlugocse returns 3 for the glucose string, slot 1 shows
                // anno_icon_home_heigh.
                int status = HealthUtils.statusGlugocse(healthData.glucose, 2);
                if(status == 3){
                    ivStatus1.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus1.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus1.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus1.setVisibility(VISIBLE);
                }else{
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    ivStatus1.setVisibility(INVISIBLE);
                }
            }else{
                // An empty or null reading gets a dash and also hides its icon, so a marker from
                // an earlier update of this view cannot linger.
                tvValue1.setText("-");
                ivStatus1.setVisibility(INVISIBLE);
            }
            tvUnit1.setText("mmol/L");

            tvKind2.setText("血氧");
            if(!TextUtils.isEmpty(healthData.oxygen)){
                tvValue2.setText(healthData.oxygen);
                // statusOxygen takes only the value string; its code goes through the same
                // 3/2/other mapping as glucose.
                int status = HealthUtils.statusOxygen(healthData.oxygen);
                if(status == 3){
                    ivStatus2.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus2.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus2.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus2.setVisibility(VISIBLE);
                }else{
                    ivStatus2.setVisibility(INVISIBLE);
                }
            }else{
                tvValue2.setText("-");
                ivStatus2.setVisibility(INVISIBLE);
            }
            tvUnit2.setText("%");

            tvKind3.setText("血流速度");
            if(!TextUtils.isEmpty(healthData.bloodVelocity)){
                tvValue3.setText(healthData.bloodVelocity);
                int status = HealthUtils.statusBloodVelocity(healthData.bloodVelocity);
                if(status == 3){
                    ivStatus3.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus3.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus3.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus3.setVisibility(VISIBLE);
                }else{
                    ivStatus3.setVisibility(INVISIBLE);
                }
            }else{
                tvValue3.setText("-");
                ivStatus3.setVisibility(INVISIBLE);
            }
            tvUnit3.setText("ml/s");
        }else if(pos == 1){
            // pos 1 repeats the same pattern for systolic pressure, diastolic pressure and heart
            // rate, each with its own HealthUtils check.
            tvKind1.setText("收缩压");
            if(!TextUtils.isEmpty(healthData.bloodPressureHeigh)){
                tvValue1.setText(healthData.bloodPressureHeigh);
                int status = HealthUtils.statusHeighBp(healthData.bloodPressureHeigh);
                if(status == 3){
                    ivStatus1.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus1.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus1.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus1.setVisibility(VISIBLE);
                }else{
                    ivStatus1.setVisibility(INVISIBLE);
                }
            }else{
                tvValue1.setText("-");
                ivStatus1.setVisibility(INVISIBLE);
            }
            tvUnit1.setText("mmHg");

            tvKind2.setText("舒张压");
            if(!TextUtils.isEmpty(healthData.bloodPressureLow)){
                tvValue2.setText(healthData.bloodPressureLow);
                int status = HealthUtils.statusLowBp(healthData.bloodPressureLow);
                if(status == 3){
                    ivStatus2.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus2.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus2.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus2.setVisibility(VISIBLE);
                }else{
                    ivStatus2.setVisibility(INVISIBLE);
                }
            }else{
                tvValue2.setText("-");
                ivStatus2.setVisibility(INVISIBLE);
            }
            tvUnit2.setText("mmHg");

            tvKind3.setText("心率");
            if(!TextUtils.isEmpty(healthData.heartRate)){
                tvValue3.setText(healthData.heartRate);
                int status = HealthUtils.statusHeartRate(healthData.heartRate);
                if(status == 3){
                    ivStatus3.setImageResource(R.drawable.anno_icon_home_heigh);
                    ivStatus3.setVisibility(VISIBLE);
                }else if(status == 2){
                    ivStatus3.setImageResource(R.drawable.anno_icon_home_low);
                    ivStatus3.setVisibility(VISIBLE);
                }else{
                    ivStatus3.setVisibility(INVISIBLE);
                }
            }else{
                tvValue3.setText("-");
                ivStatus3.setVisibility(INVISIBLE);
            }
            // Like every unit here, the heart-rate unit is set whether or not a value is present.
            tvUnit3.setText("次");
        }
    }
}
