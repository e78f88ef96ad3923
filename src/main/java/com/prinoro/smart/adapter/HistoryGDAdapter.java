/*
 * Shows a list of PGData readings, one row each with date, time, a meal-section label and the
 * value at one decimal place. getView converts test_time into a Date through DateUtils and formats
 * it twice, then derives the section text from test_type and the value text through formatBsVal.
 * getCount and getItem treat a null list as empty, while getView indexes the list directly.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.beans.PRequestGData;
import com.prinoro.smart.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class HistoryGDAdapter extends BaseAdapter {

    Context context;
    List<PRequestGData.PGData> bsRecordList;

    public HistoryGDAdapter(Context context, List<PRequestGData.PGData> records) {
        this.context = context;
        bsRecordList = records;
    }

    @Override
    public int getCount() {
        if (bsRecordList == null)
            return 0;
        else
            return bsRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return bsRecordList == null ? null : bsRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bs_history_n, null);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.tvSection = convertView.findViewById(R.id.tvSection);
            holder.tvValue = convertView.findViewById(R.id.tvValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // test_time is parsed once and formatted twice, so the date line and the clock time come
        // from the same Date.
        PRequestGData.PGData record = bsRecordList.get(position);
        Date date = DateUtils.getDateWithFormatyymmddhhmmss(record.test_time);
        holder.tvDate.setText(DateUtils.getDateWithFormatYYMM(date));
        holder.tvTime.setText(DateUtils.getDateWithFormatHHMM(date));
        // Odd codes 1, 3 and 5 map to 餐前, even codes 2, 4 and 6 to 餐后, 7 to 睡前 and an empty code
        // to 未知; any other code is passed on to getTimeType.
        if (TextUtils.isEmpty(record.test_type))
            holder.tvSection.setText("未知");
        else if (record.test_type.equals("1") || record.test_type.equals("3") || record.test_type.equals("5"))
            holder.tvSection.setText("餐前");
        else if (record.test_type.equals("2") || record.test_type.equals("4") || record.test_type.equals("6"))
            holder.tvSection.setText("餐后");
        else if (record.test_type.equals("7"))
            holder.tvSection.setText("睡前");
        else {
            holder.tvSection.setText(getTimeType(record.test_type));

        }
        holder.tvValue.setText(formatBsVal(record.test_value));
        return convertView;
    }


    /**
     * 保留一位小数
     */
    private String formatBsVal(float bsView) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(bsView);
    }

    /**
     * Rounds with the pattern 0.0: for example "5.67" becomes "5.7" and "6" becomes "6.0". Text
     * that is not a number is logged and shown as "0".
     */
    private String formatBsVal(String value) {
        try {
            Float val = Float.parseFloat(value);
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(val);
        } catch (NumberFormatException e) {
            LogUtils.d("gdAdapter", "formatBSVal error since format");
            return "0";
        }

    }

    /**
     * Starts from 早餐前 and keeps it when the code does not parse or matches no case, so a code such
     * as "9" or "x" yields 早餐前.
     */
    private String getTimeType(final String type) {
        int typeI = 0;
        String typeStr = "早餐前";
        try {
            typeI = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (typeI) {
            case 1:
                typeStr = "早餐前";
                break;
            case 2:
                typeStr = "早餐后";
                break;
            case 3:
                typeStr = "午餐前";
                break;
            case 4:
                typeStr = "午餐前";
                break;
            case 5:
                typeStr = "晚餐前";
                break;
            case 6:
                typeStr = "晚餐前";
                break;
            case 7:
                typeStr = "睡前";
                break;

        }
        return typeStr;
    }

    /**
     * Holds the four text views of one row, stored in the row's tag so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvSection;
        TextView tvValue;
    }
}
