/*
 * Shows the rows of a PSpecialMsgLastList, each giving a name, a kind, a time and the last message
 * text. A null response or a null list gives no rows. Views are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PSpecialMsgLastList;
import com.prinoro.smart.R;

/**
 * 专家医生列表
 */

public class SpecialMsgLastAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * This field is public and read on every call, so replacing or editing it takes effect on the
     * next notifyDataSetChanged.
     */
    public PSpecialMsgLastList mSpecialMsgLastList;

    public SpecialMsgLastAdapter(Context context, PSpecialMsgLastList specialMsgLastList){
        this.mContext = context;
        this.mSpecialMsgLastList = specialMsgLastList;
    }

    @Override
    public int getCount() {
        // Both levels are null-checked, so a response without a list still yields an empty list
        // view.
        if(null != mSpecialMsgLastList && null != mSpecialMsgLastList.list){
            return mSpecialMsgLastList.list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null != mSpecialMsgLastList && null != mSpecialMsgLastList.list) {
            return mSpecialMsgLastList.list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        View viewContent;
        if (null == convertView) {
            viewHodler = new ViewHolder();

            // Child views are looked up once per new row and stored in the holder, so later binds
            // skip findViewById.
            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_special_msg_last, null);
            viewHodler.tvName = (TextView) viewContent.findViewById(R.id.tvSpecialName);
            viewHodler.tvProfess = (TextView) viewContent.findViewById(R.id.tvProfess);
            viewHodler.tvTime = (TextView) viewContent.findViewById(R.id.tvMsgTimeLast);
            viewHodler.tvLastMsg = (TextView) viewContent.findViewById(R.id.tvSpecialMsgLast);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }

        // Reached only for positions below the size reported by getCount, so list is non-null
        // here.
        PSpecialMsgLastList.SpecialMsgLast msgLast = mSpecialMsgLastList.list.get(position);
        viewHodler.tvName.setText(msgLast.name);
        viewHodler.tvProfess.setText(msgLast.kind);
        // The time is the response's string and is displayed unformatted.
        viewHodler.tvTime.setText(msgLast.time);
        viewHodler.tvLastMsg.setText(msgLast.lastMsg);

        return viewContent;
    }

    /**
     * This holder is attached as the row view's tag and read back when the view is recycled.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvProfess;
        TextView tvTime;
        TextView tvLastMsg;
    }
}
