/*
 * Loads the user's profile, shows it for editing and sends changes back through UserManager. A
 * query runs on create and again after each successful save, so the form always reflects what the
 * server returns. Birthday and address come from a date picker and from CitySelectActivity and are
 * kept in fields that doModifyUserInf reads. A progress dialog wraps each request. The title bar's
 * right button logs out by clearing stored user data and relaunching the app. Touches outside a
 * focused EditText hide the soft keyboard, and a global layout listener scrolls the root view to
 * keep the save button visible above the keyboard.
 */
package com.prinoro.smart.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.beans.UserBean;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PUserInf;
import com.prinoro.core.net.beans.RModifyUserInf;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.Date;

/**
 *     用户修改信息模块
 *
 */

public class UserEditActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "UserEditActivity";

    RadioGroup rgSex;
    RadioButton rbMale, rbFemale;
    EditText etNickname, etMobile, etHeigh, etWeigh, etAddress;
    TextView tvBirthday;
    Button btModifyUserInf;

    PUserInf mUserInf;

    /**
     * Values are 1-based: doSelectSex stores the chosen list index plus one.
     */
    int sex = 1;
    /**
     * strAddress and districtCode are filled from CitySelectActivity's result; districtCode is
     * passed back to it as "zone", and strAddress is sent as the city when non-empty.
     */
    String city = "", birthday = "", districtCode = "", strAddress = "", illStatus = "";
    /**
     * dateBirthday holds the profile birthday, or today when none could be parsed; the date picker
     * edits this same object in place.
     */
    Date dateBirthday, dateDieasesDay;

    ProgressUtil mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_edit);
        initView();
        initData();
    }

    private void initView() {
        LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
        ScrollView svEdit = (ScrollView) findViewById(R.id.svEdit);

        etNickname = (EditText) findViewById(R.id.etNickname);
        etMobile = (EditText) findViewById(R.id.etMobile);
        tvBirthday = (TextView) findViewById(R.id.etBirthday);
        etHeigh = (EditText) findViewById(R.id.etHeigh);
        etWeigh = (EditText) findViewById(R.id.etWeigh);
        etAddress = (EditText) findViewById(R.id.etAddress);

        tvBirthday.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        btModifyUserInf = (Button) findViewById(R.id.btCancelFamily);
        btModifyUserInf.setOnClickListener(this);
        // The save button is the view kept above the keyboard, and svEdit is passed along but not
        // used by the listener.
        addLayoutListener(llRoot, btModifyUserInf, svEdit);

        initTitlebar();
    }


    /**
     * 初始化顶部tilebar
     */
    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ctUserEdit);
        titlebar.initCustom("返回", -1, "个人信息", "注销", -1);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();

                        break;

                    case RighttvBtn:
                        startRestart();

                        break;

                    default:
                        break;

                }
            }
        });
    }

    private void initData() {
        doQueryUserInf();
    }


    /**
     * 动态调整键盘与输入框的位置，适配手机分辨率。
     * @param mainView      主界面view
     * @param bottomEditText    输入框界面view
     * @param scrollToView      输入框所在的竖直方向的可滚动的view
     */
    public void addLayoutListener(final View mainView, final View bottomEditText,
                                  final View scrollToView) {
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);

                int screenHeight = mainView.getRootView().getHeight();
                // A gap of more than a quarter of the root height counts as an open keyboard.
                // Example: a height of 1920 with r.bottom 1100 gives 820 > 480, so the view
                // scrolls; a gap of 100 scrolls back to 0.
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > screenHeight / 4) {
                    int[] location = new int[2];
                    bottomEditText.getLocationInWindow(location);
                    // Scrolls by how far the button's bottom sits below the visible frame.
                    // Example: a button bottom of 1700 against r.bottom 1100 gives a 600 px
                    // scroll.
                    int scrollHeight = (location[1] + bottomEditText.getHeight()) - r.bottom;
                    mainView.scrollTo(0, scrollHeight);
                } else {
                    mainView.scrollTo(0, 0);
                }
            }
        });
    }

    private void updateUserInf() {
        if (mUserInf == null) {
            return;
        }

        if (!TextUtils.isEmpty(mUserInf.u_username)) {
            etNickname.setText(mUserInf.u_username);
        } else {
            etNickname.setText("");
        }

        // The birthday comes as "yyyy-MM-dd"; a missing one shows and uses today's date instead.
        dateBirthday = DateUtils.getDateWithFormatyymmddhhmmss(mUserInf.u_fete_day + " 00:00:00");
        if (dateBirthday == null) {
            dateBirthday = new Date();
        }
        updateBirthday(dateBirthday);
        updateSex(mUserInf.u_sex);
        etHeigh.setText(mUserInf.u_height);
        etWeigh.setText(mUserInf.u_weight);
    }

    private void updateBirthday(Date date) {
        tvBirthday.setText(DateUtils.getDateWithFormatYYYYMMDD(date.getTime()));
    }

    private void updateSex(String sex) {
        // 性别选项未绑定到界面时跳过
        if (rbMale == null || rbFemale == null) {
            return;
        }
        // Only "1" selects male; any other value selects female.
        rbMale.setChecked(sex.equals("1"));
        rbFemale.setChecked(!sex.equals("1"));
    }

    private void doSelectSex() {
        String[] items = getResources().getStringArray(R.array.userinf_sex);

        new AlertDialog.Builder(this)
                .setTitle(R.string.userinf_select_sex_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex = which + 1;
                    }
                }).show();
    }

    private void doSelectCity() {
        final String[] items = getResources().getStringArray(R.array.userinf_city);

        new AlertDialog.Builder(this)
                .setTitle(R.string.userinf_select_city_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // items is final so the listener can index it with the chosen position.
                        city = items[which];
                    }
                }).show();
    }

    private void doSelectTime(final int callType) {
        // When dateBirthday is set, this is the same object, so a picked date also changes what
        // doModifyUserInf sends.
        final Date date = dateBirthday == null ? new Date() : dateBirthday;

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // Date keeps years as an offset from 1900 and months from 0, matching DatePicker's
                // 0-based month, so only the year needs adjusting here and below.
                date.setYear(year - 1900);
                date.setMonth(month);
                date.setDate(day);
                updateBirthday(date);
            }
        }, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
    }

    private void doQueryUserInf() {
        showDialog();
        UserManager.getInstance().requestUserInf(new OnCallback<PUserInf>() {
            @Override
            public void onCallback(int ret, String msg, PUserInf data) {
                // The dialog is closed before the result is handled, so it closes on failure too;
                // both non-success branches show the supplied message.
                cancelDialog();
                if (ret == 1000) {
                    mUserInf = data;
                    updateUserInf();
                } else if (ret == -1101) {
                    ToastUtils.showShortToast(UserEditActivity.this, msg);
                } else {
                    ToastUtils.showShortToast(UserEditActivity.this, msg);
                }
            }
        });
    }

    private void doLogin(UserBean user) {

    }

    /*注销操作*/
    private void startRestart() {
        new AlertDialog.Builder(this).setMessage("你确定需要注销用户吗？")
                .setNegativeButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doRestart();
                    }
                }).setPositiveButton("不注销", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    private void doRestart() {
        // 清空当前登录用户信息
        OcuHealthApplication.getInstance().userName = "";
        OcuHealthApplication.getInstance().id = "";

        //清除SharedPreferences保存的登录账号信息
        SharePreferenceManager.getInstance().cleanUserInf(this);

        // Relaunches the app's launcher activity with CLEAR_TOP, so activities above it in the
        // task are finished.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void goCitySelect() {
        Intent intent = new Intent(UserEditActivity.this,
                CitySelectActivity.class);
        intent.putExtra("zone", districtCode);
        // The result is read in onActivityResult, which does not check this request code.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the address fields unchanged.
        if (resultCode == RESULT_OK) {
            districtCode = data.getStringExtra("zone");
            strAddress = data.getStringExtra("address");
            etAddress.setText(strAddress);
        }

    }

    private void doModifyUserInf() {
        showDialog();

        RModifyUserInf param = new RModifyUserInf();
        param.username       = etNickname.getText().toString();

        // The birthday is sent only when its year is after 1850, otherwise fete_day is left unset.
        if (dateBirthday != null && dateBirthday.getYear() + 1900 > 1850) {
            param.fete_day = DateUtils.getDateWithFormatYYMMDDHHMMSS(dateBirthday.getTime());
        }

        param.height   = etHeigh.getText().toString();	// 添加身高的修改
        param.weight   = etWeigh.getText().toString();	// 添加体重的修改
        if (!TextUtils.isEmpty(strAddress)) {
            param.city = strAddress;
        }

        UserManager.getInstance().modifyUserInf(param, new OnCallback<PUserInf>() {
            @Override
            public void onCallback(int ret, String msg, PUserInf data) {
                cancelDialog();
                if (ret == 1000) {
                    // Success reloads the profile, which opens a new progress dialog after the one
                    // closed above.
                    doQueryUserInf();
                } else if (ret == -1101) {
                    ToastUtils.showShortToast(UserEditActivity.this, msg);
                } else {
                    ToastUtils.showShortToast(UserEditActivity.this, msg);
                }
            }
        });
    }

    private void showDialog() {
        // A new ProgressUtil is made on each call, and cancelDialog closes only the latest one.
        mProgressDialog = new ProgressUtil(this);
        mProgressDialog.showProgressDialog("正在加载用户信息", false);
    }

    private void cancelDialog() {
        mProgressDialog.cancelProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etBirthday:
                doSelectTime(1);
                break;
            case R.id.etAddress:
                goCitySelect();
                break;

            case R.id.btCancelFamily:
                doModifyUserInf();
                break;

            default:
                break;
        }
    }

    /**
     * 点击空白位置 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, so moves and releases pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                // When the keyboard was actually hidden, the touch is consumed and does not reach
                // the views underneath.
                if(hideKeyboard(v.getWindowToken())) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditView的坐标来判断是否隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // The bounds come from window coordinates, the same frame as the event's x and y at
            // activity dispatch.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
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
     * 获取InputMethodManager，隐藏软键盘
     */
    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Returns whether the input method reported hiding the keyboard, which decides whether
            // the touch is consumed.
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
