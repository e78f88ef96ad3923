/*
 * Form screen for creating a health archive record from a name, organization, date, kind, status
 * and up to NUM_PIC image paths. Paths picked through ImageSelector come back in onActivityResult
 * and are appended to the images list that GridImageAdapter also displays; updateGridView then
 * resizes the grid and refreshes the counter. The title bar's right text button runs doSave, which
 * shows a progress dialog, packs the fields and paths into RAddArchieve and sends them through
 * UserManager. The callback closes the dialog and finishes with RESULT_OK on code 1000. Touch
 * dispatch hides the soft keyboard when a tap lands outside the focused EditText.
 */
package com.prinoro.smart.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.customview.time_picker.DatePickerDialog;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.RAddArchieve;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.GridImageAdapter;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchieveAddActivity extends BaseActivity implements View.OnClickListener{

    GridView gvImages;
    TextView tvAddPic;

    EditText etName;
    EditText etOrganize;
    TextView tvTime;
    EditText etKind;
    EditText etStatus;

    GridImageAdapter mGridImageAdapter;
    /**
     * The same list object is handed to GridImageAdapter in initData, so adding or removing here
     * changes what the grid shows once notifyDataSetChanged runs.
     */
    List<String> images;
    /**
     * Upper limit on attached images, used both for the selector's remaining capacity and for the
     * "n/20" counter.
     */
    final int NUM_PIC = 20;

    private Dialog dateDialog;
    /**
     * Record date sent as healthtime; it starts as the current time, so saving without picking a
     * date uses today.
     */
    private Date day;

    /**
     * Replaced on every save; cancelDialog closes the most recent one.
     */
    ProgressUtil mProgressDialog;

    private static final String TAG = "ArchieveAddActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archieve_add);
        SoftHideKeyBoardUtil.assistActivity(this);

        // initData must follow initView because it attaches the adapter to gvImages, which
        // initView looks up.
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

        gvImages = (GridView)findViewById(R.id.gvImages);
        tvAddPic = (TextView)findViewById(R.id.tvPhotoAdd);
        tvAddPic.setOnClickListener(this);
        tvAddPic.setText("0/" + NUM_PIC);

        initTitlebar();
    }

    private void initData(){
        day = new Date(System.currentTimeMillis());

        images = new ArrayList<>();
        mGridImageAdapter = new GridImageAdapter(this, images);
        mGridImageAdapter.setOnOperate(new GridImageAdapter.OnOperateListener() {
            @Override
            public void onClickAdd() {
                doOnClickAddPic();
            }

            @Override
            public void onDel(int position) {
                // Deletion edits the shared list directly, then updateGridView recomputes the
                // height and notifies the adapter.
                images.remove(position);
                updateGridView();
            }
        });

        gvImages.setAdapter(mGridImageAdapter);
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
                showDateDialog();
                break;
            }

            case R.id.tvPhotoAdd:{
                // Remaining capacity is NUM_PIC minus the images already held.
                if (images.size() < NUM_PIC) {
                    // For example, with 7 images held, the selector may return at most 13 more.
                    goSelectPic(NUM_PIC - images.size());
                }else {
                    ToastUtils.showShortToast(ArchieveAddActivity.this, "只能选择" + (NUM_PIC) + "张图片");
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && data != null) {
            if (data == null){
                return;
            }
            // The selector returns the chosen paths under "select_result"; they are appended after
            // any existing ones, not swapped in.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            this.images.addAll(images);

            updateGridView();
        }

    }

    private void doOnClickAddPic(){
        // The +1 allows for one adapter cell beyond the image count, as the row count in
        // updateGridView also assumes; e.g. with 5 images and a count of 6, up to 15 more may be
        // picked.
        int nAdd = NUM_PIC + 1 - mGridImageAdapter.getCount();
        if (nAdd > 0) {
            goSelectPic(NUM_PIC + 1 - mGridImageAdapter.getCount());
        }else {
            ToastUtils.showShortToast(ArchieveAddActivity.this, "只能选择" + (NUM_PIC) + "张图片");
        }
    }

    /**
     * Matched in onActivityResult so that only results from the image selector are read as paths.
     */
    private static final int REQUEST_CODE = 17;
    private void goSelectPic(int count){
        // Opens multi-select with the camera allowed, capped at the count passed in so the total
        // never passes NUM_PIC through this path.
        ImageSelector.builder()
                .useCamera(true)
                .setSingle(false)
                .setMaxSelectCount(count)
                .start(ArchieveAddActivity.this, REQUEST_CODE);
    }

    private void showDateDialog(){
        if (day == null){
            day = new Date();
        }

        // Date.getYear counts from 1900, so adding 1900 gives the calendar year before the further
        // minus one handed to setSelectYear.
        int year = day.getYear()+1900-1;
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this).setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // The picker reports year, 1-based month and day; tmp starts from now so it keeps
                // the current time of day, and month 3 becomes setMonth(2).
                Date tmp = new Date();
                tmp.setYear(date[0] - 1900);
                tmp.setMonth(date[1] - 1);
                tmp.setDate(date[2]);

                // Because tmp keeps the current time of day, today passes this check while any
                // later date is refused and the previous day is kept.
                if (tmp.getTime() > System.currentTimeMillis()){
                    ToastUtils.showShortToast(ArchieveAddActivity.this, "不能选择超过当天的时间");
                }else {
                    day = tmp;
                }

                // Runs in both branches, so a refused pick redisplays the earlier date.
                updateBirthday(day);
            }

            @Override
            public void onCancel() {

            }
        }).setMinYear(1900).setMaxYear(2050).setSelectYear(year).setSelectMonth(day.getMonth()).setSelectDay(day.getDate() - 1);

        dateDialog = builder.create();
        dateDialog.show();
    }

    /**
     * Grid height is rows × (cell width + 5dp) + 15dp, where cells are a third of the grid width
     * and rows count the images plus one extra cell; e.g. 5 images give ceil(6/3) = 2 rows.
     */
    private void updateGridView(){
        mGridImageAdapter.getView(0, null, gvImages).measure(0, 0);
        int width = gvImages.getMeasuredWidth() / 3;
        int line = (int)Math.ceil((images.size()+1) / 3.0);

        ViewGroup.LayoutParams params = gvImages.getLayoutParams();
        // -1 is MATCH_PARENT, so only the height is fixed here.
        params.width = -1;
        params.height = (line)*(width + ScreenUtils.dip2px(5)) + ScreenUtils.dip2px(15);

        LogUtils.d(TAG, "updateGridView"
                +"  width: " + params.width
                +"  heigh: " + params.height
                +"  itemHeigh:" + width
                +"  lines: " + line);

        gvImages.setLayoutParams(params);

        mGridImageAdapter.notifyDataSetChanged();
        tvAddPic.setText(images.size()+"/" + NUM_PIC);
    }

    private void updateBirthday(Date date){
        tvTime.setText(DateUtils.getDateWithFormatYYYYMMDD(date.getTime()));
    }

    private void doSave(){
        LogUtils.d(TAG, "doSave");
        showDialog();

        RAddArchieve data = new RAddArchieve();
        data.name = etName.getText().toString();
        data.organization = etOrganize.getText().toString();
        data.conclusion = etStatus.getText().toString();
        data.subject = etKind.getText().toString();
        data.healthtime = DateUtils.getDateWithFormatYYYYMMDD(day.getTime());

        // Millisecond time of the save, sent as a string.
        data.timeStamp = "" + System.currentTimeMillis();

        final List<String> images = this.images;
        String[] photos = new String[images.size()];
        for (int i=0; i<images.size(); ++i){
            photos[i] = images.get(i);
        }

        // An empty selection is sent as null rather than as a zero-length array.
        if (images == null || images.isEmpty()){
            photos = null;
        }

        UserManager.getInstance().addArchieve(data, photos, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String message, String data) {
                // The dialog is closed before the branch, so it disappears on failure as well as
                // on success.
                cancelDialog();

                // 1000 is treated as success: the caller gets RESULT_OK and this screen closes;
                // any other code shows the returned message.
                if (code == 1000){
                    LogUtils.d(TAG, "archieve add success");
                    ToastUtils.showShortToast(ArchieveAddActivity.this, "健康档案新建成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtils.showShortToast(ArchieveAddActivity.this, message);
                }
            }
        });
    }

    private void showDialog(){
        mProgressDialog = new ProgressUtil(this);
        mProgressDialog.showProgressDialog("正在保存健康档案...", false);
    }

    private void cancelDialog(){
        mProgressDialog.cancelProgressDialog();
    }

    /**
     * On a press, if a focused EditText exists and the touch lies outside it, the keyboard is
     * hidden; when hiding succeeds the event is consumed so the tap does not also reach the view
     * beneath.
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
        // Bounds come from the view's position in the window; the strict comparisons make a touch
        // exactly on an edge count as outside.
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
        // No focus, or focus on something other than an EditText, never triggers hiding.
        return false;
    }

    private boolean hideKeyboard(IBinder token) {

        // A null token yields false, so dispatchTouchEvent passes the event on normally.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
