/*
 * Shows the latest readings of a bound blood pressure monitor and lets the user assign each
 * reading to a family member. On create, a pushed notification passed as "bpNotifyData" can fill
 * the top card first. Then, if loginInf.bioland holds a device code (not empty and not "0"),
 * queryBpMeasure loads the records; otherwise the bind screen is opened for a result. After a
 * successful query the first record moves to the top card and the rest stay in the adapter's list.
 * Tapping the selector icon or a row records a target in selectBindMeasure, an action sheet of
 * family members opens, and the chosen member is sent with that record's health id to
 * bindAiBpMeasure.
 */
package com.prinoro.smart.activity.aiaole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.ActionSheetDialog;
import com.prinoro.common.interfaces.OnItemInnerClickListener;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.beans.PRequestAiGprsBp;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.AiBpMeasureListAdapter;
import com.prinoro.smart.bussiness.message.beans.AiBpMeasureNotifyBean;
import com.prinoro.smart.bussiness.message.beans.MessageJPushNotifyBean;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.jpush.ExampleUtil;
import android.support.v4.content.LocalBroadcastManager;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.List;

public class AiGsrsBpActivity extends BaseActivity implements View.OnClickListener,
        OnItemInnerClickListener, ActionSheetDialog.OnSheetItemClickListener {

    LinearLayout llEmptyData;  //空展示列表-------------控制显示
    TextView tvEmptyTip;

    TextView tvMeasureName;
    TextView tvMeasureTime;
    TextView tvValueHeigh;
    TextView tvValueLow;
    ImageView ivBpStatus;
    ImageView ivBpSelect;
    ListView lvBpMeasure;
    AiBpMeasureListAdapter mBpMeasureListAdapter;
    PRequestAiGprsBp mAiGprsList;

    /**
     * False while the top card shows a pushed notification or nothing. True once updateAfterQuery
     * has put the first queried record there. bindBpMeasure uses it to pick which id to bind.
     */
    boolean isShowQueryOnTop = false;    //  -记录当前顶端显示的是推送消息内容还是查询列表最顶端
    /**
     * The record taken off the list to fill the top card; its user_health_id is used when the top
     * card is re-assigned.
     */
    PRequestAiGprsBp.AiGprsBp aiBpMeasureTop;

    MessageJPushNotifyBean mMessageJPushNotifyBean;

    ActionSheetDialog mActionSheetDialog;

    View headViewTable;
    TextView headViewEmpty;
    /**
     * -1 means the top card, chosen through ivBpSelect. A value of 0 or more is a row index into
     * mAiGprsList.healthData, as reported by the adapter's inner click. bindBpMeasure reads it
     * after the dialog closes.
     */
    int selectBindMeasure;  //谁执行的选择
    private static final String TAG = "AiGsrsBpActivity";
    private MessageReceiver mMessageReceiver;
    /**
     * 消息相关变量
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Static, so other code can check whether this screen is resumed. It is set in onResume and
     * cleared in onPause.
     */
    public static boolean isForeground = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_gprs_bp);
        initView();
        initTitlebar();
        initData();
        registerMessageReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A result other than RESULT_OK closes this screen only
        // when no device is bound, so backing out of the bind screen opened from the titlebar
        // button while bound keeps it open.
        if (resultCode == RESULT_OK) {
            //从绑定界面跳回时查询
            queryBpMeasure();
        } else if (TextUtils.isEmpty(OcuHealthApplication.getInstance().loginInf.bioland)
                || OcuHealthApplication.getInstance().loginInf.bioland.equals("0")) {
            finish();
        }
    }

    private void initView() {

        llEmptyData = findViewById(R.id.llEmptyData);
        tvEmptyTip = findViewById(R.id.tvEmptyTip);

        tvMeasureName = findViewById(R.id.tvMeasureName);
        tvMeasureTime = findViewById(R.id.tvTestTime);
        tvValueHeigh = findViewById(R.id.tvValueHeigh);
        tvValueLow = findViewById(R.id.tvValueLow);
        ivBpStatus = findViewById(R.id.ivBpStatus);
        ivBpStatus.setOnClickListener(this);
        ivBpSelect = findViewById(R.id.ivBpSelect);
        ivBpSelect.setOnClickListener(this);

        lvBpMeasure = findViewById(R.id.lvMeasureHistory);
        // Two alternative headers are built once and swapped later. The table header is used when
        // records exist, and headViewEmpty, a centered 80dp text, is used otherwise.
        headViewTable = getLayoutInflater().inflate(R.layout.adapter_item_ai_gprs_measure_head, null);
        //默认增添空表头
        headViewEmpty = new TextView(this);
        AbsListView.LayoutParams params= new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this,80));
        headViewEmpty.setLayoutParams(params);
        headViewEmpty.setTextAppearance(this,R.style.ocu_text_gray_normal);
        headViewEmpty.setGravity(Gravity.CENTER);
        headViewEmpty.setText("你的设备近期没有测量血压");

        addTableEmptyHead();
    }

    private void addTableTitle() {
        // Both headers are removed before one is added, so repeated queries never stack headers.
        // removeHeaderView just returns false for a view that is not attached.
        lvBpMeasure.removeHeaderView(headViewTable);
        lvBpMeasure.removeHeaderView(headViewEmpty);
        lvBpMeasure.addHeaderView(headViewTable);
        // Dividers under the header are on only for the table title; addTableEmptyHead turns them
        // off.
        lvBpMeasure.setHeaderDividersEnabled(true);
    }


    private void addTableEmptyHead() {
        lvBpMeasure.removeHeaderView(headViewTable);
        lvBpMeasure.removeHeaderView(headViewEmpty);
        lvBpMeasure.addHeaderView(headViewEmpty);
        lvBpMeasure.setHeaderDividersEnabled(false);
    }

    private void initData() {
        mMessageJPushNotifyBean = (MessageJPushNotifyBean) getIntent().
                getSerializableExtra("bpNotifyData");
        // When the extra is absent, the top card keeps its layout defaults until a query fills it.
        if (mMessageJPushNotifyBean != null) {
            updateByNotification();
        }

        //默认初始化成员，后续也进行数据操作
        mAiGprsList = new PRequestAiGprsBp();
        // The adapter is given this object. queryBpMeasure later swaps only its healthData field
        // and then calls notifyDataSetChanged.
        mBpMeasureListAdapter = new AiBpMeasureListAdapter(this, mAiGprsList);
        mBpMeasureListAdapter.setOnItemInnerClickListener(this);
        lvBpMeasure.setAdapter(mBpMeasureListAdapter);
        //判断设备是否绑定，若已经绑定，则进行查询，若无需跳转到绑定界面
        if (!TextUtils.isEmpty(OcuHealthApplication.getInstance().loginInf.bioland)
                && !OcuHealthApplication.getInstance().loginInf.bioland.equals("0")) {
            queryBpMeasure();
        } else {
            // If the bind screen returns without RESULT_OK while still unbound, onActivityResult
            // closes this screen.
            goBindDevice();
        }
    }

    private void initTitlebar() {
        CustomTitlebar ctTitlebar = (CustomTitlebar) findViewById(R.id.ctGtBloodTest);
        ctTitlebar.initCustom("", 0, "臂式血压计", "设备", -1);
        ctTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Opens the bind screen even when a device is already bound; returning
                        // with RESULT_OK re-queries.
                        goBindDevice();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 更新为推送消息内容 - AiBpMeasureNotifyBean为推送消息内容的实体类
     */
    private void updateByNotification() {
        // Only notifications whose data object is an AiBpMeasureNotifyBean change the card. The
        // values are shown as given, value1 also picks the status icon, and the measurer name is
        // not set here.
        if (mMessageJPushNotifyBean.eExtra.objData instanceof AiBpMeasureNotifyBean) {
            isShowQueryOnTop = false;
            AiBpMeasureNotifyBean notifyBean =
                    (AiBpMeasureNotifyBean) mMessageJPushNotifyBean.eExtra.objData;
            tvValueHeigh.setText(notifyBean.value1);
            tvValueLow.setText(notifyBean.value2);
            tvMeasureTime.setText(notifyBean.value4);
            tvValueHeigh.setText(notifyBean.value1);
            ivBpStatus.setImageResource(takeStatusImg(notifyBean.value1));
        }
    }

    /**
     * 获取最近日期，并更新
     */
    private void updateAfterQuery() {
        // An empty result shows the empty views but leaves the top card and the list header as
        // they were.
        if (mAiGprsList.healthData.isEmpty()) {
            updateEmpty();
        } else {
            llEmptyData.setVisibility(View.GONE);
            tvEmptyTip.setVisibility(View.GONE);
            isShowQueryOnTop = true;
            // Example: a reply of [A, B, C] puts A on the top card. The remove(0) below leaves [B,
            // C] in the list, so row index 0 then means B.
            aiBpMeasureTop = mAiGprsList.healthData.get(0);
            tvValueHeigh.setText(aiBpMeasureTop.high_pressure + "mmHg");
            tvValueLow.setText(aiBpMeasureTop.low_tension + "mmHg");
            //时间处理 ： 2018-04-23 12:43:43 - 04-23 12:43
            tvMeasureTime.setText(takeTime(aiBpMeasureTop.uh_addtime));
            tvMeasureName.setText("测量者：" + aiBpMeasureTop.u_username);
            ivBpStatus.setImageResource(takeStatusImg(aiBpMeasureTop.high_pressure));
            //表格下端处理  去除顶端数据
            mAiGprsList.healthData.remove(0);
            mBpMeasureListAdapter.notifyDataSetChanged();
            //添加表头
            addTableTitle();
        }
    }

    /**
     * 数据刷新为空时，所有关于展示的处理
     */
    private void updateEmpty() {
        llEmptyData.setVisibility(View.VISIBLE);
        tvEmptyTip.setVisibility(View.VISIBLE);
    }

    private int takeStatusImg(String value) {
        int img;
        // A result of 2 maps to the low icon and 3 to the high icon. Every other result, including
        // unexpected ones, maps to the normal icon.
        switch (HealthUtils.statusHeighBp(value)) {
            case 2:
                img = R.drawable.anno_icon_family_measure_history_low;
                break;
            case 3:
                img = R.drawable.anno_icon_family_measure_history_heigh;
                break;
            default://正常
                img = R.drawable.anno_icon_family_measure_history_normal;
                break;
        }
        return img;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBpSelect:
                // -1 marks the top card as the record to re-assign.
                selectBindMeasure = -1;
                showSelectMeasure();
                break;
            case R.id.ivBpStatus:
                testMsg();
                break;
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * 表格内选择事件监听
     */
    @Override
    public void onClick(int itemLayoutId, int childLayoutId, Object o) {
        // The adapter's item id is stored as the row index that bindBpMeasure uses later;
        // childLayoutId and the object are ignored.
        selectBindMeasure = itemLayoutId;
        showSelectMeasure();
    }
    /**
     * 选择用户操作dialog -- 绑定测量用户到测量记录
     */
    @Override
    public void onClick(int index) {
        //选项序号从1开始
        if (index > 0 && index <= memberList.size()) {
            // Sheet item 1 maps to memberList entry 0. Indexes outside 1..size are ignored.
            bindBpMeasure(index - 1);
        }
    }

    /**
     * 查询血压列表
     */
    private void queryBpMeasure() {
        UserManager.getInstance().queryAiBpMeasureList(new OnCallback<PRequestAiGprsBp>() {
            @Override
            public void onCallback(int code, String msg, PRequestAiGprsBp data) {
                if (code == 1000) {
                    // The reply's list replaces the current contents, and updateAfterQuery then
                    // removes the first record from that same list. On failure only the empty
                    // views are shown; the card and list keep whatever they showed before.
                    mAiGprsList.healthData = data.healthData;
                    updateAfterQuery();
                } else {
                    updateEmpty();
                }
            }
        });
    }

    List<PLogin.Member> memberList;  //用户列表

    /**
     * 绑定血压计测量到对应用户.
     *
     * @param index 点击对应成员#OcuHealthApplication get family member#的index
     */
    private void bindBpMeasure(int index) {
        String healthID;
        // Captured because selectBindMeasure can change if the dialog is opened again before the
        // server replies. The callback then still updates the record that was chosen when the call
        // was made.
        final int target = selectBindMeasure;
        if (selectBindMeasure < 0) {
            // When the top card is the target and holds neither a queried record nor a
            // notification, nothing is bound.
            if (!isShowQueryOnTop && mMessageJPushNotifyBean == null) {
                return;
            }
            // While the card still shows pushed data, the notification's id is sent as the health
            // id.
            healthID = isShowQueryOnTop ? aiBpMeasureTop.user_health_id :
                    ((AiBpMeasureNotifyBean) mMessageJPushNotifyBean.eExtra.objData).id;
        } else {
            healthID = mAiGprsList.healthData.get(selectBindMeasure).user_health_id;
        }
        // memberList is the snapshot taken by the last showSelectMeasure call, which is what the
        // index refers to.
        final String userName = memberList.get(index).u_username;
        final String userId = memberList.get(index).u_uid;
        UserManager.getInstance().bindAiBpMeasure(healthID, userId, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String msg, String data) {
                if (code == 1000) {
                    // For the top card only the measurer label changes. For a row, the member id
                    // and name are written into that record and the adapter redraws.
                    if (target < 0) {
                        tvMeasureName.setText("测量者：" + userName);
                    } else {
                        mAiGprsList.healthData.get(target).u_uid = userId;
                        mAiGprsList.healthData.get(target).u_username = userName;
                        mBpMeasureListAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showShortToast(AiGsrsBpActivity.this, "修改成功");
                } else {
                    ToastUtils.showShortToast(AiGsrsBpActivity.this, msg);
                }
            }
        });
    }

    //注册
    public void registerMessageReceiver() {
        // Registered through LocalBroadcastManager, so only in-app broadcasts with
        // MESSAGE_RECEIVED_ACTION arrive. It is unregistered in onDestroy.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);  //设置优先级，优先接收
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * 选择识别到血压计测量的用户 - 显示
     */
    private void showSelectMeasure() {
        // The member list is re-read and the dialog items are rebuilt on every call.
        memberList = OcuHealthApplication.getInstance().loginInf.familyMemberList;
        // With no family, or fewer than two members, there is nobody to choose between, so only a
        // toast is shown.
        if (memberList == null) {
            ToastUtils.showShortToast(this, "你还未加入家庭，无需选择测量者");
            return;
        }
        if (memberList.size() < 2) {
            ToastUtils.showShortToast(this, "你的家庭只有1名加入，无需选择测量者");
            return;
        }
        // Names are listed in memberList order, which lets the 1-based sheet index map back to a
        // member.
        String[] members = new String[memberList.size()];
        for (int index = 0; index < memberList.size(); index++) {
            members[index] = memberList.get(index).u_username;
        }
        // This activity is the item listener, so the choice arrives in onClick(int).
        mActionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle("请选择这条测量记录的测量者")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setSheetItemList(members, ActionSheetDialog.SheetItemColor.Black, this);
        mActionSheetDialog.show();
    }

    private void doSelectUserForMeasure() {

    }

    /**
     * 跳转至绑定设备界面 - 注意此处调用startActivityForResult
     */
    private void goBindDevice() {
        Intent intent = new Intent(this, AiGprsBpBindActivity.class);
        // onActivityResult does not check request code 1002; it handles any result coming back to
        // this screen.
        startActivityForResult(intent, 1002);
    }


    /**
     * A null time gives an empty label. Otherwise the full date-time text is parsed and
     * reformatted to month, day, hour and minute.
     */
    private String takeTime(String addTime) {
        if (addTime == null) {
            return "";
        } else {
            return DateUtils.getDateWithFormatMMDDHHmm
                    (DateUtils.getDateWithFormatyymmddhhmmss
                            (addTime).getTime());
        }
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("AiGprs receive ");
            // Any exception while reading the broadcast is caught and ignored.
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // The text is built as "message : <text>", plus an extras line only when
                    // extras is non-empty, and then handed to setCostomMsg.
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    private void setCostomMsg(String msg) {
    }
    private void testMsg(){
        // A fixed sample extra is logged and passed to setExtra on a new MessageJPushNotifyBean.
        // That bean is not stored, so the top card does not change.
        String extra = "{\"data\":{\"id\":\"1092\",\"value1\":134,\"value2\":85,\"value3\":75,\"value4\":\"2018-08-09 15:11:01\"},\"time\":1533798661,\"type\":5}";
        LogUtils.d("processNotifycationAfterClick,message:",extra);
        new MessageJPushNotifyBean().setExtra(extra);
    }
}
