/*
 * Edits one family member's profile, which arrives as the serializable "memberInf" extra, and then
 * either saves it or unbinds the member from the family. onCreate looks up the views, reads the
 * member and fills the form. Taps open an action sheet for sex or blood type, a date picker for
 * the birthday, a relation-picker activity or an image selector, and each choice is written into a
 * field such as isMale, iBloodType, iRelationShip, dateBirthday or imgHeadTake. The title bar's
 * right button runs doSave, which builds an RAddMemberInf from those fields and the text boxes,
 * while the unbind button asks for confirmation and then runs doQuitFamily. Each of these leaves
 * through goBack once the server returns code 1000.
 */
package com.prinoro.smart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.ActionSheetDialog;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.customview.time_picker.DatePickerDialog;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.core.net.beans.RAddMemberInf;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements two click interfaces: onClick(View) dispatches taps on the form, and onClick(int)
 * receives the chosen row of whichever action sheet is currently open.
 */
public class MemberEditActivity extends BaseActivity implements View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {
    protected static final String TAG = "UserEditActivity";
    /**
     * These codes tell results apart in onActivityResult; any other request code falls into the
     * address branch there.
     */
    static final int REQUEST_CODE_SELECT_RELATION = 100; //APP选择关系请求码
    static final int REQUEST_CODE_SELECT_HEAD = 101; //APP选择头像请求码

    CircleImageView ciHead; //头像
    EditText etName; //姓名
    TextView tvRelationShip;
    TextView tvSex;
    TextView tvBloodType;
    TextView etBirthday; //生日
    TextView etMobile;//手机号
    EditText etHeigh; //身高
    EditText etWeigh;//体重
    EditText etAddress; //地址
    RadioGroup rgSex;
    RadioButton rbMale;
    RadioButton rbFemale;


    Button btModifyUserInf; //解除绑定按钮

    ProgressUtil mProgressUtil;
    private ActionSheetDialog mActionSheetDialog;


    /**
     * Set from the member's sex code and from the sex sheet; doSave turns it into "1" or "2".
     */
    boolean isMale ; // 是否是男性
    int sex = 1; //性别，默认为男
    String city = ""; //城市代码
    String birthday = ""; // 生日
    String districtCode = ""; //地区代码
    String strAddress = ""; //详细地址
    String illStatus = ""; // 健康状态
    String imgHeadTake = ""; //选择的头像
    /**
     * Zero-based index into bloodTypes, equal to the sheet's one-based row minus one.
     */
    int iBloodType = 0; //血型
    /**
     * Relation code that doSave sends unchanged; it stays at the int default 0 when
     * updateRelationShip shows the parent label and returns early.
     */
    int iRelationShip ; //关系

    PFamilyDetail.FamilyMemberBean mFamilyMember; // 当前编辑的成员

    String[] sexs; // 性别：男/女
    String[] bloodTypes; // 血型

