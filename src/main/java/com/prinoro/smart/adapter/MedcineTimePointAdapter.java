/*
 * Lists the reminder time points of one medication schedule. The caller passes a list of
 * ScheduleDay entries, and each row shows one entry's hour and minute with its content text. Rows
 * reuse recycled views through a ViewHolder kept in each view's tag.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.schedule.beans.ScheduleDay;

import java.util.List;

/**
 * 用药各提醒时间点
 */

public class MedcineTimePointAdapter extends BaseAdapter{
    Context mContext;
    List<ScheduleDay> mScheduleDayList;

    /**
     * The caller's list is stored as given. A null list makes the adapter report zero rows.
     */
    public MedcineTimePointAdapter(Context context, List<ScheduleDay> scheduleDayList){
        this.mContext = context;
        this.mScheduleDayList = scheduleDayList;
    }

    @Override
    public int getCount() {
        if(null != mScheduleDayList){
            return mScheduleDayList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null != mScheduleDayList){
            return mScheduleDayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHodler;
        View viewContent;
        // Child views are inflated and looked up only for a fresh row. A recycled row already
        // carries its holder in the tag set just below.
        if (null == convertView) {
            viewHodler = new ViewHolder();

            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_medcine_timepoint, null);
            viewHodler.tvTimePoint = (TextView) viewContent.findViewById(R.id.tvTimePoint);
            viewHodler.tvContent = (TextView) viewContent.findViewById(R.id.tvContent);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }

        ScheduleDay scheduleDay = mScheduleDayList.get(position);
        // Hour and minute are joined without zero padding, so hour 8 and minute 5 show as "8:5".
        viewHodler.tvTimePoint.setText(""+scheduleDay.hour+":"+scheduleDay.minute);
        viewHodler.tvContent.setText(scheduleDay.content);

        return viewContent;
    }

    class ViewHolder {
        public TextView tvTimePoint;
        public TextView tvContent;
    }
}
