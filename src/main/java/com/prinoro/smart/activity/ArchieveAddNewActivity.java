/*
 * Second form for creating a health archive record, which keeps the chosen image paths in an
 * ImageAdapter shown in a three-column RecyclerView. Selected paths from ImageSelector are handed
 * to mAdapter.refresh in onActivityResult, and doSave reads them back with getImages. The date
 * comes from the platform DatePickerDialog and is written into the day field in place. Saving is
 * refused when no images are present; otherwise the fields and paths go to UserManager, and code
 * 1000 finishes the screen with RESULT_OK. As in the other form, a tap outside the focused
 * EditText hides the soft keyboard.
 */
package com.prinoro.smart.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.image_selector.adapter_image_test.ImageAdapter;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.RAddArchieve;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchieveAddNewActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView rvArchievePic;
    TextView tvAddPic;

    EditText etName;
    EditText etOrganize;
    TextView tvTime;
    EditText etKind;
    EditText etStatus;

    /**
     * Owns the list of selected image paths; it is the only place doSave reads them from.
     */
    private ImageAdapter mAdapter;

    /**
     * Starts at the current time and is changed in place by the date picker callback.
     */
    private Date day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archieve_add_new);

        initView();
        initData();
    }

    private void initView(){


        etName = (EditText)findViewById(R.id.etName);
        etOrganize = (EditText)findViewById(R.id.etArchieveOrganize);
        tvTime = (TextView)findViewById(R.id.tvArchieveTime);
        tvTime.setOnClickListener(this);
        etKind = (EditText)findViewById(R.id.etArchieveKind);
        etStatus = (EditText)findViewById(R.id.etArchieveStatus);

        rvArchievePic = (RecyclerView)findViewById(R.id.rvArchievePicAdd);
        tvAddPic = (TextView)findViewById(R.id.tvPhotoAdd);
        tvAddPic.setOnClickListener(this);


        // Three columns, so images lay out three per row.
        rvArchievePic.setLayoutManager(new GridLayoutManager(this, 3));

        mAdapter = new ImageAdapter(this);
        rvArchievePic.setAdapter(mAdapter);


        initTitlebar();
    }

    private void initData(){
        day = new Date(System.currentTimeMillis());
    }

    private void initTitlebar(){
        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.ctArchieveAdd);
        titlebar.initCustom("", 0, getResources().getString(R.string.archieve_add_title),
                "保存", -1);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
                switch (type)
                {
                    case LeftimgBtn:{
                        finish();
                        break;
                    }

                    case RighttvBtn:{
                        doSave();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tvArchieveTime:{
                doSelectTime();
                break;
            }

            case R.id.tvPhotoAdd:{
                goSelectPic();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only selector results carrying data are read, and the whole returned list goes to the
        // adapter.
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            mAdapter.refresh(images);
        }
    }

    private static final int REQUEST_CODE = 17;
    private void goSelectPic(){
        ImageSelector.builder()
                .useCamera(true)
                .setSingle(false)
                .setMaxSelectCount(9)
                .start(ArchieveAddNewActivity.this, REQUEST_CODE);
    }

    private void doSelectTime(){
        if (day == null){
            day = new Date();
        }

        // The platform picker uses a zero-based month, the same as Date.setMonth, so month passes
        // through unchanged while the year is shifted back by 1900; picking the third month gives
        // setMonth(2). No check against future dates is made here.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                day.setYear(year - 1900);
                day.setMonth(month);
                day.setDate(dayOfMonth);

                updateBirthday(day);
            }
        }, day.getYear()+1900, day.getMonth(), day.getDate());

        dialog.show();
    }

    private void updateBirthday(Date date){
        tvTime.setText(DateUtils.getDateWithFormatYYYYMMDD(date.getTime()));
    }

    private void doSave(){
        RAddArchieve data = new RAddArchieve();
        data.name = etName.getText().toString();
        data.organization = etOrganize.getText().toString();
        data.conclusion = etStatus.getText().toString();
        data.subject = etKind.getText().toString();
        data.healthtime = DateUtils.getDateWithFormatYYYYMMDD(day.getTime());

        final List<String> images = mAdapter.getImages();

        // With no images nothing is sent and the user is told to add pictures first.
        if (images == null || images.isEmpty()){
            ToastUtils.showShortToast(this, "你还没添加健康档案图片呢");
            return;
        }

        String[] photos = new String[images.size()];
        for (int i=0; i<images.size(); ++i){
            photos[i] = images.get(i);
        }

        UserManager.getInstance().addArchieve(data, photos, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String message, String data) {
                // 1000 is treated as success: the caller gets RESULT_OK and the screen closes;
                // otherwise the returned message is shown.
                if (code == 1000){
                    ToastUtils.showShortToast(ArchieveAddNewActivity.this, "健康档案新建成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtils.showShortToast(ArchieveAddNewActivity.this, message);
                }
            }
        });
    }

    /**
     * On a press outside the focused EditText the keyboard is hidden, and the event is consumed
     * only if hiding actually happened.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取当前获得焦点的view
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                boolean isClose = hideKeyboard(v.getWindowToken());
                if (isClose) {

                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    //判断需要隐藏的位置
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Touch coordinates are compared with the view's window position using strict bounds, so
        // edge touches count as outside; null or non-EditText focus returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {

                return true;
            }
        }
        return false;
    }

    private boolean hideKeyboard(IBinder token) {

        // Returns the input method manager's own result, or false when there is no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
