/*
 * Lets the signed-in user view and edit their own profile. On creation it requests the user's info
 * from UserManager, copies it into the FamilyMemberBean held in mFamilyMember, seeds the birthday
 * Date and blood-type index, and then fills the form. Taps on the head image, sex, blood type,
 * birthday and relationship open pickers or other activities. Their results land in shared fields
 * (isMale, iBloodType, dateBirthday, iRelationShip, imgHeadTake) through onClick(int) and
 * onActivityResult. Saving reads those fields and the edit texts into an RAddMemberInf, stores a
 * BMI in preferences and posts the request with the chosen image. Logging out clears the user
 * state and relaunches the app in a fresh task.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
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
import com.prinoro.core.net.beans.PUserInf;
import com.prinoro.core.net.beans.RAddMemberInf;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

public class UserInfEditActivity extends BaseActivity implements View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {
    protected static final String TAG = "UserEditActivity";

    CircleImageView ciHead;
    TextView tvSex;
    EditText etName;
    TextView tvRelationShip;
    TextView tvBloodType;
    TextView etBirthday;
    EditText etHeigh;
    EditText etWeigh;
    EditText etAddress;
    TextView etMobile;
    Button btModifyUserInf;
    TextView tvLogout;
    int sex = 1;
    Dialog dateDialog;


    /**
     * Birthday being edited. It stays null until the profile query succeeds; while it is null the
     * date picker does not open and doSave sends no fete_day.
     */
    Date dateBirthday;
    Date dateDieasesDay;
    String city = "";
    String birthday = "";
    /**
     * districtCode and strAddress are filled by the fallback branch of onActivityResult, which
     * handles any request code other than the two constants below.
     */
    String districtCode = "";
    String strAddress = "";
    static final int REQUEST_CODE_SELECT_RELATION = 100;
    static final int REQUEST_CODE_SELECT_HEAD = 101;
    /**
     * Local path of the picked head image, passed to addMemberInf on save; it stays null when no
     * image was picked.
     */
    String imgHeadTake;
    String illStatus = "";
    /**
     * Tells onClick(int) which sheet is open: 1 for blood type, 2 for sex. Each show method sets
     * it just before showing the shared sheet.
     */
    int actionType = 1;

    ActionSheetDialog mActionSheetDialog;
    String[] bloodTypes;
    String[] sexs;
    /**
     * Zero-based blood type index. It takes the server value, or -1 when that value does not
     * parse, and -1 keeps blood_type out of the save request.
     */
    int iBloodType = 0;
    /**
     * Sent as "1" when true and "2" otherwise.
     */
    boolean isMale = false;
    /**
     * Stays 0 until a relationship is chosen, but it is sent on every save.
     */
    int iRelationShip;
    /**
     * mProgressUtil is created once and reused for saving; mProgressDialog is created anew on each
     * profile load.
     */
    ProgressUtil mProgressUtil;
    ProgressUtil mProgressDialog;
    PFamilyDetail.FamilyMemberBean mFamilyMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinf_edit);
        // Order matters: views must exist before initData starts the query whose callback writes
        // into them. The updateUserInf call here returns at once while mFamilyMember is still
        // null; the query callback calls it again with data.
        SoftHideKeyBoardUtil.assistActivity(this);
        initView();
        initData();
        updateUserInf();
    }

    private void initView() {
        final LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
        final ScrollView svEdit = (ScrollView) findViewById(R.id.svEdit);
        ciHead = (CircleImageView) findViewById(R.id.ciHead);
        ciHead.setOnClickListener(this);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvSex.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.etName);
        tvRelationShip = (TextView) findViewById(R.id.etRelationShip);
        tvBloodType = (TextView) findViewById(R.id.etBloodType);
        etMobile = (TextView) findViewById(R.id.etMobile);
        etBirthday = (TextView) findViewById(R.id.etBirthday);
        etHeigh = (EditText) findViewById(R.id.etHeigh);
        etWeigh = (EditText) findViewById(R.id.etWeigh);
        etAddress = (EditText) findViewById(R.id.etAddress);
        tvRelationShip.setOnClickListener(this);
        tvBloodType.setOnClickListener(this);
        etBirthday.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        etMobile.setOnClickListener(this);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);
        initTitlebar();
    }


    private void initTitlebar() {
        final CustomTitlebar ctMemberEdit = (CustomTitlebar) findViewById(R.id.ctMemberEdit);
        // The right-hand text button serves as save; its click reaches doSave through the callback
        // below.
        ctMemberEdit.initCustom("", 0, "个人信息编辑", "保存", -1);
        ctMemberEdit.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype,
                                              View btn) {
                switch (buttontype) {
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
        bloodTypes = FamilyManage.getInstance().getBloodTypes();
        // Order matters: sheet item 1 is the first entry, and onClick(int) treats which == 1 as
        // male.
        sexs = new String[]{"男", "女"};
        doQueryUserInf();
    }

    /**
     * On every global layout it checks whether something (such as the soft keyboard) hides more
     * than a quarter of the root view. If so, it scrolls main so that bottomView's lower edge sits
     * at the visible bottom; otherwise it scrolls back to 0. Example: root 2000, visible bottom
     * 1200 gives 800 hidden, which is more than 500; bottomView at y 1300 with height 100 then
     * scrolls by 1400 - 1200 = 200.
     */
    public void addLayoutListener(final View main, final View bottomView, final View extraView) {

        main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        main.getWindowVisibleDisplayFrame(rect);

                        int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;

                        int screenHeight = main.getRootView().getHeight(); // 屏幕高度

                        if (mainInvisibleHeight > screenHeight / 4) {
                            int[] location = new int[2];
                            bottomView.getLocationInWindow(location);
                            int srollHeight = (location[1] + bottomView.getHeight()) - rect.bottom;
                            main.scrollTo(0, srollHeight);
                        } else {
                            main.scrollTo(0, 0);
                        }
                    }
                });
    }

    private void updateUserInf() {
        if (mFamilyMember == null) {
            //资料为空不刷新
            return;
        }
        if (!TextUtils.isEmpty(mFamilyMember.u_username)) {
            etName.setText(mFamilyMember.u_username);
        } else {
            etName.setHint("请输入昵称");

        }
        if (!TextUtils.isEmpty(mFamilyMember.u_userimg)) {
            // The image address is the img_url base joined directly to the u_userimg name.
            updateHead(mFamilyMember.img_url + mFamilyMember.u_userimg);
        }

        // Relationship and address are not refreshed from the profile here; only the fields below
        // are.
        updateSex(mFamilyMember.u_sex);
        updateBirthday(mFamilyMember.u_fete_day);
        updteBloodType(mFamilyMember.u_blood_type);
        updateHeigh(mFamilyMember.u_height);
        updateWeight(mFamilyMember.u_weight);
        updateMobile(mFamilyMember.u_phone);
    }


    /**
     * An empty address shows the default head drawable. Otherwise Glide shows a placeholder while
     * loading and the error drawable on failure, and any exception thrown by the load call is only
     * logged.
     */
    private void updateHead(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                GlideApp.with(this).load(imgUrl).placeholder(R.drawable.phpto_brower_img_placeholder)
                        .error(R.drawable.phpto_brower_img_error).into(ciHead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ciHead.setImageResource(R.drawable.ocu_user_head);
        }
    }

    private void updateAddress(String address) {
        etAddress.setText(address);
    }

    private void updateBirthday(String fete_day) {
        if (!TextUtils.isEmpty(fete_day)) {
            etBirthday.setText(fete_day);
        } else {
            etBirthday.setHint("请选择出生年月");
        }

    }

    /**
     * Formats the edited Date for display through DateUtils' year-month-day formatter.
     */
    private void updateBirthday(Date dateBirthday) {
        etBirthday.setText(DateUtils.getDateWithFormatYYYYMMDD(dateBirthday.getTime()));
    }

    private void updateHeigh(String u_height) {
        // A value of "0" counts as unset, so the hint is shown instead of the number.
        if (! TextUtils.isEmpty(u_height)&& ! u_height.equals("0")) {
            etHeigh.setText(u_height);
        } else {
            etHeigh.setHint("请输入身高");
        }
    }

    private void updateWeight(String u_weight) {
        if (! TextUtils.isEmpty(u_weight) && ! u_weight.equals("0")) {
            etWeigh.setText(u_weight);
        } else {
            etWeigh.setHint("请输入体重");
        }
    }


    private void updateMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
        } else {
            etMobile.setHint("请输入您的电话号码");
        }
    }


    private void updateSex(String u_sex) {

        // Only the exact string "1" means male; null, empty, "2" or any other value shows female.
        if (!TextUtils.isEmpty(u_sex) && u_sex.equals("1")) {
            isMale = true;
            tvSex.setText("男");
        } else {
            isMale = false;
            tvSex.setText("女");
        }
    }


    /**
     * Changes only the label; callers must set isMale themselves.
     */
    private void updateSex(boolean isdmale) {
        tvSex.setText(isdmale ? "男" : "女");
    }

    /**
     * The argument is a relationship index as text. A non-numeric value is logged and leaves the
     * label unchanged.
     */
    private void updateRelationShip(String fete_day) {
        try {
            int iRelation = Integer.parseInt(fete_day);
            String relationShip = FamilyManage.getInstance().getRelationShip(iRelation);
            tvRelationShip.setText(relationShip);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    private void updteBloodType(String u_blood_type) {
        try {
            if (!TextUtils.isEmpty(u_blood_type)) {
                // The server code is mapped through FamilyManage and suffixed with "型". Any
                // exception from the lookup falls back to the prompt text, just as an empty code
                // does.
                tvBloodType.setText(FamilyManage.getInstance().getBloodType(u_blood_type) + "型");
            } else {
                tvBloodType.setText("请选择你的血型");
            }

        } catch (Exception e) {
            tvBloodType.setText("请选择你的血型");
            e.printStackTrace();
        }
    }


    private void showProgress(String msg) {
        if (mProgressUtil == null) {
            mProgressUtil = new ProgressUtil(this);
        }
        mProgressUtil.showProgressDialog(msg, false);
    }

    private void cancelProgress() {
        if (mProgressUtil != null) {
            mProgressUtil.cancelProgressDialog();
        }
    }

    private void showDateDialog() {
        // Without a loaded birthday the picker is not shown at all.
        if (dateBirthday == null) {
            return;
        }
        DatePickerDialog.Builder mDatePickerDialogBuilder = new DatePickerDialog.Builder(this);
        // Date.getYear counts from 1900. The picker receives the year minus one and the day minus
        // one, while Date's month, already zero-based, passes unchanged. For example, 15 May 1990
        // gives getYear 90, so year 1989, month 4 and day 14. A getYear of 0 or less falls back to
        // the current year minus one.
        int year = dateBirthday.getYear() > 0 ? dateBirthday.getYear() + 1900 - 1 : new Date().getYear() + 1900 - 1;
        mDatePickerDialogBuilder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dates) {
                // The picker returns a full year, a 1-based month and a day, which are turned back
                // into Date's offsets. The shared dateBirthday is changed in place, so doSave
                // sends the new value.
                dateBirthday.setYear(dates[0] - 1900);
                dateBirthday.setMonth(dates[1] - 1);
                dateBirthday.setDate(dates[2]);
                updateBirthday(dateBirthday);
            }

            @Override
            public void onCancel() {
            }
        }).setMinYear(1900).setMaxYear(2050).setSelectYear(year)
                .setSelectMonth(dateBirthday.getMonth())
                .setSelectDay(dateBirthday.getDate() - 1);
        LogUtils.d(TAG, "birthday year: " + dateBirthday.getYear());
        dateDialog = mDatePickerDialogBuilder.create();
        dateDialog.show();
    }

    private void showBloodTypeSelect() {
        mActionSheetDialog = new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择血型")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setSheetItemList(bloodTypes, ActionSheetDialog.SheetItemColor.Black, this);
        actionType = 1;
        mActionSheetDialog.show();
    }

    private void showSexSelect() {
        mActionSheetDialog = new ActionSheetDialog(this)
                .builder()
                .setTitle("请选择性别")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setSheetItemList(sexs, ActionSheetDialog.SheetItemColor.Black, this);
        actionType = 2;
        mActionSheetDialog.show();
    }

    @Override
    public void onClick(int which) {
        // Here which is 1-based, and only 1 to length is accepted, so 0 and overflow are ignored.
        // Example: which 2 gives iBloodType 1, and updteBloodType receives "1".
        if (actionType == 1) {
            if (which > 0 && which <= bloodTypes.length) {
                iBloodType = which - 1;
                updteBloodType(iBloodType + "");
            }
        } else if (actionType == 2) {
            if (which > 0 && which <= sexs.length) {
                // Item 1 is the first entry of sexs; any other valid item means female.
                if (which == 1) {
                    isMale = true;
                } else {
                    isMale = false;
                }
                updateSex(isMale);
            }
        }
    }

    public void goRelationShipSelect() {
        // The result comes back through onActivityResult under REQUEST_CODE_SELECT_RELATION.
        Intent intent = new Intent(this, SelectRelationActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_RELATION);
    }

    private void startRestart() {
        // Logout runs from the negative button; the positive button only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage("你确定需要退出登录吗？")
                .setNegativeButton("退出用户", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doRestart();
                    }
                })
                .setPositiveButton("不退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void doRestart() {
        // In-memory login state is cleared before the stored preferences. The launch intent then
        // uses NEW_TASK | CLEAR_TASK, which removes the existing task, this screen included.
        OcuHealthApplication.getInstance().userName = "";
        OcuHealthApplication.getInstance().id = "";
        OcuHealthApplication.getInstance().loginInf = null;
        SharePreferenceManager.getInstance().cleanUserInf(UserInfEditActivity.this);
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The relationship result reads "relationShipIndex" and defaults to 0, but only on
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_SELECT_RELATION) {
            if (resultCode == Activity.RESULT_OK) {
                iRelationShip = data.getIntExtra("relationShipIndex", 0);
                updateRelationShip(iRelationShip + "");
            }
        } else if (requestCode == REQUEST_CODE_SELECT_HEAD && null != data) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            imgHeadTake = images.get(0);
            if (!TextUtils.isEmpty(imgHeadTake)) {
                updateHead(imgHeadTake);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                districtCode = data.getStringExtra("zone");
                strAddress = data.getStringExtra("address");
                updateAddress(strAddress);
            }
        }

    }

    private void doSave() {
        showProgress("正在保存家庭成员资料");
        // The name is sent untrimmed, while height and weight are trimmed.
        String userName = etName.getText().toString();
        String height = etHeigh.getText().toString().trim();
        String weight = etWeigh.getText().toString().trim();
        RAddMemberInf rAddMemberInf = new RAddMemberInf();
        rAddMemberInf.familyId = FamilyManage.getInstance().getFamilyId();
        rAddMemberInf.uid = UserManager.getInstance().uid;
        if (dateBirthday != null) {
            rAddMemberInf.fete_day = DateUtils.getDateWithFormatYYYYMMDD(dateBirthday.getTime());
        }
        rAddMemberInf.height = height;
        rAddMemberInf.weight = weight;
        // -1, set when the server value failed to parse, leaves blood_type unset.
        if (iBloodType >= 0) {
            rAddMemberInf.blood_type = iBloodType + "";
        }
        rAddMemberInf.sex = isMale ? "1" : "2";
        rAddMemberInf.relation = iRelationShip + "";
        rAddMemberInf.username = userName;
        rAddMemberInf.height = height;
        rAddMemberInf.weight = weight;
        //保存BMI 信息
        try {
            Float mHeight = Float.parseFloat(height);
            Float mWeight = Float.parseFloat(weight);
            // BMI is kg divided by the square of cm over 10000, which gives kg per square metre.
            // Example: 170 cm and 65 kg give 28900 / 10000 = 2.89 and 65 / 2.89 ≈ 22.5. An empty
            // or non-numeric field throws, which is caught, and saving goes on without storing a
            // BMI.
            float bmi = mWeight / ((mHeight * mHeight) / 10000f);
            SharePreferenceManager.getInstance().saveBMI(this, bmi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback always closes the progress dialog. Code 1000 shows a success toast and
        // leaves the screen; any other code toasts the server message and keeps the form open.
        UserManager.getInstance().addMemberInf(rAddMemberInf, imgHeadTake, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String msg, String result) {
                cancelProgress();
                if (code == 1000) {
                    ToastUtils.showShortToast(UserInfEditActivity.this, "个人信息编辑成功");
                    goBack();
                } else {
                    ToastUtils.showShortToast(UserInfEditActivity.this, msg);
                }
            }
        });

    }


    private void goSelectPic() {
        // The camera is allowed, and multi-select mode is capped at one image; the result returns
        // under REQUEST_CODE_SELECT_HEAD.
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  // 设置是否单选
                .setMaxSelectCount(1) // 图片的最大选择数量
                .start(this, REQUEST_CODE_SELECT_HEAD); // 打开相册
    }

    private void goBack() {
        // RESULT_OK with the launching intent is returned both on back and after a successful
        // save.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {
        // btModify and tvLogout both open the logout confirmation; the mobile field only shows a
        // toast because the number cannot be changed.
        switch (v.getId()) {
            case R.id.ciHead:
                //更改头像
                goSelectPic();
                break;
            case R.id.etBirthday:
                //生日
                showDateDialog();
                break;
            case R.id.etBloodType:
                showBloodTypeSelect();
                break;
            case R.id.etMobile:
                ToastUtils.showShortToast(this, "手机号码暂时不能更改");
                break;
            case R.id.btModify:
                startRestart();
                break;
            case R.id.etRelationShip:
                goRelationShipSelect();
                break;
            case R.id.tvLogout:
                startRestart();
                break;
            case R.id.tvSex:
                showSexSelect();
                break;
        }
    }


    private void doQueryUserInf() {
        // Code 1000 copies the result into a new bean, parses the blood type, turns the birthday
        // text into milliseconds for dateBirthday and refreshes the form. Every other code, -1101
        // included, only toasts the message.
        showDialog();
        UserManager.getInstance().requestUserInf(new OnCallback<PUserInf>() {
            @Override
            public void onCallback(int code, String msg, PUserInf result) {
                cancelDialog();
                if (code == 1000) {
                    mFamilyMember = new PFamilyDetail.FamilyMemberBean();
                    mFamilyMember.setFamilyMember(result);
                    try {
                        iBloodType = Integer.parseInt(mFamilyMember.u_blood_type);
                    } catch (NumberFormatException e) {
                        iBloodType = -1;
                    }
                    long time = DateUtils.getTimeFromeFormatDateYMD(mFamilyMember.u_fete_day);
                    dateBirthday = new Date(time);
                    updateUserInf();
                } else if (code == -1101) {
                    ToastUtils.showShortToast(UserInfEditActivity.this, msg);
                } else {
                    ToastUtils.showShortToast(UserInfEditActivity.this, msg);
                }

            }
        });
    }


    private void showDialog() {
        // A new ProgressUtil is made each time, so cancelDialog must follow a showDialog or
        // mProgressDialog is still null.
        mProgressDialog = new ProgressUtil(this);
        mProgressDialog.showProgressDialog("正在加载用户信息", false);
    }

    private void cancelDialog() {
        mProgressDialog.cancelProgressDialog();
    }

    /**
     * Returns true when v is an EditText and the event's point lies outside v's window bounds; a
     * point exactly on an edge counts as outside. It returns false for null or a view of any other
     * type.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top)
                    || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * A null token returns false; otherwise it returns whether the input method manager hid the
     * keyboard.
     */
    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

}