    // 动作类型：1表示血型；2表示性别
    int actionType =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_edit);
        SoftHideKeyBoardUtil.assistActivity(this);
        // Views are looked up first because initData and updateUserInf write into them.
        initView();
        initData();
        updateUserInf();

    }

    private void initView() {

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
        ScrollView svEdit = (ScrollView) findViewById(R.id.svEdit);

        ciHead = (CircleImageView) findViewById(R.id.ciHead);
        ciHead.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.etName);
        tvRelationShip = (TextView) findViewById(R.id.etRelationShip);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvSex.setOnClickListener(this);
        tvBloodType = (TextView) findViewById(R.id.etBloodType);
        etMobile = (TextView) findViewById(R.id.etMobile);
        etBirthday = (TextView) findViewById(R.id.etBirthday);
        etHeigh = (EditText) findViewById(R.id.etHeigh);
        etWeigh = (EditText) findViewById(R.id.etWeigh);
        etAddress = (EditText) findViewById(R.id.etAddress);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        tvRelationShip.setOnClickListener(this);
        tvBloodType.setOnClickListener(this);
        etBirthday.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        etMobile.setOnClickListener(this);
        // Looked up by the btCancelFamily id; its tap reaches showQuitAlert through onClick(View).
        btModifyUserInf = (Button) findViewById(R.id.btCancelFamily);
        btModifyUserInf.setOnClickListener(this);
        initTitlebar();

    }

    private void initTitlebar() {
        CustomTitlebar ctUser = (CustomTitlebar) findViewById(R.id.ctMemberEdit);
        ctUser.initCustom("",0,"家人信息编辑","保存",-1);
        ctUser.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View view) {
                // The left image button leaves through goBack without saving, and the right text
                // button saves.
                switch (buttonType){
                    case LeftimgBtn:
                        goBack();
                        break;
                    case RighttvBtn:
                        doSave();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData() {

        sexs = new String[]{"男", "女"};
        FamilyManage familyManage  = FamilyManage.getInstance();
        bloodTypes = familyManage.getBloodTypes();
        // If the extra is missing, none of the block below runs and updateUserInf returns at once.
        mFamilyMember = (PFamilyDetail.FamilyMemberBean)getIntent().getSerializableExtra("memberInf");
        if(mFamilyMember!= null){
            updateUserInf();
            // A blood type code that is not a number leaves iBloodType at its previous value.
            try {
                // The member's blood type code is parsed into the zero-based index the sheet and
                // doSave use.
                iBloodType = Integer.parseInt(mFamilyMember.u_blood_type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // DateUtils parses the stored birthday string into milliseconds, and the result is
            // kept as a Date that the date picker edits in place and doSave formats back.
            long date = DateUtils.getTimeFromeFormatDateYMD(mFamilyMember.u_fete_day);
            dateBirthday = new Date(date);
        }
    }

    //给传入的View树添加监听器
    public void addLayoutListener(final View main, final View scrollToView,final View active) {
        // Registers a listener that runs on every layout pass of main, so each call to this method
        // adds another listener.
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断可见高度与总高度的差是否大于总高度的四分之一来推算出是否有软键盘被弹出
                Rect rect = new Rect();
                main.getWindowVisibleDisplayFrame(rect);
                int screenHeight = main.getRootView().getHeight();
                // Treats the keyboard as shown when the hidden part of the window exceeds a
                // quarter of the root height; for example, with a root height of 1920 and a
                // visible bottom of 1000, 920 is greater than 480.
                if ((screenHeight - rect.bottom) > (screenHeight/4)){

                    //如果有软键盘被弹出ScrollView滚动至指定的View下面
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    // Scrolls just far enough for the bottom edge of scrollToView to meet the
                    // visible bottom; a view at top 1100 with height 100 and a visible bottom of
                    // 1000 gives 200.
                    int scrollHeight =location[1]+ scrollToView.getHeight() -rect.bottom;
                    main.scrollTo(0, scrollHeight); //改变滚动的Y轴高度
                }else {
                    // When the keyboard is judged hidden, the scroll is reset to the top.
                    main.scrollTo(0, 0);
                }
            }
        });
    }

    private void updateUserInf(){
        // With no member, the views keep their layout defaults.
        if(mFamilyMember == null)
            return;

        if(!TextUtils.isEmpty(mFamilyMember.u_username))
            etName.setText(mFamilyMember.u_username);
        else
            etName.setText("");
        // Each helper turns one stored code or string into display text; the relation and blood
        // type labels are looked up through FamilyManage.
        updateSex(mFamilyMember.u_sex);
        updateBirthday(mFamilyMember.u_fete_day);
        updateRelationShip(mFamilyMember.uf_relation);
        updteBloodType(mFamilyMember.u_blood_type);
        // The avatar address is the member's image base joined with the image name.
        updateHead(mFamilyMember.img_url + mFamilyMember.u_userimg);

        etHeigh();
        etWeight();
        etMobile.setText(mFamilyMember.u_phone);
    }

    private void updateAddress(String strAddress) {
        etAddress.setText(strAddress);
    }



    private void updateBirthday(String dateBirthday) {
        etBirthday.setText(dateBirthday);
    }
    private void updateBirthday(Date dateBirthday) {
        etBirthday.setText(DateUtils.getDateWithFormatYYYYMMDD(dateBirthday.getTime()));
    }

    //注意：sex代表性别代码，在本例中，1是男，2是女，
    private void updateSex(String sex) {
        // Only the code "1" counts as male; any other code, including empty or null, shows female
        // and clears isMale.
        if(!TextUtils.isEmpty(sex)){
            if(sex.equals("1")){
                isMale = true;
                tvSex.setText("男");
            }else{
                isMale = false;
                tvSex.setText("女");
            }
        }else {
            isMale = false;
            tvSex.setText("女");
        }

    }
    /**
     * Changes only the text; the caller sets isMale before calling.
     */
    private void updateSex(boolean male) {

        tvSex.setText((male ? "男":"女"));
    }
    //更新关系显示
    private void updateRelationShip(String relationShip){

        FamilyManage familyManage  = FamilyManage.getInstance();
        //为家长，并且是自己则显示为家长
        if(familyManage.isFamilyOrder()){
            if(familyManage.isMe(mFamilyMember.u_uid)) {
                //关系设置为家长
                tvRelationShip.setText("家长");
                return;
            }
        }
        try {
          // A code that is not a number is logged and leaves both the label and iRelationShip as
          // they were.
          int  relationShipCode  = Integer.parseInt(relationShip);
            iRelationShip = relationShipCode;
            String strRelation = familyManage.getRelationShip(relationShipCode);
            tvRelationShip.setText(strRelation);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    //更新血型
    private void updteBloodType(String strBlood){

        try {
            // The looked-up label gets the "型" suffix; any exception is printed and the previous
            // text stays.
            tvBloodType.setText(FamilyManage.getInstance().getBloodType(strBlood)+"型");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateHead(String strHead){
        // An empty path shows the default head drawable; otherwise Glide loads it and uses the
        // same drawable as the placeholder and the error image, so a failed load also shows the
        // default.
        if (!TextUtils.isEmpty(strHead)){
            try {
                GlideApp.with(this).load(strHead).placeholder(R.drawable.anno_icon_family_head).error(R.drawable.anno_icon_family_head).into(ciHead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ciHead.setImageResource(R.drawable.anno_icon_family_head);
        }

    }

    private void etHeigh(){

        // A height of "0" is treated like an empty one: the hint is shown and the box stays blank,
        // so doSave then sends an empty height.
        if (TextUtils.isEmpty(mFamilyMember.u_height)||mFamilyMember.u_height.equals("0"))
            etHeigh.setHint("请输入您的身高");
        else
            etHeigh.setText(mFamilyMember.u_height);

    }
    private void etWeight(){

        if (TextUtils.isEmpty(mFamilyMember.u_weight)||mFamilyMember.u_weight.equals("0"))
            etWeigh.setHint("请输入您的体重");
        else
            etWeigh.setText(mFamilyMember.u_weight);

    }

    private void showProgress(String progressMessage) {
        // Created on first use and reused afterwards.
        if (mProgressUtil == null)
            mProgressUtil = new ProgressUtil(this);
        mProgressUtil.showProgressDialog(progressMessage, false);
    }

    private void cancelProgress() {
        // Does nothing if showProgress never ran.
        if (mProgressUtil != null) {
            mProgressUtil.cancelProgressDialog();
        }
    }

    /**
     * Shared Date that the picker changes in place and doSave formats into the request.
     */
    Date dateBirthday;//生日的日期
    Date dateDieasesDay;//生病诞生日的日期
    private Dialog dateDialog;

    private void showDateDialog() {
        // Both selectYear and the day handed to the builder are one below the calendar values,
        // while the month goes in zero-based, straight from Date.
        int selectYear = 0;
        int minYear = 1900;
        int maxYear = 2050;
        // Date.getYear counts from 1900, so a 1990 birthday gives 90 and a selectYear of 1989; a
        // year of 1900 or earlier falls back to the current year minus one.
        if(dateBirthday.getYear()>0)
            selectYear = dateBirthday.getYear()+1900 -1;
        else
            selectYear = new Date().getYear()+1900 -1;

        // 若没有设置选中日期，则默认选中当前日期
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this).setOnDateSelectedListener(
                new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int[] selectedDate) {
                        // The picker returns a calendar year, a one-based month and a day, so
                        // {1990, 5, 12} becomes setYear(90), setMonth(4) and setDate(12).
                        dateBirthday.setYear(selectedDate[0] -1900);
                        dateBirthday.setMonth(selectedDate[1]-1);
                        dateBirthday.setDate(selectedDate[2]);
                        updateBirthday(dateBirthday);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setMinYear(minYear).setMaxYear(maxYear).
                        setSelectYear(selectYear)
                .setSelectMonth(dateBirthday.getMonth())
                .setSelectDay(dateBirthday.getDate() -1);

        LogUtils.d(TAG, "birthday year: " + dateBirthday.getYear());

        dateDialog = builder.create();
        dateDialog.show();
    }

    private void showBloodTypeSelect(){
        // actionType is set before the sheet opens, so onClick(int) reads the chosen row as a
        // blood type.
        this.actionType=1;
        mActionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle("请选择血型")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setSheetItemList(bloodTypes, ActionSheetDialog.SheetItemColor.Black,this);

        mActionSheetDialog.show();

    }

    @Override
    public void onClick(int which) {
        // Rows arrive one-based, and out-of-range values, including 0, are ignored; row 1 gives
        // iBloodType 0, and the label is redrawn through updteBloodType("0").
        if(actionType ==1){
            if (which > 0 && which <= bloodTypes.length) {
                iBloodType = which -1;
                updteBloodType(""+iBloodType);
            }
        }else if(actionType ==2){
            // Row 1 is the first entry of sexs, male, and row 2 is female.
            if (which > 0 && which <= sexs.length) {
                if(which == 1)
                    isMale = true;
                else
                    isMale = false;
                updateSex(isMale);
            }
        }

    }

    public void goRelationShipSelect() {
        //如果是自己，并且是家长，则不能修改与其他人的家庭关系

        if(iRelationShip ==0 &&mFamilyMember.uf_type.equals("2")){
            ToastUtils.showShortToast(this,"家长自己不能修改关系");
        }else{
            Intent intent = new Intent(this, SelectRelationActivity.class);
            startActivityForResult(intent,REQUEST_CODE_SELECT_RELATION);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_RELATION) { //选择关系的回调函数
            if (resultCode == RESULT_OK) {
                // A missing extra falls back to code 0, and updateRelationShip then redraws the
                // label from the code as a string.
                iRelationShip = data.getIntExtra("relationShipIndex", 0);
                updateRelationShip(""+iRelationShip);
            }
        }else if(requestCode == REQUEST_CODE_SELECT_HEAD){
            // Head results are not checked against resultCode; only a null Intent stops this
            // branch.
            if (data == null)
                return;
            ArrayList<String> pathList = (ArrayList<String>) data
                    .getStringArrayListExtra("select_result");
            // Only the first path is used, matching the selector's limit of one image; an empty
            // path keeps the current avatar.
            imgHeadTake = pathList.get(0);
            if(!TextUtils.isEmpty(imgHeadTake))
                updateHead(imgHeadTake);
        }else{
            // Any other request code is read as an address pick: the zone code and the address
            // text are stored, and the text is shown.
            if (resultCode == RESULT_OK) { //选择地址的回调
                districtCode = data.getStringExtra("zone");
                strAddress = data.getStringExtra("address");
                updateAddress(strAddress);
            }
        }

    }


    private void showQuitAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你确定需要解除绑定吗？");
        // The negative button carries the unbind action, and the positive button only dismisses
        // the dialog.
        builder.setNegativeButton("解除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doQuitFamily();
            }
        });

        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();

    }

    private void doSave() {
        // Progress is shown before the form is read, and the callback cancels it on every outcome.
        showProgress("正在保存家庭成员资料");
        String userName = etName.getText().toString();
        String userHeigh = etHeigh.getText().toString();
        String userWeigh = etWeigh.getText().toString();

        RAddMemberInf memberInf = new RAddMemberInf();
        // The member id and the family id identify the record, and the birthday is formatted back
        // from dateBirthday.
        memberInf.uid = mFamilyMember.u_uid;
        memberInf.familyId = FamilyManage.getInstance().getFamilyId();
        memberInf.fete_day = DateUtils.getDateWithFormatYYYYMMDD(dateBirthday.getTime());
        memberInf.height = userHeigh;
        memberInf.weight = userWeigh;
        // A negative index leaves blood_type unset in the request.
        if(iBloodType>=0)
            memberInf.blood_type = iBloodType+"";
        rbFemale.isChecked();

        // The sex code mirrors updateSex, with "1" for male and "2" for female.
        memberInf.sex = isMale?"1":"2";
        memberInf.relation = iRelationShip+"";
        memberInf.username = userName;
        // imgHeadTake is the local path of a newly picked avatar, or "" if none was picked.
        UserManager.getInstance().addMemberInf(memberInf, imgHeadTake, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String description, String nothing) {
                cancelProgress();
                // On 1000 the local family data is updated with the same request object before the
                // screen closes; any other code shows the server's description and stays on the
                // screen.
                if (code == 1000) {
                    ToastUtils.showShortToast(MemberEditActivity.this, "家人信息编辑成功，准备返回");
                    FamilyManage.getInstance().renewMember(memberInf);
                    goBack();
                } else {
                    ToastUtils.showShortToast(MemberEditActivity.this, description);
                }

            }
        });
    }

    private void doQuitFamily(){
        showProgress("正在解除绑定...");
        // Follows the same flow as doSave: on 1000 the member is dropped from the local family
        // data and the screen closes, and otherwise the description is shown.
        UserManager.getInstance().quitFamily(mFamilyMember.u_uid, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String description, String nothing) {
                cancelProgress();
                if (code == 1000) {
                    ToastUtils.showShortToast(MemberEditActivity.this, "解除绑定成功，准备返回");
                    FamilyManage.getInstance().quitFamily(mFamilyMember.u_uid);
                    goBack();
                } else {
                    ToastUtils.showShortToast(MemberEditActivity.this, description);
                }
            }
        });
    }

    private void goSelectPic() {

        // The avatar can be changed only when isMe holds for this member's uid; the selector
        // allows the camera and caps the choice at one image.
        if(!FamilyManage.getInstance().isMe(mFamilyMember.u_uid)){
            ToastUtils.showShortToast(this,"不是本人，不能修改其他家庭成员的头像");
        }else{
            ImageSelector.builder()

                    .useCamera(true) // 设置是否使用拍照
                    .setSingle(false) //设置是否单选
                    .setMaxSelectCount(1) // 图片的最大选择数量

                    .start(this, REQUEST_CODE_SELECT_HEAD); // 打开相册
        }


    }

    private void showSexSelect(){
        // Unlike the blood-type sheet, actionType is set after building, which still works because
        // a row can only be chosen once show() runs.
        mActionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle("请选择性别")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setSheetItemList(sexs, ActionSheetDialog.SheetItemColor.Black,this);

        actionType = 2;
        mActionSheetDialog.show();
    }

    private void goBack() {
        // Returns the launching Intent unchanged with RESULT_OK, also from the back button, so the
        // caller sees OK whether or not anything was saved.
        setResult(RESULT_OK,getIntent());
        finish();
    }


    // 点击事件的响应的分发
    @Override
    public void onClick(View v) {
        // Each tappable view is routed to its picker; the phone field only shows a toast saying
        // the number cannot be changed yet.
        switch (v.getId()) {

            case R.id.ciHead:
                // 选择头像
                goSelectPic();


                break;

            case R.id.etRelationShip: //选择关系按钮
                goRelationShipSelect();

                break;

            case R.id.tvSex: //选择性别

                showSexSelect();
                break;

            case R.id.etBloodType: //选择血型
                showBloodTypeSelect();
                break;
            case R.id.etBirthday: // 选择生日
                showDateDialog();

                break;
            case R.id.etMobile:

                ToastUtils.showShortToast(MemberEditActivity.this, "手机号码暂时不能更改");
                break;

            case R.id.btCancelFamily: // 解除绑定，需要二次确认
                showQuitAlert();
                break;
            default:
                break;
        }
    }


    // Return whether touch the view.
    // 判断触摸点是否在有效范围内
    private boolean isShouldHideKeyboard(View v,MotionEvent event) {
        // Returns true only for an EditText touched outside its on-screen bounds, and false for a
        // null view or any other kind of view. The bounds are strict: with left 100 and width 200,
        // an x of 300 counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0,0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // If touch the EditView, so will not hide keyboard.
                return false; // 检测是否触摸点在有效范围内，在的话将不隐藏键盘
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean hideKeyboard(IBinder token) {
        // A null token returns false without calling the service; otherwise the method returns
        // whether InputMethodManager hid the keyboard under HIDE_NOT_ALWAYS.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

}
