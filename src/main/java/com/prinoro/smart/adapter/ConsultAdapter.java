/*
 * Renders an online consultation chat log from a list of PConsulInf, styling each row by who sent
 * it. Entries of type 1 are drawn as the user's own message, and any other type as the doctor's.
 * Rows are recycled through a ViewHolder held in the view tag, so each branch resets every
 * property the other branch changes.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.core.net.beans.PConsulInf;
import com.prinoro.smart.R;

import java.util.List;

//问诊记录适配器-在线问诊聊天记录
public class ConsultAdapter extends BaseAdapter {

    Context mContext;
    /**
     * A null list is treated as empty by getCount and getItem; getView reads it without a check.
     */
    List<PConsulInf> mConsultList;

    public ConsultAdapter(Context mContext, List<PConsulInf> mList) {
        this.mContext = mContext;
        this.mConsultList = mList;
    }

    @Override
    public int getCount() {
        if (mConsultList != null)
            return mConsultList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mConsultList != null)
            return mConsultList.get(position);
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
            // Chat rows reuse the adapter_item_feedback layout.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_feedback, null);
            holder = new ViewHolder();
            holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
            holder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
            holder.llMsg = (LinearLayout) convertView.findViewById(R.id.llMsg);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvUsername);
            holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PConsulInf mPConsulInf = mConsultList.get(position);
        // Type 1 gets "我" right-aligned, white text on the ocu_consult_msg_me bubble and only the
        // right avatar. Any other type, such as 0 or 2, gets "医生" left-aligned with black text on
        // the ocu_consult_msg_dr bubble and only the left avatar.
        if (mPConsulInf.type == 1) {
            holder.llMsg.setBackgroundResource(R.drawable.ocu_consult_msg_me);
            holder.tvMsg.setTextColor(mContext.getResources().getColor(R.color.white));
            // INVISIBLE rather than GONE keeps the hidden avatar's space in the layout, so the
            // bubble stays inset on both sides.
            holder.ivLeft.setVisibility(View.INVISIBLE);
            holder.ivRight.setVisibility(View.VISIBLE);
            holder.tvName.setText("我");
            holder.tvName.setGravity(Gravity.RIGHT);
        } else {
            holder.llMsg.setBackgroundResource(R.drawable.ocu_consult_msg_dr);
            holder.tvMsg.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.ivLeft.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.INVISIBLE);
            holder.tvName.setText("医生");
            holder.tvName.setGravity(Gravity.LEFT);
        }
        // The message text is set after the branch, for both senders.
        holder.tvMsg.setText(mPConsulInf.content);
        return convertView;
    }

    class ViewHolder {
        public ImageView ivLeft;
        public ImageView ivRight;
        public LinearLayout llMsg;
        public TextView tvName;
        public TextView tvMsg;
    }
}
