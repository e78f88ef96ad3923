/*
 * Shows blood-pressure readings from the healthData list of a PRequestAiGprsBp, one row per
 * reading with user name, formatted time, high and low values and a status dot. getView reuses
 * rows through a ViewHolder kept in the view tag and fills each row from the reading at that
 * position. takeStatusImg turns the HealthUtils code for the high value into a red or green dot.
 * takeTime reformats the raw time string through DateUtils. Taps on the name go to the listener
 * given to setOnItemInnerClickListener, which has to be set before a name can be tapped.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.common.interfaces.OnItemInnerClickListener;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.core.net.beans.PRequestAiGprsBp;
import com.prinoro.smart.R;

import java.util.Date;

/**
 * 人工智能血压记录适配器
 */
public class AiBpMeasureListAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * May be null or carry null healthData; getCount then reports 0, so getView is not asked for
     * any row.
     */
    public  PRequestAiGprsBp mAiGprsList;
    /**
     * Receives name taps from getView; it stays null until setOnItemInnerClickListener is called.
     */
    OnItemInnerClickListener mOnItemInnerClickListener;

    public AiBpMeasureListAdapter(Context mContext, PRequestAiGprsBp mList) {
        this.mContext = mContext;
        this.mAiGprsList = mList;
    }

    public void setOnItemInnerClickListener(OnItemInnerClickListener mOnItemInnerClickListener) {
        this.mOnItemInnerClickListener = mOnItemInnerClickListener;

    }
    @Override
    public int getCount() {
        if (mAiGprsList != null && mAiGprsList.healthData != null)
            return mAiGprsList.healthData.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mAiGprsList != null && mAiGprsList.healthData != null)
            return mAiGprsList.healthData.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_ai_gprs_measure, null);
            holder.tvMeasureTime = (TextView) convertView.findViewById(R.id.tvMeasureTime);
            holder.tvMeasureValue1 = (TextView) convertView.findViewById(R.id.tvMeasureValueH);
            holder.tvMeasureValue2 = (TextView) convertView.findViewById(R.id.tvMeasureValueL);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvMeasureName);
            holder.ivMeasureStatus = (ImageView) convertView.findViewById(R.id.ivMeasureStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No null check here; this relies on getCount having returned 0 when the wrapper or its
        // list is missing.
        final PRequestAiGprsBp.AiGprsBp hdata = mAiGprsList.healthData.get(position);
        // A null or empty user name is shown as "未知".
        holder.tvName.setText(TextUtils.isEmpty(hdata.u_username) ? "未知" : hdata.u_username);
        holder.tvMeasureTime.setText(takeTime(hdata.uh_addtime));
        holder.tvMeasureValue1.setText(hdata.high_pressure);
        holder.tvMeasureValue2.setText(hdata.low_tension);
        holder.ivMeasureStatus.setImageResource(takeStatusImg(hdata.high_pressure));

        // A new listener is attached on every bind, so the captured position follows the current
        // data even when the view is recycled. It passes -1 and null as the other two arguments.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemInnerClickListener.onClick(position, -1, null);
            }
        });

        return convertView;
    }

    /**
     * Codes 2 and 3 both map to the red dot. Every other code maps to the green dot: for example,
     * 3 gives anno_icon_point_red and 1 gives anno_icon_point_green.
     */
    private int takeStatusImg(String str_hp) {
        int statusBP = HealthUtils.statusHeighBp(str_hp);
        int imgId;
        switch (statusBP) {
            case 2:
                imgId = R.drawable.anno_icon_point_red;
                break;
            case 3:
                imgId = R.drawable.anno_icon_point_red;
                break;
            default:
                imgId = R.drawable.anno_icon_point_green;
                break;
        }
        return imgId;
    }

    /**
     * A null time gives an empty string. Otherwise the string is parsed with
     * getDateWithFormatyymmddhhmmss, and the resulting Date's milliseconds are formatted with
     * getDateWithFormatMMDDHHmm.
     */
    private String takeTime(String time) {
        if (time == null) return "";
        Date date = DateUtils.getDateWithFormatyymmddhhmmss(time);
        String fdate = DateUtils.getDateWithFormatMMDDHHmm(date.getTime());
        return fdate;
    }

    /**
     * Holds the row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tvName;//姓名
        TextView tvMeasureTime;//测量时间
        TextView tvMeasureValue1;//测量血压值
        TextView tvMeasureValue2;//测量血压值

        ImageView ivMeasureStatus;//指标状态
    }
}
