/*
 * Shows the members of one family as rows with an avatar, a name and a selection mark. The
 * selection mark follows each member's isSelect flag, so changing a selection means updating that
 * flag and calling notifyDataSetChanged. Avatars load through Glide from the member's image base
 * URL joined with the image name. The default head drawable is used when there is no image name.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 家庭成员选择界面 显示的 adapter
 */
public class MemberSelectAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * The field is public and read on every call, so edits to it show after the next
     * notifyDataSetChanged.
     */
    public PFamilyDetail mPFamilyDetail;

    public MemberSelectAdapter(Context context, PFamilyDetail familyDetail){
        this.mContext = context;
        this.mPFamilyDetail = familyDetail;
    }

    @Override
    public int getCount() {
        if(null != mPFamilyDetail && null != mPFamilyDetail.list) {
            // The row count is logged each time the list view asks for it.
            LogUtils.d("getCount", "adapter size:" + mPFamilyDetail.list.size());
            return mPFamilyDetail.list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(null != mPFamilyDetail && null != mPFamilyDetail.list) {
            return mPFamilyDetail.list.get(position);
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

            viewContent = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_member_select, null);

            viewHodler.ciHead = (CircleImageView) viewContent.findViewById(R.id.ivIcon);
            viewHodler.tvMemberName = (TextView) viewContent.findViewById(R.id.tvMemberName);
            viewHodler.vSelectTag = viewContent.findViewById(R.id.vSelectTag);

            viewContent.setTag(viewHodler);
        } else {
            viewContent = convertView;
            viewHodler = (ViewHolder) viewContent.getTag();
        }

        // getCount returned a non-zero size for this position, so list is non-null here.
        PFamilyDetail.FamilyMemberBean member = mPFamilyDetail.list.get(position);

        // A non-empty image name starts an asynchronous load. The default head shows both while
        // loading and on error.
        if(!TextUtils.isEmpty(member.u_userimg)) {
            GlideApp.with(mContext).load(member.img_url + member.u_userimg)
                    .placeholder(R.drawable.anno_icon_default_head)
                    .error(R.drawable.anno_icon_default_head)
                    .into(viewHodler.ciHead);
        }else{
            // Clearing first cancels any load still pending on a recycled avatar view, so a
            // previous member's image cannot overwrite the default set next.
            GlideApp.with(mContext).clear(viewHodler.ciHead);
            viewHodler.ciHead.setImageResource(R.drawable.anno_icon_default_head);
        }

        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // the selection changes.
        viewHodler.vSelectTag.setVisibility(member.isSelect ? View.VISIBLE : View.INVISIBLE);

        // The name is set on every bind, which replaces whatever a recycled row showed before.
        viewHodler.tvMemberName.setText(member.u_username);

        return viewContent;
    }

    private void takeAge(String birth){

    }

    class ViewHolder {
        CircleImageView ciHead;
        TextView tvMemberName;
        View vSelectTag;
    }
}
