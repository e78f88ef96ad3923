/*
 * Collects height and weight for a chosen household member, stores them with the derived BMI, and
 * launches the body-fat scale test. onCreate binds the views first, then prefills the fields from
 * saved preferences, then builds the member row. The row's default selection overwrites those
 * fields with that member's stored height and weight. Tapping a member reruns updateBmi, which
 * keeps a single isSelect flag and the selected uid in step. Submitting validates the input, saves
 * it, returns BMI and uid to the caller, starts TzTestActivity with a UserBean built from the
 * selected member, and closes the screen.
 */
package com.prinoro.smart.activity.body_fat_scale;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.bodivis.scalelib.bean.UserBean;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.MemberSelectAdapter;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;

public class TZUserEditActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    HorizontalScrollView hsMemberSelect;
    GridView gvMemberSelect;
    MemberSelectAdapter mMemberSelectAdapter;
    ImageView ivArrow;
    ImageView ivDelHeigh, ivDelWeight;
    EditText etHeight, etWeight;
    /**
     * Uid of the highlighted member, returned to the caller as ysUidSel.
     */
    String uidSelect = "";
    PFamilyDetail mFamilyDetail;
    boolean isFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_edit);
        initView();
        initData();
        updateMemberSelectView();
    }

    private void initView() {
        hsMemberSelect = (HorizontalScrollView) findViewById(R.id.hsMemberSelect);
        gvMemberSelect = (GridView) findViewById(R.id.gvMemberSelect);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivDelHeigh = (ImageView) findViewById(R.id.ivDelHeigh);
        ivDelHeigh.setOnClickListener(this);
        ivDelWeight = (ImageView) findViewById(R.id.ivDelWeight);
        ivDelWeight.setOnClickListener(this);

        etHeight = (EditText) findViewById(R.id.etBmiHeight);
        etWeight = (EditText) findViewById(R.id.etBmiWeight);


        findViewById(R.id.btSubmit).setOnClickListener(this);

        initTitlebar();
    }

    private void initTitlebar() {
        //标题
        CustomTitlebar bmi_titlebar = (CustomTitlebar) findViewById(R.id.ctBmi);
        bmi_titlebar.initCustom("", 0, "测量信息", null, -1);
        bmi_titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View btn) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * These saved values show only briefly: updateMemberSelectView runs next and replaces both
     * fields with the selected member's stored height and weight.
     */
    private void initData() {
        String height = SharePreferenceManager.getInstance().getHeight(this);
        String weight = SharePreferenceManager.getInstance().getWeight(this);
        etHeight.setText(height);
        etWeight.setText(weight);

    }

    /**
     * Builds the row with index 0 holding the signed-in user (or the first family entry if none
     * matches) and index 1 holding a temporary user with uid "-1", then selects index 0.
     */
    private void updateMemberSelectView() {
        mFamilyDetail = new PFamilyDetail();
        mFamilyDetail.list = new ArrayList();

        if (FamilyManage.getInstance().getFamilyDetail() != null &&
                FamilyManage.getInstance().getFamilyDetail().list != null &&
                !FamilyManage.getInstance().getFamilyDetail().list.isEmpty()) {
            isFamily = true;
            mFamilyDetail.list.addAll(FamilyManage.getInstance().getFamilyDetail().list);
            // The signed-in user's entry moves to the front. With [A, Me, B], selPos is 1; add(0,
            // Me) gives [Me, A, Me, B], and remove(2) drops the old copy to leave [Me, A, B].
            // Inserting the temporary user gives [Me, temp, A, B]. If no entry matches, selPos
            // stays 0 and the move leaves the order unchanged.
            int selPos = 0;
            for (int i = 0; i < mFamilyDetail.list.size(); i++) {
                if (FamilyManage.getInstance().isMe(mFamilyDetail.list.get(i).u_uid)) {
                    selPos = i;
                    break;
                }
            }

            if (selPos >= 0) {
                mFamilyDetail.list.add(0, mFamilyDetail.list.get(selPos));
                mFamilyDetail.list.remove(selPos + 1);

                //添加临时用户
                PFamilyDetail.FamilyMemberBean userTemp = new PFamilyDetail.FamilyMemberBean();
                userTemp.u_uid = "-1";
                userTemp.u_username = "临时用户";
                mFamilyDetail.list.add(1, userTemp);
            }

        } else {
            //添加本人
            PFamilyDetail.FamilyMemberBean mUser = new PFamilyDetail.FamilyMemberBean();
            // With no family data, the row holds just the user, built from the cached profile,
            // plus the temporary user.
            mUser.u_uid = UserManager.getInstance().uid;
            mUser.u_username = UserManager.getInstance().mUserInf.u_username;
            mUser.u_userimg = UserManager.getInstance().mUserInf.headImgFull;
            mUser.img_url = "";
            // "me" carries the age from the profile's birthday, as family members carry theirs
            UserManager.getInstance().requestUserInf((ret, msg, inf) -> {
                // The age is written into the bean only on status 1000. goTest reads it at submit
                // time, so a failed request leaves the age empty.
                if (ret == 1000) {
                    mUser.age = FamilyManage.getInstance().getAge(inf.u_fete_day) + "";
                }
            });
            mFamilyDetail.list.add(mUser);

            //添加临时用户
            PFamilyDetail.FamilyMemberBean userTemp = new PFamilyDetail.FamilyMemberBean();
            userTemp.u_uid = "-1";
            userTemp.u_username = "临时用户";
            mFamilyDetail.list.add(userTemp);

        }

        setGridView();
        updateBmi(0);
    }

    private void setGridView() {
        int size = mFamilyDetail.list.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each item is 60dp plus 4dp spacing, converted to pixels. For example, 4 members at
        // density 3 give 4 × 64 × 3 = 768 px for the grid and 180 px per column.
        int gridviewWidth = (int) (size * (60 + 4) * density); // 设置GridView的宽度为size个item的宽度总和
        int itemWidth = (int) (60 * density); // 每列宽度60dp
        // The arrow hints at horizontal scrolling and is shown only when the row is wider than the
        // screen width held by ScreenUtils.
        if (gridviewWidth > ScreenUtils.screenWidth) {
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gvMemberSelect.setLayoutParams(params);
        gvMemberSelect.setColumnWidth(itemWidth);
        gvMemberSelect.setStretchMode(GridView.NO_STRETCH);
        // One column per member keeps everything in a single row, which scrolls inside
        // hsMemberSelect.
        gvMemberSelect.setNumColumns(size);
        mMemberSelectAdapter = new MemberSelectAdapter(TZUserEditActivity.this, mFamilyDetail);
        gvMemberSelect.setAdapter(mMemberSelectAdapter);
        gvMemberSelect.setOnItemClickListener(TZUserEditActivity.this);
    }


    /**
     * Marks exactly one member as selected, records its uid, and fills the fields with its stored
     * height and weight. position must be a valid index into the list.
     */
    private void updateBmi(int position) {
        for (int i = 0; i < mFamilyDetail.list.size(); i++) {
            mFamilyDetail.list.get(i).isSelect = false;
        }
        PFamilyDetail.FamilyMemberBean child = mFamilyDetail.list.get(position);
        child.isSelect = true;
        // setGridView must have run first, because the adapter is created there.
        mMemberSelectAdapter.notifyDataSetChanged();


        uidSelect = mFamilyDetail.list.get(position).u_uid;

        etHeight.setText(child.u_height);
        etWeight.setText(child.u_weight);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelHeigh:
                etHeight.setText("");
                break;
            case R.id.ivDelWeight:
                etWeight.setText("");
                break;
            case R.id.btSubmit:
                doSaveBmi();
                break;
        }
    }

    private void doSaveBmi() {
        String heightStr = etHeight.getText().toString();
        String weightStr = etWeight.getText().toString();

        // Height must be present and at least 30, and weight present and at least 2. Each failure
        // prompts for the value and stops before anything is saved.
        if (TextUtils.isEmpty(heightStr)) {
            ToastUtils.showShortToast(this, "请输入身高");
            return;
        }
        Float height = Float.parseFloat(heightStr);
        if (height < 30) {
            ToastUtils.showShortToast(this, "请输入身高");
            return;
        }
        if (TextUtils.isEmpty(weightStr)) {
            ToastUtils.showShortToast(this, "请输入体重");
            return;
        }
        Float weight = Float.parseFloat(weightStr);
        if (weight < 2) {
            ToastUtils.showShortToast(this, "请输入体重");
            return;
        }

        SharePreferenceManager.getInstance().saveHeight(this, heightStr);
        SharePreferenceManager.getInstance().saveWeight(this, weightStr);

        // Height is in centimetres, so dividing its square by 10000 gives square metres. For
        // example, 170 and 65 give 65 / 2.89 ≈ 22.49.
        float bmi = weight / (height * height / 10000);
        SharePreferenceManager.getInstance().saveBMI(this, bmi);

        // The launching intent is reused to carry the BMI and uid back with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("ysbmi", bmi);
        intent.putExtra("ysUidSel", uidSelect);
        setResult(RESULT_OK, intent);
        // goTest runs before finish and rereads the same fields, which validation has already
        // checked.
        goTest();
        finish();
    }

    private void goTest() {
        UserBean userBean = new UserBean();
        String h = etHeight.getText().toString();
        String w = etWeight.getText().toString();
        String agee = "";
        // The age comes from the member marked by updateBmi; an empty age leaves it unset on the
        // UserBean.
        for (PFamilyDetail.FamilyMemberBean member : mFamilyDetail.list) {
            if (member.isSelect) {
                agee = member.age;
            }
        }
        String height = h;
        String Sex = "1";
        if (!TextUtils.isEmpty(agee)) {
            userBean.setAge(Integer.parseInt(agee));
        }
        // Height is rounded to a whole number, so 170.6 becomes 171. Sex is always sent as 1.
        userBean.setHeight(Math.round(Float.parseFloat(height)));
        userBean.setSex(Integer.parseInt(Sex));
        Intent intent = new Intent(this, TzTestActivity.class);
        intent.putExtra("mUser", userBean);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateBmi(position);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. If the keyboard was hidden, the event is consumed, so that
        // tap does not reach the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                if (hideKeyboard(v.getWindowToken())) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds in the window. The comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


    /**
     * Returns false for a null token; otherwise returns whether the input method reports that it
     * hid the keyboard.
     */
    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }


}
