/*
 * Binds the entries of a PKnowledgeList to rows that show each entry's title and description.
 * getCount and getItem treat a null container or a null list as empty, while getView indexes the
 * list directly. getView recycles rows through a ViewHolder kept in the view's tag.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PKnowledgeList;
import com.prinoro.smart.R;

public class KnowledgeAdapter extends BaseAdapter {

    /**
     * Both fields are public; after replacing mKnolwedgeList the caller has to call
     * notifyDataSetChanged for the row count to follow.
     */
    public Context mContext;
    public PKnowledgeList mKnolwedgeList;

    public KnowledgeAdapter(Context context, PKnowledgeList listData) {
        mContext = context;
        mKnolwedgeList = listData;
    }

    @Override
    public int getCount() {
        if (mKnolwedgeList != null && mKnolwedgeList.list != null)
            return mKnolwedgeList.list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mKnolwedgeList != null && mKnolwedgeList.list != null)
            return mKnolwedgeList.list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_knowledge, null);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvAbstract = convertView.findViewById(R.id.tvAbstract);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never shows a previous entry's title
        // or description.
        PKnowledgeList.Knowledge data = mKnolwedgeList.list.get(position);


        holder.tvTitle.setText(data.news_title);
        holder.tvAbstract.setText(data.news_describe);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAbstract;


    }
}
