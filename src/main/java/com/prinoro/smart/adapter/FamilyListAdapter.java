/*
 * Lists families from a PFamilyList, one row per FamilyBean with a name and a creation time.
 * getView inflates adapter_item_family once per row, caching its title and abstract TextViews in a
 * ViewHolder kept in the view tag. On every call it rebinds them from the entry at the position.
 * getCount and getItem treat a null wrapper or a null list as empty.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PFamilyList;
import com.prinoro.smart.R;

/**
 * 家庭列表
 */
public class FamilyListAdapter extends BaseAdapter {

    public Context mContext;
    public PFamilyList mPFamilyList;

    public FamilyListAdapter(Context mContext, PFamilyList mList) {
        this.mContext = mContext;
        this.mPFamilyList = mList;
    }

    @Override
    public int getCount() {
        if (mPFamilyList != null && mPFamilyList.list != null)
            return mPFamilyList.list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPFamilyList != null && mPFamilyList.list != null)
            return mPFamilyList.list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_family, null);
            // The layout's generic title view is used for the family name and its abstract view
            // for the creation time.
            holder.tvFamilyName = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvFamilyCreateTime = (TextView) convertView.findViewById(R.id.tvAbstract);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No null check; this relies on getCount having reported 0 when the list is missing.
        PFamilyList.FamilyBean mFamilyBean = mPFamilyList.list.get(position);

        // The row title comes from the bean's u_username field.
        holder.tvFamilyName.setText(mFamilyBean.u_username);
        // The creation time string is shown as received, without parsing or formatting.
        holder.tvFamilyCreateTime.setText(mFamilyBean.uf_addtime);
        return convertView;
    }

    class ViewHolder {
        TextView tvFamilyName;
        TextView tvFamilyCreateTime;
    }
}
