/*
 * Lists consultation summaries from a PConsultLiteList: doctor name, a status line ending in the
 * start time, the question title and a type icon. getView inflates adapter_item_consult_lite once
 * per row with a ViewHolder cache, then binds the entry at the position. getTime turns the server
 * time string into MM-dd HH:mm by first getting milliseconds from DateUtils and then formatting
 * them with SimpleDateFormat. A null wrapper or null list counts as empty.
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

import com.prinoro.common.utils.DateUtils;
import com.prinoro.core.net.beans.PConsultLiteList;
import com.prinoro.smart.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsultLiteListAdapter extends BaseAdapter {

    private Context mContext;
    private PConsultLiteList mConsultLiteList;

    public ConsultLiteListAdapter(Context mContext, PConsultLiteList mList) {
        this.mContext = mContext;
        this.mConsultLiteList = mList;
    }

    @Override
    public int getCount() {
        if (mConsultLiteList != null && mConsultLiteList.list != null)
            return mConsultLiteList.list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mConsultLiteList != null && mConsultLiteList.list != null)
            return mConsultLiteList.list.get(position);
        else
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_consult_lite, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvConsultStatus = (TextView) convertView.findViewById(R.id.tvConsultStatus);
            holder.tvConsultIssue = (TextView) convertView.findViewById(R.id.tvConsultIssue);
            holder.ivConsultType = (ImageView) convertView.findViewById(R.id.ivConsultType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Not null-checked; this relies on getCount having returned 0 when the data is missing.
        PConsultLiteList.ConsultLite mConsult = mConsultLiteList.list.get(position);
        // A null or empty name falls back to "医生".
        holder.tvName.setText(TextUtils.isEmpty(mConsult.name) ? "医生" : mConsult.name);
        // The status text always uses the fixed "咨询中" prefix; no status field of the entry is
        // read.
        holder.tvConsultStatus.setText("咨询中 | " + getTime(mConsult.addtime));
        holder.tvConsultIssue.setText(mConsult.title);
        // A type of "1" selects the freetag icon and any other value selects the texttag icon.
        // equals is called on type itself, so a null type throws here.
        holder.ivConsultType.setImageResource(mConsult.type.equals("1") ? R.drawable.anno_icon_consult_type_freetag : R.drawable.anno_icon_consult_type_texttag);
        return convertView;
    }

    /**
     * 将服务器端的时间转换为形如MM-dd HH:mm的时间
     *
     * @param addTime 服务器端的时间
     * @return 格式MM-dd HH:mm
     */
    private String getTime(String addTime) {
        // The server string is turned into epoch milliseconds by DateUtils before being
        // reformatted.
        long mills = DateUtils.getTimeFromeFormatDate(addTime);
        Date mDate = new Date(mills);
        // A new formatter is built on each call and uses the device's default time zone and
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        return formatter.format(mDate);
    }

    class ViewHolder {
        TextView tvName;
        TextView tvConsultStatus;
        TextView tvConsultIssue;
        ImageView ivConsultType;
    }
}
