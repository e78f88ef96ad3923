/*
 * Shows the doctors in a PDoctorList response, one row per doctor with name, technical title,
 * hospital with specialty, and strengths. Count, items and rows all come from the response's list
 * field. A null response or a null list gives an empty list view.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PDoctorList;
import com.prinoro.smart.R;

/**
 * 专家问诊 数据显示
 */
public class SpecialListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The response object is kept as passed in, and its list is read on every adapter call.
     */
    private PDoctorList mDoctorList;

    public SpecialListAdapter(Context context, PDoctorList doctorList){
        this.mContext = context;
        this.mDoctorList = doctorList;
    }

    @Override
    public int getCount() {
        // Both the response and its list are checked, because either may be null.
        if(null != mDoctorList && null != mDoctorList.list){
            return mDoctorList.list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null != mDoctorList && null != mDoctorList.list) {
            return mDoctorList.list.get(position);
        }
        return null;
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

            // Inflating with a null parent means the layout's own root layout parameters are not
            // applied to the row.
            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_special_list, null);
            viewHodler.tvName = (TextView) viewContent.findViewById(R.id.tvSpecialName);
            viewHodler.tvProfess = (TextView) viewContent.findViewById(R.id.tvProfess);
            viewHodler.tvSpecialInf = (TextView) viewContent.findViewById(R.id.tvSpecialInf);
            viewHodler.tvSpecialExpert = (TextView) viewContent.findViewById(R.id.tvSpecialExpert);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }

        // getCount only gave a size when list was non-null, so list exists at any position asked
        // for here.
        PDoctorList.Doctor doctor = mDoctorList.list.get(position);
        viewHodler.tvName.setText(doctor.name);
        viewHodler.tvProfess.setText(doctor.technical_title);
        // Hospital and specialty share one line separated by two spaces. Java string concatenation
        // prints a null field as the text "null".
        viewHodler.tvSpecialInf.setText(doctor.hospital+"  "+doctor.specialty_name);
        // The strengths text is shown after a fixed label.
        viewHodler.tvSpecialExpert.setText("擅长："+doctor.be_good_at);

        return viewContent;
    }

    /**
     * Each field is filled once when a row is first inflated, then reused for every later bind of
     * that view.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvOrganize;
        TextView tvProfess;
        TextView tvSpecialInf;
        TextView tvSpecialExpert;
    }
}
