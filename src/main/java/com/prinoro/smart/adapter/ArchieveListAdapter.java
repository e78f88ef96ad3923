/*
 * Displays the entries of a PArchieveList's list, one row per archive record showing name,
 * organization, subject, health time and conclusion. getCount and getItem treat a null wrapper or
 * a null list as empty. getView inflates adapter_item_archieve once per row and caches its five
 * TextViews in a ViewHolder kept in the view tag. On every call it rebinds them from the entry at
 * the position.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.smart.R;

/**
 * 档案列表
 */
public class ArchieveListAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Read on each adapter call, so a replaced object or list shows only when the list asks again,
     * for example after notifyDataSetChanged.
     */
    public PArchieveList mPArchieveList;

    public ArchieveListAdapter(Context mContext, PArchieveList mList) {
        this.mContext = mContext;
        this.mPArchieveList = mList;
    }

    @Override
    public int getCount() {
        if (mPArchieveList != null && mPArchieveList.list != null)
            return mPArchieveList.list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPArchieveList != null && mPArchieveList.list != null)
            return mPArchieveList.list.get(position);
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
            // Inflating with a null parent drops the root's layout parameters from the XML; the
            // list view supplies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_archieve, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.tvOrganize = (TextView) convertView.findViewById(R.id.tvOrganize);
            holder.tvKind = (TextView) convertView.findViewById(R.id.tvKind);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Not null-checked; it depends on getCount having reported 0 when the data is missing.
        PArchieveList.Archieve mArchieve = mPArchieveList.list.get(position);
        holder.tvName.setText(mArchieve.name);
        holder.tvOrganize.setText(mArchieve.organization);
        // Strings are shown exactly as received, with no date formatting; healthtime goes to the
        // time view and subject to the kind view.
        holder.tvTime.setText(mArchieve.healthtime);
        holder.tvKind.setText(mArchieve.subject);
        holder.tvStatus.setText(mArchieve.conclusion);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;//姓名
        TextView tvOrganize;//检测机构
        TextView tvKind;//检查类别
        TextView tvTime;//时间
        TextView tvStatus;//状态
    }
}
