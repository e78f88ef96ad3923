/*
 * Shows the user's message list from the MessageCenter singleton and lets the user delete one
 * message by swiping or clear all of them from the title bar. initData registers the activity as a
 * listener and runs a first query, and onDestroy unregisters it. The query callback and pushed
 * updates both refill the same shared mListMessage in place and then call updateMessage, which
 * switches between the empty-state view and the list. Every delete goes through doDelMessage,
 * where position -1 means all messages. initView must run before initData, because initData
 * attaches the adapter to prslMessage.
 */
package com.prinoro.smart.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.MessageAdapter;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.message.beans.MessageBean;
import com.prinoro.smart.bussiness.message.beans.MessagePack;
import com.prinoro.smart.bussiness.message.interfaces.OnMessageListener;
import com.prinoro.smart.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipmenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.swipmenulistview.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipmenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipmenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements OnMessageListener {

    public static final int TAB_ALL = 1;
    public static final int TAB_SYSTEM = 2;
    public static final int TAB_PERSON = 3;

    PullToRefreshSwipeMenuListView prslMessage;
    //数据为空图片
    LinearLayout llEmptyData;
    TextView tvTabAll, tvTabSystem, tvTabPerson;
    /**
     * The single list instance the adapter holds; it is cleared and refilled rather than
     * reassigned, so notifyDataSetChanged is enough to redraw it.
     */
    List<MessageBean> mListMessage;
    MessageAdapter mMessageAdapter;
    ProgressUtil mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        // The title bar starts without the clear button and gains it only once updateMessage finds
        // data.
        initTitlebar(false);
        initView();
        initData();
    }

    private void initView() {
        initPullRefreshView();
        llEmptyData = (LinearLayout) findViewById(R.id.llEmptyData);
        tvTabAll = (TextView) findViewById(R.id.tvTabAll);
        tvTabSystem = (TextView) findViewById(R.id.tvTabSystem);
        tvTabPerson = (TextView) findViewById(R.id.tvTabPerson);
    }

    private void initPullRefreshView() {
        prslMessage = (PullToRefreshSwipeMenuListView) findViewById(R.id.prlsMessageList);
        // With the mode disabled, pulling does not trigger the refresh listener set below.
        prslMessage.setMode(PullToRefreshBase.Mode.DISABLED);
        prslMessage.setScrollingWhileRefreshingEnabled(false);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x20, 0x20)));
                // The 80 dp width is converted to pixels for the current screen density.
                deleteItem.setWidth(ScreenUtils.dip2px(80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // The creator adds exactly one item, so menu index 0 in the click listener is
                // always this delete item.
                menu.addMenuItem(deleteItem);
            }
        };

        ((SwipeMenuListView) prslMessage.getRefreshableView()).setMenuCreator(creator);
        ((SwipeMenuListView) prslMessage.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:// delete
                        doDelMessage(position);
                        break;
                }
                return false;
            }
        });

