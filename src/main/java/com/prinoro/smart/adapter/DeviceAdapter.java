/*
 * Lists BLEDevice objects in rows showing the name and MAC address from getName and getMacAddress.
 * It inflates the same adapter_item_device layout used by BtDeviceAdapter but binds only the two
 * text views, so the bind icon keeps whatever state the layout defines. Rows are recycled through
 * a ViewHolder kept in the view tag. A null list counts as empty.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.smart.R;
import com.oblavex.smartdevice.api.bean.BLEDevice;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * getCount and getItem treat null as empty; getView reads the list without a check.
     */
    public List<BLEDevice> deviceList;

    public DeviceAdapter(Context mContext, List<BLEDevice> mList) {
        this.mContext = mContext;
        this.deviceList = mList;
    }

    @Override
    public int getCount() {
        if (deviceList != null && deviceList != null)
            return deviceList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (deviceList != null && deviceList != null)
            return deviceList.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_device, null);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
            holder.tvDeviceMac = (TextView) convertView.findViewById(R.id.tvDeviceMac);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is assumed valid because the list reports its size through getCount.
        BLEDevice mDevice = deviceList.get(position);
        holder.tvDeviceName.setText(mDevice.getName());
        holder.tvDeviceMac.setText(mDevice.getMacAddress());
        return convertView;
    }

    class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceMac;
    }
}
