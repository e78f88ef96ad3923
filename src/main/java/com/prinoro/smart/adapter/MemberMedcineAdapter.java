/*
 * Shows every medication schedule held by ScheduleManager as a row with a title, a reminder date
 * range, the time points and the medication content. Row taps and long presses are forwarded to a
 * listener with the schedule id. The list is fetched from the manager at construction and again on
 * each notifyDataSetChanged call, so callers refresh by calling that method after the manager's
 * data changes. getHeight inflates every row off-screen and adds up their measured heights.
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
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.schedule.ScheduleManager;
import com.prinoro.smart.bussiness.schedule.beans.ScheduldBean;
import com.prinoro.smart.bussiness.schedule.beans.ScheduleDay;

import java.util.List;

/**
 * 服务方案 list 显示的 adapter
 */
public class MemberMedcineAdapter extends BaseAdapter {
    Context mContext;
    OnMedItemClickListener mOnMedItemClickListener;
    /**
     * This field is reassigned only from ScheduleManager, in the constructor and in
     * notifyDataSetChanged.
     */
    List<ScheduldBean> mScheduleList;

    public MemberMedcineAdapter(Context context) {
        this.mContext = context;

        this.mScheduleList = ScheduleManager.getInstance().getMedcineSchedules();
    }

    /**
     * Both click handlers call this listener directly, so it has to be set before any row is
     * tapped or long-pressed.
     */
    public void setOnMedItemClickListener(OnMedItemClickListener itemClickListener){
        this.mOnMedItemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        if(null != mScheduleList){
            return mScheduleList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null != mScheduleList){
            return mScheduleList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHodler;
        View viewContent;
        if (null == convertView) {
            viewHodler = new ViewHolder();

            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_member_mecine, null);

            viewHodler.tvMedName = (TextView) viewContent.findViewById(R.id.tvMedcineTitle);
            viewHodler.tvMedDsc = (TextView) viewContent.findViewById(R.id.tvMedcineDsc);
            viewHodler.tvMedDay = (TextView) viewContent.findViewById(R.id.tvMedcineDay);
            viewHodler.tvMedTime = (TextView) viewContent.findViewById(R.id.tvMedcineTime);
            viewHodler.tvMedContent = (TextView) viewContent.findViewById(R.id.tvMedcineContent);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }
        // The schedule is captured as final so each row's handlers report the id of the schedule
        // bound in this call.
        final ScheduldBean schedule = mScheduleList.get(position);

        // A null or empty title falls back to the generic label.
        String medTitle = TextUtils.isEmpty(schedule.title) ? "方案" : schedule.title;
        viewHodler.tvMedName.setText(medTitle);
        // The start and end days are each formatted by DateUtils and shown as a range.
        viewHodler.tvMedDay.setText("提醒周期:"+DateUtils.getDateWithFormatYYYYMMDD(schedule.startDay)
                +"  至  "+DateUtils.getDateWithFormatYYYYMMDD(schedule.endDay));

        if(null != schedule && null != schedule.scheduleDayList){
            String timeText = "用药时间点:";
            String medContent = "";
            // This loop builds one line of time points and skips entries that are null or have a
            // negative hour or minute. For example, entries 8:0, -1:30 and 20:15 append "  8:0
            // 20:15".
            for(int i=0; i < schedule.scheduleDayList.size(); i++) {
                ScheduleDay scheduleDay = schedule.scheduleDayList.get(i);
                if(null == scheduleDay || scheduleDay.hour < 0 || scheduleDay.minute < 0){
                    continue;
                }
                timeText += ("  " + scheduleDay.hour + ":" + scheduleDay.minute);
                // Among the kept entries, only the last non-empty content survives, because each
                // one overwrites the one before.
                if(!TextUtils.isEmpty(scheduleDay.content)){
                    medContent = scheduleDay.content;
                }
            }
            viewHodler.tvMedTime.setText(timeText);

            // When no entry carries content, a label saying the content is unspecified is shown
            // instead.
            if(TextUtils.isEmpty(medContent)){
                viewHodler.tvMedContent.setText("服药内容：未说明");
            }else{
                viewHodler.tvMedContent.setText("服药内容:"+medContent);
            }
        } else {
            // Without a day list, both fields are still reset, so a recycled view does not keep
            // text from a previous schedule.
            viewHodler.tvMedTime.setText("用药时间点:");
            viewHodler.tvMedContent.setText("服药内容：未说明");
        }

        // Listeners are replaced on every bind, so a reused view reports the schedule it currently
        // shows.
        viewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMedItemClickListener.OnItemClick(schedule.id);
            }
        });

        viewContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnMedItemClickListener.OnLongClick(schedule.id);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return viewContent;
    }

    class ViewHolder {
        public TextView tvMedName;
        public TextView tvMedDsc;
        public TextView tvMedDay;
        public TextView tvMedTime;
        public TextView tvMedContent;
    }

    /**
     * 获取列表高度
     */
    public int getHeight(){
        View view;
        int listviewHeight=0;
        // Each row is built fresh with no parent and measured with measure(0, 0), which is an
        // UNSPECIFIED spec of size 0. The sum is therefore each row's natural height, with no
        // dividers or list padding added.
        for (int i = 0, len = getCount(); i < len; i++) {
            view = getView(i, null, null);
            view.measure(0,0);
            listviewHeight += view.getMeasuredHeight() ;
        }
        return listviewHeight;
    }

    /**
     * This callback receives the id of the schedule in the tapped or long-pressed row.
     */
    public interface OnMedItemClickListener{
        void OnItemClick(long id);
        void OnLongClick(long id);
    }

    /**
     * 调用此方法进行更新
     */
    @Override
    public void notifyDataSetChanged() {
        //更新一下数据
        this.mScheduleList = ScheduleManager.getInstance().getMedcineSchedules();

        // The list is reloaded before super runs, so the attached view redraws against the fresh
        // data.
        super.notifyDataSetChanged();
    }
}
