/*
 * Shows paged archive records in a pull-to-refresh list, with a separate empty-state layout. Every
 * page accumulates into one PArchieveList that the adapter was built on, so query results are
 * joined into that object in place and the adapter is then notified. Pulling down resets the
 * paging fields, clears the rows and fetches page 0; pulling up fetches the next page while
 * pageCount exceeds pageIndex. Server replies are applied on the main looper after a one-second
 * delay. A RESULT_OK from the add or detail screen triggers the same reload as a pull down.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.ArchieveListAdapter;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

public class ArchieveListActivity extends BaseActivity {
    PullToRefreshSwipeMenuListView prslArchieve;
    LinearLayout llEmptyData;
    Handler mHandler;
    ArchieveListAdapter mArchieveListAdapter;
    /**
     * The single list object shared with the adapter; paging state lives in its pageIndex,
     * pageCount and dataCount fields rather than in this activity.
     */
    PArchieveList mPArchieveList;


    boolean needUpdate = false;
    int pageTotal = -1;
    int curPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archieve_list);
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 1 and the code is not checked, so any RESULT_OK
        // reloads the list from page 0.
        if (resultCode == RESULT_OK) {
            doOnPullDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        initPullRefreshView();
        llEmptyData = (LinearLayout) findViewById(R.id.llEmptyData);
        initTitlebar();
    }

    private void initPullRefreshView() {
        prslArchieve = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvArchieve);
        // BOTH enables pulling in either direction, which routes to doOnPullDown and doOnPullUp
        // respectively.
        prslArchieve.setMode(PullToRefreshBase.Mode.BOTH);
        prslArchieve.setScrollingWhileRefreshingEnabled(false);

        View emptyView = getLayoutInflater().inflate(R.layout.view_pulltorefresh_empty, null);

        prslArchieve.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                doOnPullDown();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                doOnPullUp();
            }
        });
        prslArchieve.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one for the pull-to-refresh header row; tapping the
                // first record gives position 1 and reads list index 0.
                PArchieveList.Archieve archieve = mPArchieveList.list.get(position - 1);
                goArchieveDetail(archieve);
            }
        });

    }

    private void initTitlebar() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.ctArchieve);
        titleBar.initCustom("", 0, getResources().getString(R.string.archieve_list_title), "新增", -1);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        goArchieveAdd();
                        break;
                }
            }
        });

    }

    private void initData() {
        // Bound to the main looper so the delayed runnables in updateAfterQuery and doOnPullUp
        // touch views on the UI thread.
        mHandler = new Handler(getMainLooper());
        mPArchieveList = new PArchieveList();
        mArchieveListAdapter = new ArchieveListAdapter(ArchieveListActivity.this, mPArchieveList);
        prslArchieve.setAdapter(mArchieveListAdapter);

        // Initial load of page 0 once the adapter is attached to the shared list.
        queryArchieveList(0);
    }

    private void testManuPullup() {
        prslArchieve.scrollTo(0, 100);
    }

    private void goArchieveDetail(PArchieveList.Archieve archieve) {
        // The record is serialized on its own, so the list-level image host URL is copied into it
        // before it is sent to the detail screen.
        archieve.hostUrl = mPArchieveList.img_url;
        Intent intent = new Intent(this, ArchieveDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("archieve", archieve);
        intent.putExtras(bundle);
        // Started for a result so a delete on the detail screen comes back through
        // onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void goArchieveAdd() {
        Intent intent = new Intent(this, ArchieveAddActivity.class);
        startActivityForResult(intent, 1);
    }

    private void doOnPullUp() {
        // A pageIndex of 0 means nothing has been loaded yet or a pull down just reset it, so
        // pulling up behaves like a first load.
        if (mPArchieveList == null || mPArchieveList.pageIndex == 0) {
            queryArchieveList(0);
            return;
        }
        // For example, pageIndex 2 and pageCount 3 requests page 3, while pageIndex 3 and
        // pageCount 3 shows the no-more toast instead.
        if (mPArchieveList.pageCount > mPArchieveList.pageIndex) {
            queryArchieveList(mPArchieveList.pageIndex + 1);
        } else {
            ToastUtils.showShortToast(this, "没有更多档案");
            // No query runs on this branch, so the refresh indicator has to be completed here, one
            // second later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prslArchieve.onRefreshComplete();
                }
            }, 1000);

        }
    }

    private void doOnPullDown() {
        if (mPArchieveList != null) {
            // Resetting paging first makes the next pull up behave as a first load even before
            // page 0 returns.
            mPArchieveList.pageIndex = 0;
            mPArchieveList.pageCount = 0;
            mPArchieveList.dataCount = 0;
        }
        if (mPArchieveList.list != null) {
            mPArchieveList.list.clear();
            // Notified immediately so the adapter stops showing the cleared rows while the new
            // query is in flight.
            mArchieveListAdapter.notifyDataSetChanged();
        }
        queryArchieveList(0);
    }

    private void queryArchieveList(final int pageInde) {
        // The page number is sent as its decimal string, so page 0 is sent as "0".
        UserManager.getInstance().queryArchieveList("", pageInde + "", new OnCallback<PArchieveList>() {
            @Override
            public void onCallback(int status, String message, PArchieveList pArchieveList) {
                updateAfterQuery(status, pArchieveList);
            }
        });
    }

    private void updateAfterQuery(final int status, final PArchieveList pArchieveList) {
        // Posting to the main-looper handler runs the view updates on the UI thread whichever
        // thread delivers the callback, always after a one-second delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Called on both success and failure so the pull indicator never stays stuck.
                prslArchieve.onRefreshComplete();
                if (status == 1000) {
                    if (pArchieveList != null) {
                        // A successful reply with a null body skips the join but still refreshes
                        // the visible state below.
                        mPArchieveList.join(pArchieveList);
                    }
                    updateArchieveList();
                } else {
                    // On failure, rows already loaded stay visible; the empty layout is shown only
                    // when there is nothing to display.
                    if (mPArchieveList == null || mPArchieveList.list == null || mPArchieveList.list.isEmpty()) {
                        updateEmpty();
                    }
                }
            }
        }, 1000);
    }

    private void updateArchieveList() {
        if (mPArchieveList == null || mPArchieveList.list == null || mPArchieveList.list.isEmpty()) {
            updateEmpty();
        } else {
            // Swaps the empty layout out and the list back in, since an earlier empty result may
            // have hidden the list.
            llEmptyData.setVisibility(View.GONE);
            prslArchieve.setVisibility(View.VISIBLE);
            mArchieveListAdapter.notifyDataSetChanged();
        }
    }

    private void updateEmpty() {
        llEmptyData.setVisibility(View.VISIBLE);
        prslArchieve.setVisibility(View.GONE);
    }
}
