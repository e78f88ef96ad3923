/*
 * Shows message-center entries from a caller-supplied list. Each row has title, content and time
 * text, plus an icon chosen by the message's type string. Rows reuse views through a ViewHolder
 * kept in the view tag.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.message.beans.MessageBean;

import java.util.List;

/**
 * 消息中心数据显示
 */

public class MessageAdapter extends BaseAdapter{
    public Context mContext;
    /**
     * The list is held by reference and read on each getCount, getItem and getView call.
     */
    public List<MessageBean> mListMessage;

    public MessageAdapter(Context context, List<MessageBean> messages){
        this.mContext = context;

        this.mListMessage = messages;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        if(null == mListMessage){
            return 0;
        }

        return mListMessage.size();
    }

    @Override
    public Object getItem(int position) {
        if(null == mListMessage){
            return null;
        }

        return mListMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        View viewContent;
        if (null == convertView) {
            viewHodler = new ViewHolder();

            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_message, null);

            viewHodler.tvTitle = (TextView) viewContent.findViewById(R.id.tvTitle);
            viewHodler.tvMessage = (TextView) viewContent.findViewById(R.id.tvMessage);
            viewHodler.tvTime = (TextView) viewContent.findViewById(R.id.tvMessageTime);
            viewHodler.ivType = (ImageView) viewContent.findViewById(R.id.ivIcon);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }

        MessageBean message = mListMessage.get(position);
        viewHodler.tvTitle.setText(message.title);
        viewHodler.tvMessage.setText(message.uw_content);
        // The time is a stored string and is shown without formatting.
        viewHodler.tvTime.setText(message.uw_addtime);

        // The measure icon is the default. Type "1" switches to the alarm icon and one further
        // literal match switches to the system icon, so a null or any other type keeps the measure
        // icon.
        int imgResId = R.drawable.anno_icon_message_center_measure;
        if("1".equals(message.uw_type)){    //1为预警
            imgResId = R.drawable.anno_icon_message_center_alarm;
        }else if("".equals(message.uw_type)){
            imgResId = R.drawable.anno_icon_message_center_sys;
        }

        // The icon is set on every bind, so a recycled row drops the previous message's icon.
        viewHodler.ivType.setImageResource(imgResId);
        return viewContent;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        TextView tvTime;
        ImageView ivType;
    }
}
