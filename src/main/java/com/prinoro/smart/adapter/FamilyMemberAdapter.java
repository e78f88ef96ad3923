/*
 * Fills list rows from the member list inside a PFamilyDetail: each row shows an avatar, a
 * relation label, name, age, phone and two formatted health-reading lines. getCount and getItem
 * treat a null detail or a null list as empty, while getView reads the list directly and so relies
 * on the host list only asking for positions below getCount. Rows are recycled through a
 * ViewHolder kept in the view's tag. Every view is rewritten on each bind, so a reused row carries
 * nothing over from its previous member.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;

import de.hdodenhof.circleimageview.CircleImageView;

public class FamilyMemberAdapter extends BaseAdapter {


    /**
     * Both fields are public and can be swapped from outside; after replacing mPFamilyDetail the
     * caller has to call notifyDataSetChanged for the row count to follow.
     */
    public Context mContext;
    public PFamilyDetail mPFamilyDetail;

    public FamilyMemberAdapter(Context context, PFamilyDetail pFamilyDetail) {
        mContext = context;
        mPFamilyDetail = pFamilyDetail;
    }


    @Override
    public int getCount() {
        if (mPFamilyDetail != null && mPFamilyDetail.list != null)
            return mPFamilyDetail.list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPFamilyDetail != null && mPFamilyDetail.list != null)
            return mPFamilyDetail.list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and the findViewById lookups happen once per new row; recycled rows get their
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_family_member_new, null);
            holder.ciHead = convertView.findViewById(R.id.ivIcon);

            holder.tvRelationShipIn = convertView.findViewById(R.id.tvRelationShipIn);
            holder.tvMemberName = convertView.findViewById(R.id.tvMemberName);
            holder.tvRelationShip = convertView.findViewById(R.id.tvRelationShip);
            holder.tvMemberNameAge = convertView.findViewById(R.id.tvMemberNameAge);
            holder.tvMemberPhone = convertView.findViewById(R.id.tvPhone);
            holder.tvMemberGlucoseValue = convertView.findViewById(R.id.tvGlucose);
            holder.tvMemberBp = convertView.findViewById(R.id.tvBloodPress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PFamilyDetail.FamilyMemberBean memberBean = mPFamilyDetail.list.get(position);

        boolean isMe = memberBean.uf_type.equals("2");


        holder.tvMemberPhone.setText(memberBean.u_phone);
        String bsFormat = mContext.getString(R.string.family_care_member_healthGlucosedata);
        String bpFormat = mContext.getString(R.string.family_care_member_healthBlooddata);
        String bsData, heartData, bpHghData, bpLowData;
        // Blank values are shown as "-"; the two pressure values also treat "0" as missing, so a
        // high_pressure of "0" with a low_tension of "78" passes "-" and "78" into bpFormat.
        bsData = TextUtils.isEmpty(memberBean.blood_glucose) ? "-" : memberBean.blood_glucose;
        heartData = TextUtils.isEmpty(memberBean.blood_oxygen_saturation) ? "-" : memberBean.blood_oxygen_saturation;
        bpHghData = TextUtils.isEmpty(memberBean.high_pressure) || memberBean.high_pressure.equals("0") ? "-" : memberBean.high_pressure;
        bpLowData = TextUtils.isEmpty(memberBean.low_tension) || memberBean.low_tension.equals("0") ? "-" : memberBean.low_tension;
        String bs = String.format(bsFormat, bsData, heartData);
        String bp = String.format(bpFormat, bpHghData, bpLowData);

        holder.tvMemberGlucoseValue.setText(bs);
        holder.tvMemberBp.setText(bp);


        // The label falls back to 家人 when uf_relation is not a number. uf_type "2" replaces the
        // looked-up label with 家长, but only after a successful parse, because that check sits
        // inside the try.
        String relationStr = "家人";
        try {
            int relation = Integer.parseInt(memberBean.uf_relation);
            relationStr = FamilyManage.getInstance().getRelationShip(relation);
            if (memberBean.uf_type.equals("2"))
                relationStr = "家长";

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With an image name the URL is img_url plus u_userimg and the small in-avatar label is
        // hidden. Without one, clearing the Glide request first stops an earlier load for a
        // recycled row from later overwriting the default icon.
        if (!TextUtils.isEmpty(memberBean.u_userimg)) {

            GlideApp.with(mContext).load(memberBean.img_url + memberBean.u_userimg).placeholder(R.drawable.anno_icon_family_member_b).error(R.drawable.anno_icon_family_member_b).into(holder.ciHead);

            holder.tvRelationShipIn.setVisibility(View.GONE);
            holder.tvRelationShipIn.setText(relationStr);
        } else {
            GlideApp.with(mContext).clear(holder.ciHead);
            holder.ciHead.setImageResource(R.drawable.anno_icon_family_member_b);
            holder.tvRelationShipIn.setVisibility(View.VISIBLE);
            holder.tvRelationShipIn.setText(relationStr);
        }
        // The second relation text is filled in both cases, unlike the in-avatar one, whose
        // visibility depends on whether an image exists.
        holder.tvRelationShip.setText(relationStr);
        holder.tvMemberName.setText(memberBean.u_username);
        holder.tvMemberNameAge.setText(memberBean.age + "岁");

        return convertView;
    }

    private void takeAge(String agedata) {
    }

    /**
     * Caches one row's views so getView skips repeated lookups; it is created only when a row is
     * first inflated.
     */
    class ViewHolder {
        CircleImageView ciHead;
        TextView tvRelationShipIn;
        TextView tvMemberName;
        TextView tvRelationShip;
        TextView tvMemberNameAge;
        TextView tvMemberPhone;
        TextView tvMemberGlucoseValue;
        TextView tvMemberBp;


    }
}
