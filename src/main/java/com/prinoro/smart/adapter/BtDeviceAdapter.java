/*
 * Lists BluetoothDevice objects by name and hardware address and marks the one whose address
 * equals the stored bound MAC. setCurBindMac records that address. getView inflates
 * adapter_item_device with a ViewHolder cache, fills in name and address, then shows or hides the
 * bind icon by comparing addresses. A null device list counts as empty.
 */
package com.prinoro.smart.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.smart.R;

import java.util.List;

/**
 * 蓝牙设备列表
 * 显示当前绑定的设备；
 */
public class BtDeviceAdapter extends BaseAdapter {

    /**
     * Starts as an empty string and is never set to null, so the equals call in getView cannot
     * throw on it.
     */
    String mCurBindMac = "";
    public Context mContext;
    public List<BluetoothDevice> deviceList;

    public BtDeviceAdapter(Context mContext, List<BluetoothDevice> mList) {
        this.mContext = mContext;
        this.deviceList = mList;
    }

    public void setCurBindMac(String curMac) {
        // Null or empty input is ignored and the earlier MAC is kept, so this method cannot clear
        // the marker.
        if (!TextUtils.isEmpty(curMac)) {
            mCurBindMac = curMac;//当前绑定设备的MAC地址；
        }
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
            holder.ivIsBind = (ImageView) convertView.findViewById(R.id.ivIsBind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice mDevice = deviceList.get(position);
        holder.tvDeviceName.setText(mDevice.getName());
        holder.tvDeviceMac.setText(mDevice.getAddress());

        // Uses an exact, case-sensitive String.equals called on the stored MAC, so a device with a
        // null address simply compares false.
        if (mCurBindMac.equals(mDevice.getAddress())) {
            // Both branches set visibility, so a recycled row never keeps the icon from the device
            // it showed before.
            holder.ivIsBind.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsBind.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views stored in the row's tag so each row is inflated and searched only once.
     */
    class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceMac;
        ImageView ivIsBind;

    }
}
