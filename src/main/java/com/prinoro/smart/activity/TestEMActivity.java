/*
 * Shows the user's expert consultation messages from the last seven days and lets them send a new
 * one. The list loads through SystemCloudAgent when the screen is created and when the title bar's
 * right button is pressed. A message that sends successfully is appended locally rather than
 * reloaded. mConsultList is shared with ConsultAdapter, so each change to it is followed by
 * notifyDataSetChanged. A layout listener on the decor view, replaced on each resume, moves the
 * input bar up by a bottom margin when the visible window frame shrinks.
 */
package com.prinoro.smart.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PConsulInf;
import com.prinoro.core.net.beans.PConsultList;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.ConsultAdapter;
import com.prinoro.smart.bussiness.system.SystemCloudAgent;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 专家咨询
 *
 */

public class TestEMActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    CustomTitlebar mTitlebar;
    RelativeLayout rlConsult;
    LinearLayout llFeedback;
    ListView lvConsult;
    EditText etFeedMsg;
    TextView tvMsgTime, tvFeedMsg;

    /**
     * Backing list owned by ConsultAdapter; every clear or add here must be followed by
     * notifyDataSetChanged, or the ListView shows stale rows.
     */
    List<PConsulInf> mConsultList;
    ConsultAdapter mConsultAdapter;

    /**
     * Set to 2 when the visible frame ends above the decor view's bottom and to 1 after an
     * ordinary bottom change; the 1 branch reads it to decide whether a zero margin must be pushed
     * back to the input bar.
     */
    int virKeyType;
    int screenHeight;
    /**
     * Kept so resumeVirualKey can remove the listener it added on the previous resume before
     * adding a new one.
     */
    private View.OnLayoutChangeListener mLayoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        initView();
        // Must run after initView, since it sets the adapter on lvConsult found there.
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; each call replaces the layout listener registered on the decor view.
        resumeVirualKey();
    }

    private void initView() {
        rlConsult = (RelativeLayout) findViewById(R.id.rlConsult);
        llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
        lvConsult = (ListView) findViewById(R.id.lvConsultList);
        lvConsult.setOnItemClickListener(this);
        etFeedMsg = (EditText) findViewById(R.id.etFeedMsg);
        tvMsgTime = (TextView) findViewById(R.id.tvMsgTime);
        tvFeedMsg = (TextView) findViewById(R.id.btSendMsg);
        tvFeedMsg.setOnClickListener(this);

        initTitlebar();
    }

    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.tbConsult);
        mTitlebar.initCustom("返回", 0, "专家咨询", null, R.drawable.hpl_common_refresh);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;

                    case RightimgBtn:
                        doRefresh();
                        break;

                    default:
                        break;

                }
            }
        });
    }

    private void initdata() {
        mConsultList = new ArrayList<>();
        mConsultAdapter = new ConsultAdapter(this, mConsultList);
        lvConsult.setAdapter(mConsultAdapter);

        requestConsultList();
    }

    /**
     * Hides the keyboard first, then stops with a toast when the field is empty; text of only
     * spaces has nonzero length and is sent.
     */
    private void doSendMsg() {
        hideVirtualKey();
        String msg = etFeedMsg.getText().toString();

        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(this, R.string.consult_toast_empty_msg);
            return;
        }

        // 无规定长度限制
        requerySendMsg(msg);
    }

    private void doRefresh() {
        requestConsultList();
    }

    private void requestConsultList() {
        // 查询最近 7 天的咨询记录
        String date = DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis() - 604800000L);
        SystemCloudAgent.getInstance().requestConsultList(date, new OnCallback<PConsultList>() {
            @Override
            public void onCallback(int ret, String msg, PConsultList data) {
                // A result code of 1000 is handled as success; any other code shows the message
                // the callback supplies.
                if (ret == 1000) {
                    updateConsultList(data);
                } else {
                    ToastUtils.showShortToast(TestEMActivity.this, msg);
                }
            }
        });
    }

    private void requerySendMsg(final String msg) {
        SystemCloudAgent.getInstance().sendConsultMsg(msg, new OnCallback<String>() {
            @Override
            public void onCallback(int ret, String info, String data) {
                if (ret == 1000) {
                    // msg is the text captured when sending, not the field's current text, which
                    // updateAfterSendMsgSuccess clears.
                    updateAfterSendMsgSuccess(msg);
                } else {
                    ToastUtils.showShortToast(TestEMActivity.this, info);
                }
            }
        });
    }

    private void updateConsultList(PConsultList data) {
        // Cleared before the checks so that a null or empty response leaves an empty list on
        // screen, not the previous rows.
        mConsultList.clear();

        if (data == null || data.list == null || data.list.isEmpty()) {
            mConsultAdapter.notifyDataSetChanged();
            return;
        }

        mConsultList.addAll(data.list);
        // Ordering comes from PConsulInf's own compareTo; the time label then shows the addtime of
        // whichever entry sorts last.
        Collections.sort(mConsultList);

        String time = mConsultList.get(mConsultList.size()-1).addtime;
        tvMsgTime.setText("消息时间：" + time);

        mConsultAdapter.notifyDataSetChanged();

        // Scrolls to the last row only when there are at least three entries; with one or two, the
        // list stays at its top.
        if (mConsultList != null && mConsultList.size() > 2) {
            lvConsult.setSelection(mConsultAdapter.getCount() - 1);
        }
    }

    private void updateAfterSendMsgSuccess(String msg) {
        etFeedMsg.setText("");
        addAndUpdate(msg);
        ToastUtils.showShortToast(this, R.string.consult_toast_send_success);
    }

    private void addAndUpdate(String msg) {
        PConsulInf pInf = new PConsulInf();
        pInf.addtime = DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis());
        pInf.type = 1;
        pInf.content = msg;

        mConsultList.add(pInf);
        mConsultAdapter.notifyDataSetChanged();

        if (mConsultList != null && mConsultList.size() > 2) {
            lvConsult.setSelection(mConsultAdapter.getCount() - 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideVirtualKey();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSendMsg:
                doSendMsg();

                break;

            default:
                break;

        }
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideVirtualKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (INPUT_METHOD_SERVICE);
        // Uses the window token of the focused view, so a view must hold focus when this runs.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 监听布局变化，根据键盘调整输入栏的底部边距
     */
    private void resumeVirualKey() {
        // Removing first keeps a single listener on the decor view no matter how often the
        // activity resumes.
        getWindow().getDecorView().removeOnLayoutChangeListener(mLayoutListener);
        mLayoutListener = new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                LogUtils.d("mainAct", " layoutchange: bottom: " + bottom + "  oldBot: " + oldBottom + "  rect.Bot: " + rect.bottom);
                // Example: bottom 1920 with rect.bottom 1200 means the visible frame ends 720 px
                // above the decor view, so the input bar gets a 720 px bottom margin; a zero
                // bottom or old bottom with no such gap returns without changes.
                if (bottom == 0 || oldBottom == 0 || bottom - rect.bottom > 0) {
                    if (bottom - rect.bottom > 0) {
                        virKeyType = 2;
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llFeedback.getLayoutParams();
                        int goDown = bottom - rect.bottom;
                        lp.setMargins(0, 0, 0, goDown);
                        if (goDown > 0) {
                            llFeedback.setLayoutParams(lp);
                        } else {
                            lp.setMargins(0, 0, 0, 0);
                        }
                    }
                    return;
                }

                // Must be read before virKeyType is overwritten, as it records whether the last
                // change came from the gap branch above.
                boolean keyboardWasOpen = virKeyType == 2;
                virKeyType = 1;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llFeedback.getLayoutParams();
                // Example: bottom 1920 and oldBottom 1800 give a 120 px margin; a shrink such as
                // 1800 from 1920 gives −120, so the margin is reset to 0 and applied only if the
                // gap branch had run last.
                int goDown = bottom - oldBottom;
                lp.setMargins(0, 0, 0, goDown);

                if (goDown > 0) {
                    llFeedback.setLayoutParams(lp);
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    if (keyboardWasOpen) {
                        llFeedback.setLayoutParams(lp);
                    }
                }
            }
        };
        getWindow().getDecorView().addOnLayoutChangeListener(mLayoutListener);
    }
}
