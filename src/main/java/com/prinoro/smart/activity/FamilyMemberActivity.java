/*
 * Shows one family member's profile and measurement history. initData takes the member from the
 * "memberInf" extra, keeps its id, and asks UserManager once for history. The history fills a
 * ListView, or the empty-data view when there is none. onResume reloads the member from
 * FamilyManage by that id on every return, so changes made in MemberEditActivity appear, and the
 * screen closes if the lookup gives null. The title bar's edit action opens MemberEditActivity,
 * and its label is set only when FamilyManage.isFamilyOrder() is true or isMe matches the member.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.core.net.beans.PRequestOcuAllData;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.HistoryMeasureListAdapter;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Description：家庭成员信息
 */
public class FamilyMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    LinearLayout llEmptyData;
    CustomTitlebar mTitlebar;
    CircleImageView ciHead;//头像
    TextView tvMemberName;//名称
    TextView tvMemberAge;//年龄
    TextView tvMemberPhone;//手机
    TextView tvBloodType;//血型
    TextView tvconstellation;//星座
    /**
     * Relation label placed over the default avatar; shown only when the member has no photo.
     */
    TextView tvRelationShipIn;//关系
    /**
     * Relation label outside the avatar, set in every case.
     */
    TextView getTvRelationShipOut;//关系

    ListView lvHistoryMeasure;//测量记录
    HistoryMeasureListAdapter mHistoryMeasureListAdapter;//测量记录
    /**
     * The single instance handed to the adapter; responses are copied into it rather than
     * replacing it, so the adapter keeps reading the same object.
     */
    PRequestOcuAllData mMeasureData;//测量信息


    PFamilyDetail.FamilyMemberBean mMember;//成员信息
    /**
     * Kept from the intent so onResume can fetch a fresh copy each time the screen returns.
     */
    String memberId;//成员id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);

        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();

            // onCreate has already run initData, so memberId is set here; the intent's copy is
            // replaced by FamilyManage's current one.
            mMember = FamilyManage.getInstance().getMember(memberId);
            if (mMember != null) {
                updateMemberInf();
            } else {
                finish();
            }
    }

    private void initData() {
        mMember = (PFamilyDetail.FamilyMemberBean) getIntent().getSerializableExtra("memberInf");

        if (mMember != null) {
            memberId = mMember.u_uid;
        }

        //历史检测数据
        mMeasureData = new PRequestOcuAllData();
        // The adapter is bound to the empty holder before the request, so the list exists and can
        // be refreshed when data arrives.
        mHistoryMeasureListAdapter = new HistoryMeasureListAdapter(this, mMeasureData);
        lvHistoryMeasure.setAdapter(mHistoryMeasureListAdapter);

        //查询
        queryMemberMeasureData();
    }

    private void initView() {
        llEmptyData = findViewById(R.id.llEmptyData);
        ciHead = findViewById(R.id.ivFamilyHead);
        tvMemberName = findViewById(R.id.tvMemberName);
        tvRelationShipIn = findViewById(R.id.tvRelationShip);
        getTvRelationShipOut = findViewById(R.id.tvRelationShipOut);
        tvMemberAge = findViewById(R.id.tvMemberAge);
        tvMemberPhone = findViewById(R.id.tvPhone);
        tvBloodType = findViewById(R.id.tvBloodType);
        tvconstellation = findViewById(R.id.tvconstellation);

        lvHistoryMeasure = findViewById(R.id.lvMeasureHistory);


        //初始化标题栏
        initTitlebar();
    }


    /**
     * 设置导航栏
     */
    private void initTitlebar() {
        mTitlebar = findViewById(R.id.ctFamilyMember);

        mTitlebar.initCustom("", 0, "家人详情", "", -1);
        // The right button opens the member editor; its text stays empty until updateMemberInf
        // sets it.
        mTitlebar.setButtonOnClickCallback((CustomTitlebar.ButtonType type, View v) -> {
            switch (type) {
                case LeftimgBtn:
                    finish();
                    break;
                case RighttvBtn:

                    goEditMember();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBar() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }


    /**
     * 更新成员信息
     */
    private void updateMemberInf() {
        String text = "";
        try {
            // For example, uf_relation "3" looks up relation 3, and a non-numeric value such as ""
            // lands in the catch and shows "家人". A uf_type of "2" replaces the looked-up text with
            // "家长".
            int type = Integer.parseInt(mMember.uf_relation);
            text = FamilyManage.getInstance().getRelationShip(type);
            if (mMember.uf_type.equals("2")) {
                text = "家长";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            text = "家人";
        }

        tvMemberName.setText(mMember.u_username);
        tvMemberAge.setText(mMember.age + "岁");
        tvMemberPhone.setText(mMember.u_phone);
        // The stored blood-type value is mapped by FamilyManage, then wrapped as "血型:" plus the
        // result plus "型".
        tvBloodType.setText("血型:" + FamilyManage.getInstance().getBloodType(mMember.u_blood_type) + "型");
        tvconstellation.setText("星座:" + mMember.constellation);

        //更新头像
        if (!TextUtils.isEmpty(mMember.u_userimg)) {
            // Same pattern as the family avatar: base img_url followed by the relative file name,
            // with the default member icon as placeholder and on error.
            GlideApp.with(this).load(mMember.img_url + mMember.u_userimg).placeholder(R.drawable.anno_icon_family_member_r)
                .error(R.drawable.anno_icon_family_member_r)
                .into(ciHead);
            // With a photo, the relation label over the avatar is hidden but still given the text.
            tvRelationShipIn.setVisibility(View.GONE);
            tvRelationShipIn.setText(text);
        } else {
            ciHead.setImageResource(R.drawable.anno_icon_family_member_r);
            tvRelationShipIn.setVisibility(View.VISIBLE);
            tvRelationShipIn.setText(text);

        }

        getTvRelationShipOut.setText(text);


        //成员是否我自己创建的
        if (FamilyManage.getInstance().isFamilyOrder() || FamilyManage.getInstance().isMe(mMember.u_uid)) {
            mTitlebar.setRightTxt("编辑");
        }

    }

    /**
     * 测量记录
     */
    private void updateMemberMeasure() {
        lvHistoryMeasure.setVisibility(View.VISIBLE);
        llEmptyData.setVisibility(View.GONE);
        if (mMeasureData != null) {
            if (mMeasureData.list != null) {
                mMeasureData.list.size();
            }
        }
        // The adapter holds mMeasureData itself, so notifying it is enough to redraw with the
        // copied rows.
        mHistoryMeasureListAdapter.notifyDataSetChanged();
    }

    private void updateEmptyData() {
        llEmptyData.setVisibility(View.VISIBLE);
        lvHistoryMeasure.setVisibility(View.GONE);
    }

    /**
     * 请求测量数据
     */
    private void queryMemberMeasureData() {
        UserManager.getInstance().queryMemberMeasureData(0, mMember.u_uid, new OnCallback<PRequestOcuAllData>() {
            @Override
            public void onCallback(int code, String msg, PRequestOcuAllData result) {
                // 1000 with rows shows the list; 1000 with a null or empty list, or code 301,
                // shows the empty view; any other code only shows the server message.
                if (code == 1000) {
                    if (result != null && result.list != null && !result.list.isEmpty()) {
                        // Copying into the existing object keeps the adapter's reference valid.
                        mMeasureData.copy(result);
                        updateMemberMeasure();
                    } else {
                        updateEmptyData();
                    }
                } else if (code == 301) {
                    updateEmptyData();
                } else {
                    ToastUtils.showShortToast(FamilyMemberActivity.this, msg);
                }

            }
        });
    }

    /**
     * 编辑家人信息
     */
    private void goEditMember() {
        Intent intent = new Intent(this, MemberEditActivity.class);
        // Passes the copy most recently reloaded in onResume, not the original intent object.
        intent.putExtra("memberInf", mMember);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