// set SwipeListener
        ((SwipeMenuListView) prslMessage.getRefreshableView()).setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        prslMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A Handler on the main thread's looper delivers an empty message after 1000 ms;
                // its callback only shows a toast and ends the refresh animation, and no data is
                // reloaded.
                new Handler(new  Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        ToastUtils.showShortToast(MessageCenterActivity.this, "刷新成功");
                        prslMessage.onRefreshComplete();
                        return false;
                    }
                }).sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same delayed handler as the pull-down case, with message code 2 and a different
                // toast.
                new Handler(new  Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        ToastUtils.showShortToast(MessageCenterActivity.this, "加载成功");
                        prslMessage.onRefreshComplete();
                        return false;
                    }
                }).sendEmptyMessageDelayed(2, 1000);
            }
        });

        prslMessage.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * The list and adapter exist before registering the listener, because onNewMessageReceive
     * writes into mListMessage as soon as it is called.
     */
    private void initData() {
        mListMessage = new ArrayList<>();
        mMessageAdapter = new MessageAdapter(this, mListMessage);
        prslMessage.setAdapter(mMessageAdapter);
        MessageCenter.getInstance().registOnMessageListener(this);
        queryMessage();
    }

    /**
     * Rebuilds the title bar without the clear button and hides the list behind the empty-data
     * layout.
     */
    private void updateEmptyData() {
        initTitlebar(false);
        llEmptyData.setVisibility(View.VISIBLE);
        prslMessage.setVisibility(View.GONE);
    }

    /**
     * A null or empty list shows the empty state; otherwise the title bar regains its clear button
     * and the adapter redraws. For example, deleting the only remaining row empties the list, and
     * this call switches the page to the empty view.
     */
    private void updateMessage() {
        if (mListMessage == null || mListMessage.isEmpty()) {
            updateEmptyData();
        } else {
            initTitlebar(true);
            llEmptyData.setVisibility(View.GONE);
            prslMessage.setVisibility(View.VISIBLE);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    private void showDialog() {
        // A new ProgressUtil is created on each delete, and cancelDialog closes whichever one was
        // created last.
        mProgressDialog = new ProgressUtil(this);
        mProgressDialog.showProgressDialog("正在删除消息...", false);
    }

    private void cancelDialog() {
        mProgressDialog.cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops MessageCenter from calling back into a
        // destroyed activity.
        MessageCenter.getInstance().unregistMessageListener(this);
        super.onDestroy();
    }

    /**
     * 初始化titlebar
     */
    private void initTitlebar(boolean hasData) {
        // Called again on each update, so each call re-initialises the title bar and replaces its
        // click callback.
        CustomTitlebar ctMessage = (CustomTitlebar) findViewById(R.id.ctMessageCenter);
        ctMessage.initCustom("", 0,
                "消息中心",
                hasData ? "清除" : "", -1);
        ctMessage.setBackgroundColor(getResources().getColor(R.color.transparent));
        ctMessage.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        MessageCenterActivity.this.finish();
                        break;
                    case RighttvBtn:
                        //删除所有消息
                        doDelMessage(-1);
                        break;
                }
            }
        });
    }

    @Override
    public String onNewMessageReceive(List<MessageBean> listMessage) {
        // A null list is ignored and the current rows stay on screen; the method returns null in
        // every case.
        if(listMessage == null) {
            return null;
        }
        mListMessage.clear();
        mListMessage.addAll(listMessage);
        updateMessage();
        return null;
    }

    private void queryMessage() {
        MessageCenter.getInstance().doQueryMessage(new OnCallback<MessagePack>() {
            @Override
            public void onCallback(int code, String msg, MessagePack messagePack) {
                // Code 1000 is the success code the delete path also checks; on success the list
                // contents are replaced with the pack's list. On any other code the old rows are
                // kept, but the view state is still refreshed.
                if(code == 1000) {
                    mListMessage.clear();
                    mListMessage.addAll(messagePack.list);
                    updateMessage();
                } else {
                    updateMessage();
                }
            }
        });
    }

    private void doDelMessage(final int position) {
        showDialog();
        // A negative position sends an empty id to mean all messages; otherwise the row's
        // user_word_id is sent as a string.
        String word_id = "";
        if(position >= 0) {
            word_id = mListMessage.get(position).user_word_id + "";
        }

        final String delId = word_id;
        MessageCenter.getInstance().delMessage(word_id, new OnCallback<String>() {
            @Override
            public void onCallback(int code, String msg, String s) {
                // The progress dialog closes before the result is examined, so it is dismissed on
                // both success and failure.
                cancelDialog();
                if(code == 1000){
                    // This removes the row by its id, because the list may have been replaced
                    // while the request was pending.
                    if(position >= 0) {
                        // Only the first row with a matching id is removed; if no row matches, the
                        // list is left unchanged.
                        for (int i = 0; i < mListMessage.size(); i++) {
                            if ((mListMessage.get(i).user_word_id + "").equals(delId)) {
                                mListMessage.remove(i);
                                break;
                            }
                        }
                    } else {
                        // Clearing the list makes updateMessage show the empty state and hide the
                        // clear button.
                        mListMessage.clear();
                    }
                    updateMessage();
                } else {
                    // On failure the list stays as it was.
                    ToastUtils.showShortToast(MessageCenterActivity.this, "删除失败");
                }
            }
        });
    }
}
