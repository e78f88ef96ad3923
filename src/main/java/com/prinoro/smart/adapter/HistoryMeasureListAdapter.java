/*
 * Lists mixed measurement records from a PRequestOcuAllData, choosing for each row, from uh_type,
 * which labels and how many of the four data lines to show. The time text is shown as received,
 * the type label and data lines are built from the record's fields, and a trend icon is picked
 * from checkResult. Rows are recycled through a ViewHolder in the view tag, so every bind resets
 * visibility before filling the texts. getCount and getItem treat a null container or list as
 * empty, while getView indexes the list directly.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.core.net.beans.PRequestOcuAllData;
import com.prinoro.smart.R;

public class HistoryMeasureListAdapter extends BaseAdapter {

    public Context mContext;
    public PRequestOcuAllData mMeasureData;

    public HistoryMeasureListAdapter(Context context, PRequestOcuAllData measureData) {
        mContext = context;
        mMeasureData = measureData;
    }

    @Override
    public int getCount() {
        if (mMeasureData != null && mMeasureData.list != null)
            return mMeasureData.list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mMeasureData != null && mMeasureData.list != null)
            return mMeasureData.list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_history_measure, null);
            holder.tvTime = convertView.findViewById(R.id.tvMeasureTime);
            holder.tvMeasureType = convertView.findViewById(R.id.tvMeasureType);
            holder.tvMeasyreSecton = convertView.findViewById(R.id.tvMeasyreSecton);
            holder.tvMeasure1 = convertView.findViewById(R.id.tvMeasureData1);
            holder.tvMeasure2 = convertView.findViewById(R.id.tvMeasureData2);
            holder.tvMeasure3 = convertView.findViewById(R.id.tvMeasureData3);
            holder.tvMeasure4 = convertView.findViewById(R.id.tvMeasureData4);
            holder.ivDrift = convertView.findViewById(R.id.ivDrift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The record is read straight from mMeasureData.list, so the adapter has to hold a
        // non-null list whenever rows are bound.
        PRequestOcuAllData.OcuAllData data = mMeasureData.list.get(position);
        holder.tvTime.setText(data.uh_addtime);
        // All four data lines are made visible first because a recycled row may have had some of
        // them hidden by a previous type; each branch below then hides the lines it does not use.
        holder.tvMeasure1.setVisibility(View.VISIBLE);
        holder.tvMeasure2.setVisibility(View.VISIBLE);
        holder.tvMeasure3.setVisibility(View.VISIBLE);
        holder.tvMeasure4.setVisibility(View.VISIBLE);
        // For a uh_type other than 1–5, the type label, section and data texts are cleared so a
        // reused row shows none of its previous texts.
        if (data.uh_type.equals("1")) {
            //血糖
            holder.tvMeasureType.setText("血糖");
            holder.tvMeasure1.setText("血糖:" + data.blood_glucose + "mmol/L");
            holder.tvMeasure2.setText("血氧:" + data.blood_oxygen_saturation + "%");
            holder.tvMeasure3.setText("血流速度:" + data.blood_flow_velocity + "ml/L");
            holder.tvMeasure4.setText("血红蛋白:" + data.hemoglobin + "g/dl");
            // time_to_type codes 1 to 4 give a section text; other numbers leave it empty, and a
            // non-numeric code is caught and also gives an empty text.
            try {
                int sectionType = Integer.parseInt(data.time_to_type);
                String sectionStr = "";
                switch (sectionType) {
                    case 1:
                        sectionStr = "空腹";
                        break;
                    case 2:
                        sectionStr = "餐后一小时";
                        break;
                    case 3:
                        sectionStr = "餐后二小时";
                        break;
                    case 4:
                        sectionStr = "餐后三小时";
                        break;
                }
                holder.tvMeasyreSecton.setText(sectionStr);
            } catch (NumberFormatException e) {
                holder.tvMeasyreSecton.setText("");
            }
            holder.tvMeasure3.setVisibility(View.VISIBLE);
            holder.tvMeasure4.setVisibility(View.VISIBLE);
        } else if (data.uh_type.equals("2")) {
            // Types 2 and 5 differ only in the type label: both show two pressure lines and hide
            // lines three and four.
            holder.tvMeasureType.setText("腕表血压");
            holder.tvMeasure1.setText("收缩压:" + data.high_pressure + "mmHg");
            holder.tvMeasure2.setText("舒张压:" + data.low_tension + "mmHg");
            holder.tvMeasyreSecton.setText("");
            holder.tvMeasure3.setVisibility(View.GONE);
            holder.tvMeasure4.setVisibility(View.GONE);
        } else if (data.uh_type.equals("5")) {
            holder.tvMeasureType.setText("血压");
            holder.tvMeasure1.setText("收缩压:" + data.high_pressure + "mmHg");
            holder.tvMeasure2.setText("舒张压:" + data.low_tension + "mmHg");
            holder.tvMeasyreSecton.setText("");
            holder.tvMeasure3.setVisibility(View.GONE);
            holder.tvMeasure4.setVisibility(View.GONE);
        }
        else if (data.uh_type.equals("3")) {
            // Types 3 and 4 each fill three lines and hide only the fourth.
            holder.tvMeasureType.setText("腕表心电");
            holder.tvMeasure1.setText("疲劳指数:" + data.fatigue_index);
            holder.tvMeasure2.setText("压力指数:" + data.pressure_index);
            holder.tvMeasure3.setText("hrv:" + data.hrv);
            holder.tvMeasyreSecton.setText("");
            holder.tvMeasure4.setVisibility(View.GONE);
        } else if (data.uh_type.equals("4")) {
            holder.tvMeasureType.setText("腕表心率");
            holder.tvMeasure1.setText("收缩压:" + data.high_pressure + "mmHg");
            holder.tvMeasure2.setText("舒张压:" + data.low_tension + "mmHg");
            holder.tvMeasure3.setText("心率:" + data.heart_rate + "次");
            holder.tvMeasyreSecton.setText("");
            holder.tvMeasure4.setVisibility(View.GONE);
        } else {
            holder.tvMeasureType.setText("");
            holder.tvMeasyreSecton.setText("");
            holder.tvMeasure1.setText("");
            holder.tvMeasure2.setText("");
            holder.tvMeasure3.setText("");
            holder.tvMeasure4.setText("");
        }

        // checkResult 0 picks the low icon and 2 the high icon. 1, any other number and
        // non-numeric text all set the normal icon, so a recycled row never keeps its old icon.
        try {
            int result = Integer.parseInt(data.checkResult);
            int img = R.drawable.anno_icon_family_measure_history_normal;//正常 1 低 0 高 2
            switch (result) {
                case 0:
                    img=R.drawable.anno_icon_family_measure_history_low;
                    break;

                case 2:
                    img=R.drawable.anno_icon_family_measure_history_heigh;
                    break;

            }
            holder.ivDrift.setImageResource(img);
        } catch (NumberFormatException e) {
            holder.ivDrift.setImageResource(R.drawable.anno_icon_family_measure_history_normal);
        }
        return convertView;
    }

    /**
     * Caches the row's seven text views and its trend icon; it is built once per inflated row.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvMeasureType;
        TextView tvMeasyreSecton;
        TextView tvMeasure1;
        TextView tvMeasure2;
        TextView tvMeasure3;
        TextView tvMeasure4;
        ImageView ivDrift;
    }
}
