/*
 * Shows either an empty state that offers creating or joining a family, or the member list of the
 * current family, based on the family id kept in shared preferences. initView wires the views and
 * title bar first, then initData reads the stored id and, when one exists, asks UserManager for
 * the family detail; the success callback builds a FamilyMemberAdapter for the list. Results for
 * request codes 1002 and 1003 can switch to another family id, which is saved and reloaded the
 * same way. In onResume a layout listener moves the invite bar's bottom margin as the navigation
 * keys appear or disappear, and virKeyType records the last state handled.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.popupwindow.ShowPopupWindowUtil;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.FamilyMemberAdapter;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

/**
 * FamilyCareActivity
 * <p>
 * 说明：家庭界面
 */

public class FamilyCareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Id of the family on screen; read from preferences in initData and replaced when a join or
     * create screen returns a different id.
     */
    String mFamilyId;

    /**
     * llFamilyEmpty and llFamilyIn are toggled together so that one is VISIBLE and the other GONE.
     */
    LinearLayout llFamilyEmpty;
    LinearLayout llFamilyIn;
    /**
     * Invite bar; its bottom margin is changed by resumeVirualKey.
     */
    LinearLayout llFamilyInvite;

    Button btFamilyCreate;
    Button btFamilyJoin;

    ListView lvFamilyMember;

    /**
     * Replaced on every successful detail request and null until the first one succeeds, so the
     * list-item handlers rely on a loaded family.
     */
    FamilyMemberAdapter mFamilyMemberAdapter;

    CustomTitlebar mTitlebar;
    /**
     * Built on the first tap of the right title button and then reused for later taps.
     */
    ShowPopupWindowUtil mShowPopupWindowUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_care);
        // initView has to run before initData, because initData changes the visibility of views
        // that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVirualKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled codes read a "familyId" extra from the returned intent, save it and reload
        // when it differs from the id on screen.
        switch (requestCode) {
            case 1002:
                //如果从加入家庭界面返回了 那么需要判断是否有家庭被加入了
                if (resultCode == RESULT_OK) {
                    String joinFamilyId = data.getStringExtra("familyId");
                    // equals is called on the returned id, so a null mFamilyId (no family stored
                    // yet) still counts as different and triggers a reload; if the same id comes
                    // back, no request is made.
                    if (!joinFamilyId.equals(mFamilyId)) {//有了新家庭加入 需要重新加载新家庭界面
                        //保存现在的familyId
                        SharePreferenceManager.getInstance().saveCurFamilyId(this, joinFamilyId);
                        mFamilyId = joinFamilyId;
                        //重载刷新
                        doRequestFamilyMember(mFamilyId);
                    }
                }
                break;
            case 1003:
                //如果从新创建的返回了 那么也需要判断是否有新家庭创建了，需要更新
                if (resultCode == RESULT_OK) {
                    String createFamilyId = data.getStringExtra("familyId");
                    // Same check as the join case: an unchanged id skips both the preference write
                    // and the network request.
                    if (!createFamilyId.equals(mFamilyId)) {//有了新家庭加入 需要重新加载新家庭界面
                        //保存现在的familyId
                        SharePreferenceManager.getInstance().saveCurFamilyId(this, createFamilyId);
                        mFamilyId = createFamilyId;
                        //重载刷新
                        doRequestFamilyMember(mFamilyId);
                    }
                }
                break;
        }
    }

    private void initData() {
        mFamilyId = SharePreferenceManager.getInstance().getCurFamilyId(this);
        // TextUtils.isEmpty treats null and "" the same, so a missing preference and an empty
        // stored id both lead to the empty state.
        if (TextUtils.isEmpty(mFamilyId)) {//没有familyId 需要先加入一个家庭或者新建一个家庭  或者是查看自己的家庭(附带的信息不同)
            llFamilyEmpty.setVisibility(View.VISIBLE);
            llFamilyIn.setVisibility(View.GONE);
        } else {//有familyId，就说明该用户拥有至少一个家庭，需要去拉取家庭信息
            llFamilyEmpty.setVisibility(View.GONE);
            llFamilyIn.setVisibility(View.VISIBLE);
            // The list stays empty until the detail callback returns and updateFamily sets the
            // adapter.
            doRequestFamilyMember(mFamilyId);
        }


    }

    private void initView() {
        llFamilyEmpty = findViewById(R.id.llFamilyEmpty);
        llFamilyIn = findViewById(R.id.llFamilyIn);

        llFamilyInvite = findViewById(R.id.llInvite);
        llFamilyInvite.setOnClickListener(this);

        btFamilyCreate = findViewById(R.id.btGoCreateFamily);
        btFamilyCreate.setOnClickListener(this);

        btFamilyJoin = findViewById(R.id.btGoJoinFamily);
        btFamilyJoin.setOnClickListener(this);

        lvFamilyMember = findViewById(R.id.lvFamilyMember);
        lvFamilyMember.setOnItemClickListener(this);

        initTitlebar();
    }

    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctFamilyCare);
        // Left text is empty and the right text button reads "管理"; the callback below maps the
        // left image button to finish and the right text button to the manage popup.
        mTitlebar.initCustom("", 0
                , getResources().getString(R.string.family_care_title)
                , "管理", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType_e, View view) {
                switch (buttonType_e) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        showFamilyManagePop();
                        break;
                }
            }
        });
    }

    private void updateFamily(PFamilyDetail inf) {
        llFamilyEmpty.setVisibility(View.GONE);
        llFamilyIn.setVisibility(View.VISIBLE);
        // A new adapter is built from the whole detail on each load instead of updating the old
        // one.
        mFamilyMemberAdapter = new FamilyMemberAdapter(this, inf);
        lvFamilyMember.setAdapter(mFamilyMemberAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llInvite:
                goInvite();
                break;
            case R.id.btGoCreateFamily:
                goCreateFamily();
                break;
            case R.id.btGoJoinFamily:
                goJoinFamily();
                break;
        }
    }


    private void showFamilyManagePop() {
        if (mShowPopupWindowUtil == null) {
            // The order of this string array must match the indices handled below: 0 selects a
            // family, 1 creates one, 2 joins one.
            String[] textArray = getResources().getStringArray(R.array.family_care_popwin_manage);
            mShowPopupWindowUtil = new ShowPopupWindowUtil(this);
            mShowPopupWindowUtil.initPopupWindow(textArray, null, R.layout.view_custom_popwindow_listview_item, null);
            mShowPopupWindowUtil.setDefaultAlpha(true);
            mShowPopupWindowUtil.setOnCallback(new OnCallback<Integer>() {
                @Override
                public void onCallback(int resultCode, String message, Integer result) {
                    switch (result) {
                        case 0:
                            goSelectFamily();
                            break;
                        case 1:
                            goCreateFamily();
                            break;
                        case 2:
                            goJoinFamily();
                            break;
                    }
                }
            });
        }
        // Shown anchored to the title bar, with half the screen width passed as the x argument.
        mShowPopupWindowUtil.showPopupWindow(mTitlebar, ScreenUtils.screenWidth / 2, 0);
    }

    /**
     * 请求家庭信息
     */
    private void doRequestFamilyMember(String familyId) {
        UserManager.getInstance().detailFamily(familyId, new OnCallback<PFamilyDetail>() {
            @Override
            public void onCallback(int resultCode, String message, PFamilyDetail result) {
                // 1000 is the success code here; any other code shows the returned message as a
                // toast and leaves the current views as they are.
                if (resultCode == 1000) {
                    updateFamily(result);
                } else {
                    ToastUtils.showShortToast(FamilyCareActivity.this, message);
                }
            }
        });
    }

    private void goCreateFamily() {
        //TODO 创建家庭
    }

    private void goJoinFamily(){
        //TODO 加入家庭
    }

    private void goInvite() {
        //TODO 邀请用户
    }

    private void goSelectFamily() {
        //TODO 选择家庭
    }

    private void goFamilyMember(int position) {
        Intent i = new Intent(this, FamilyMemberActivity.class);
        // The adapter item at the clicked position is cast to FamilyMemberBean and passed whole as
        // the serializable "memberInf" extra.
        PFamilyDetail.FamilyMemberBean memberInf = (PFamilyDetail.FamilyMemberBean) mFamilyMemberAdapter.getItem(position);
        Bundle b = new Bundle();
        b.putSerializable("memberInf", memberInf);
        i.putExtras(b);
        startActivity(i);
    }

    private void goFamilyMemberData(int position) {
        PFamilyDetail.FamilyMemberBean memberInf = (PFamilyDetail.FamilyMemberBean) mFamilyMemberAdapter.getItem(position);
        Intent i = new Intent(this, OcuMemberDataActivity.class);
        // Only the member's u_uid is passed, under the key "memberUid".
        i.putExtra("memberUid", memberInf.u_uid);
        startActivity(i);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list item click opens the member data screen for that row.
        goFamilyMemberData(position);
    }

    /**
     * 0 at first, 1 after the keys were seen shown, 2 after they were seen hidden; the check keeps
     * the margin from being set again on every layout pass in the same state.
     */
    int virKeyType;

    private void resumeVirualKey() {
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                // The visible display frame is compared with the decor view's new bottom edge to
                // tell whether the navigation keys take space.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                LogUtils.d("mainAct", " layoutchange: bottom: " + bottom + "  oldBot: " + oldBottom + "  rect.Bot: " + rect.bottom);
                // The nonzero checks skip passes where either bottom is still 0. For example,
                // bottom 1800 with rect.bottom 1920 gives -120, which takes this branch.
                if ((bottom != 0) && (oldBottom != 0) && ((bottom - rect.bottom) < 0)) {//虚拟按键显示了
                    if (virKeyType != 1) {
                        virKeyType = 1;
                        //虚拟按键显示了
                        //服务按钮需要上移   按钮距离底边就是按键本身的高度
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llFamilyInvite.getLayoutParams();
                        // Margin is the change in bottom edge between passes, for example bottom
                        // 1920 and oldBottom 1800 give 120. Only a positive value is applied
                        // through setLayoutParams.
                        int marLeng = bottom - oldBottom;
                        layoutParams.setMargins(0, 0, 0, marLeng);
                        if (marLeng > 0) {
                            llFamilyInvite.setLayoutParams(layoutParams);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                        }
                    }
                } else if ((bottom - rect.bottom) > 0) {//虚拟按键隐藏了
                    if (virKeyType != 2) {
                        virKeyType = 2;
                        //虚拟按键隐藏了
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llFamilyInvite.getLayoutParams();
                        // The margin here is the gap between the layout bottom and the visible
                        // frame, so the bar sits above the area that the frame leaves out.
                        int marLeng = bottom - rect.bottom;
                        layoutParams.setMargins(0, 0, 0, marLeng);
                        if (marLeng > 0) {
                            llFamilyInvite.setLayoutParams(layoutParams);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                        }
                    }
                }
            }
        });
    }
}
