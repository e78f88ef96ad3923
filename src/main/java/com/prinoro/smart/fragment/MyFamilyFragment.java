/*
 * Shows the user's family as either an empty-family panel or a header (avatar, name, owner, phone,
 * address, member count) with a member list. initData takes the cached PFamilyDetail from
 * FamilyManage and gives it to the list adapter. onResume draws from that cache and then asks
 * UserManager for fresh data. The query's callback merges the result into the cached object and
 * chooses the panel by whether FamilyManage holds a family id. buildType records which state
 * onResume found and decides what the command button does, and returning from the edit screen
 * redraws the header.
 */
package com.prinoro.smart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.FamilyCreateActivity;
import com.prinoro.smart.activity.FamilyEditActivity;
import com.prinoro.smart.activity.FamilyMemberActivity;
import com.prinoro.smart.activity.FamilyMemberAddSelectRelationActivity;
import com.prinoro.smart.adapter.FamilyMemberAdapter;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFamilyFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult checks the build and edit codes.
     */
    static final int REQUEST_CODE_BUILD_FAMILY = 1;
    static final int REQUEST_CODE_ADD_MEMBER = 2;
    static final int REQUEST_CODE_EDIT_MEMBER = 3;

    CustomTitlebar mTitlebar;
    LinearLayout llEmptyFamily;
    TextView tvEmptyTip, tvRemain;
    Button btCommand;
    CircleImageView ciFamilyHead;
    TextView tvFamilyName, tvMaster, tvFamilyPhone, tvFamilyAddress;
    ListView lvFamilyMember;

    PFamilyDetail mFamilyDetail;
    FamilyMemberAdapter mFamilyMemberAdapter;

    /**
     * 1 when onResume finds no family id, 0 when it finds one; onClick reads it for the command
     * button.
     */
    int buildType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_family, container, false);

        // These flags are set on the host activity's window, so they outlast this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        initView(rootView);
        // initData needs lvFamilyMember from initView, so it must run second.
        initData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A build result counts only with RESULT_OK, while an edit result redraws the header
        // whatever the result code.
        if(requestCode == REQUEST_CODE_BUILD_FAMILY){
            if(resultCode == Activity.RESULT_OK){
                updateAfterCreateSuccess();
            }
        } else if(requestCode == REQUEST_CODE_EDIT_MEMBER){
            updateFamilyInf();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //通过家庭ID判断用户有没有家庭
        if(TextUtils.isEmpty(FamilyManage.getInstance().getFamilyId())) {
            //未创建家庭
            buildType = 1;
            updateEmptyFamily();
            // Queries even without a local family id; the callback decides the final panel.
            queryFamilyInf();
        } else {
            //已创建家庭
            buildType = 0;
            //先更新已经保存的家庭信息
            if(mFamilyDetail != null && mFamilyDetail.list != null && !mFamilyDetail.list.isEmpty()){
                // Draws from the cached detail so the screen is filled while the query runs. This
                // is skipped when the cached member list is null or empty, since updateFamilyInf
                // reads list.size().
                updateFamilyInf();
            }
            queryFamilyInf();
        }
    }

    private void initView(View rootView){
        //标题栏
        initTitlebar(rootView);
        //主页区域
        ciFamilyHead = rootView.findViewById(R.id.ivFamilyHead);
        llEmptyFamily = rootView.findViewById(R.id.llEmptyFamily);
        tvEmptyTip = rootView.findViewById(R.id.tvEmptyTip);
        tvRemain = rootView.findViewById(R.id.tvRemain);
        btCommand = rootView.findViewById(R.id.btFamilyCommand);
        btCommand.setOnClickListener(this);
        rootView.findViewById(R.id.tvAddMember).setOnClickListener(this);
        // tvFamilyName is bound to the tvRelationShipOut view.
        tvFamilyName = rootView.findViewById(R.id.tvRelationShipOut);
        tvMaster = rootView.findViewById(R.id.tvMaster);
        tvFamilyPhone = rootView.findViewById(R.id.tvPhone);
        tvFamilyAddress = rootView.findViewById(R.id.tvAddress);
        lvFamilyMember = rootView.findViewById(R.id.lvFamilyMember);
    }

    private void initTitlebar(View rootView){
        mTitlebar = rootView.findViewById(R.id.ctMyFamily);
        // The title reads "My family"; the right text button stays blank until updateFamilyInf
        // sets it.
        mTitlebar.initCustom("", -1, "我的家庭", "", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View view) {
                switch (type){
                    case RighttvBtn:
                        goEditFamily();
                        break;
                    default:
                        break;
                }
            }
        });

        // The empty-family panel has its own title bar with the same title and no click callback.
        CustomTitlebar ctEmpty = rootView.findViewById(R.id.ctEmptyFamily);
        ctEmpty.initCustom("", -1, "我的家庭", "", -1);
    }

    private void initData(){
        mFamilyDetail = FamilyManage.getInstance().getFamilyDetail();
        // The adapter receives mFamilyDetail; updateFamilyInf later calls notifyDataSetChanged
        // after that object is updated.
        mFamilyMemberAdapter = new FamilyMemberAdapter(getActivity(), mFamilyDetail);
        lvFamilyMember.setAdapter(mFamilyMemberAdapter);
        lvFamilyMember.setOnItemClickListener(this);
    }

    private void updateAfterQuery(){
        // The family id held by FamilyManage, not the query result itself, decides which panel
        // shows.
        if(TextUtils.isEmpty(FamilyManage.getInstance().getFamilyId())){
            updateEmptyFamily();
        } else{
            updateFamilyInf();
        }
    }

    private void updateFamilyInf(){
        llEmptyFamily.setVisibility(View.GONE);
        // The avatar URL is the img_url base joined with the uf_img path.
        updateHead(mFamilyDetail.img_url + mFamilyDetail.uf_img);
        tvFamilyName.setText(mFamilyDetail.uf_name);
        tvMaster.setText(mFamilyDetail.u_username);
        tvFamilyPhone.setText(mFamilyDetail.u_phone);
        // The address line is written only when present; otherwise the earlier text stays.
        if(!TextUtils.isEmpty(mFamilyDetail.uf_address)){
            tvFamilyAddress.setText("所在区域：" + mFamilyDetail.uf_address);
        }
        String remainFormat = getString(R.string.family_detail_remain);
        int count = mFamilyDetail.list.size();
        // Fills the format with the member count and the slots left out of 10; for example, 3
        // members gives "3" and "7".
        tvRemain.setText(String.format(remainFormat, "" + count, "" + (10 - count)));
        mFamilyMemberAdapter.notifyDataSetChanged();

        // "编辑" (Edit) appears on the right button only when isFamilyOrder() is true, and tapping
        // it calls goEditFamily.
        if(FamilyManage.getInstance().isFamilyOrder()){
            mTitlebar.setRightTxt("编辑");
        }
    }

    private void updateHead(String url){
        // A null or empty URL shows the default family avatar without calling Glide.
        if (!TextUtils.isEmpty(url)) {
            try{
                GlideApp
                        .with(this)
                        .load(url)
                        .placeholder(R.drawable.anno_icon_family_head)
                        .error(R.drawable.anno_icon_family_head)
                        .into(ciFamilyHead);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            ciFamilyHead.setImageResource(R.drawable.anno_icon_family_head);
        }
    }

    private void updateEmptyFamily(){
        llEmptyFamily.setVisibility(View.VISIBLE);
    }

    private void updateAfterCreateSuccess(){
        llEmptyFamily.setVisibility(View.VISIBLE);
    }

    private void goEditFamily(){
        Intent intent = new Intent(getActivity(), FamilyEditActivity.class);
        // Passes the whole detail as the familyInf extra, which putExtra accepts only if
        // PFamilyDetail is Serializable or Parcelable.
        intent.putExtra("familyInf", mFamilyDetail);
        startActivityForResult(intent, REQUEST_CODE_EDIT_MEMBER);
    }

    private void goBuildFamily(){
        Intent intent = new Intent(getActivity(), FamilyCreateActivity.class);
        startActivityForResult(intent, REQUEST_CODE_BUILD_FAMILY);
    }

    private void goAddFamilyMember(){
        // Only users for whom isFamilyOrder() is true may add; others get a toast telling them to
        // ask the parent.
        if(FamilyManage.getInstance().isFamilyOrder()){
            //如果家庭不满10个人，则可以添加
            if(mFamilyDetail.list.size() < 10){
                Intent intent = new Intent(getActivity(), FamilyMemberAddSelectRelationActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
            } else {
                ToastUtils.showShortToast(getActivity(), "一个家庭最多只能新增10个成员");
            }
        } else {
            ToastUtils.showShortToast(getActivity(),"你不是家长，不能添加家庭成员。请联系家长来添加成员");
        }
    }

    private void goFamilyMember(int position){
        Intent intent = new Intent(getActivity(), FamilyMemberActivity.class);
        // position indexes list directly, so the adapter must show list entries in the same order.
        intent.putExtra("memberInf", mFamilyDetail.list.get(position));
        startActivity(intent);
    }

    private void queryFamilyInf(){
        // Passes an empty id; the outcome arrives through OnCallback as a code in rlt.
        UserManager.getInstance().detailFamily("", new OnCallback<PFamilyDetail>() {
            @Override
            public void onCallback(int rlt, String result, PFamilyDetail familyDetail) {
                // Code 1000 with a non-null body is merged via checkIn and redrawn; a null body
                // leaves the screen unchanged.
                if(rlt == 1000){
                    if(familyDetail != null){
                        mFamilyDetail.checkIn(familyDetail);
                        updateAfterQuery();
                    }
                } else if(rlt == -1101){
                    // Both -1101 and unlisted codes only toast the returned message, and the
                    // cached detail is kept.
                    ToastUtils.showShortToast(getActivity(), result);
                } else if(rlt == 301){
                    //取消保存的家庭信息
                    FamilyManage.getInstance().cancelFamily();
                    // Code 301 calls cancelFamily before updateAfterQuery, which then rechecks the
                    // family id to pick the panel.
                    updateAfterQuery();
                } else {
                    ToastUtils.showShortToast(getActivity(), result);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goFamilyMember(position);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d("onClick", "clickId:" + v.getId());
        switch (v.getId()){
            case R.id.btFamilyCommand:
                // buildType 1 (no family found on resume) opens the create screen; with 0, the tap
                // does nothing.
                if(buildType == 1){
                    goBuildFamily();
                } else if(buildType == 2){
                    //隐藏空家庭提示区域
                    llEmptyFamily.setVisibility(View.GONE);
                    goAddFamilyMember();
                }
                break;
            case R.id.tvAddMember:
                // goAddFamilyMember checks permission and the size limit before opening the add
                // screen.
                goAddFamilyMember();
                break;
            default:
                break;
        }
    }
}
