/*
 * Shows one archive record passed in through the intent extra "archieve". onCreate binds the
 * views, reads the record, fills the text fields and then builds the picture list, in that order
 * because the later steps use what the earlier ones set. All pictures go into a single
 * RecyclerView row holding a MultiImageView, and tapping one opens the image browser at that
 * index. The title bar's right text button deletes the record through UserManager and, on status
 * 1000, finishes with RESULT_OK so the calling list can reload.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.grid_imageview.ImageUrls;
import com.prinoro.common.customview.grid_imageview.MultiImageView;
import com.prinoro.common.customview.grid_imageview.recyclerview.BaseRecyclerAdapter;
import com.prinoro.common.customview.grid_imageview.recyclerview.BaseRecyclerViewHolder;
import com.prinoro.common.customview.photobrower.ImageBrowseIntent;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ArchieveDetailActivity extends BaseActivity {
    TextView tvName, tvOrganize, tvConclusion, tvTime, tvKind;
    RecyclerView rvArchievePic;
    BaseRecyclerAdapter mArchievePicRecyclerAdapter;

    PArchieveList.Archieve mArchieve;
    /**
     * Backing list for the picture adapter; showPic adds exactly one ImageUrls entry, so the
     * RecyclerView always shows a single row containing the whole image grid.
     */
    private List<ImageUrls> manyGrils = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archieve_detail);
        initView();
        // initData must run before updateArchieve and showPic, because both read mArchieve, which
        // is only set here.
        initData();
        updateArchieve();
        showPic();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvOrganize = (TextView) findViewById(R.id.tvOrganize);

        tvKind = (TextView) findViewById(R.id.tvKind);

        tvConclusion = (TextView) findViewById(R.id.tvStatus);
        // Lets long conclusion text scroll inside its own view; the field is bound to the tvStatus
        // view id, not a conclusion id.
        tvConclusion.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTime = (TextView) findViewById(R.id.tvTime);
        rvArchievePic = (RecyclerView) findViewById(R.id.rvArchievePic);

        initTitlebar();
    }

    private void initTitlebar() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.ctArchieveDetail);
        titleBar.initCustom("", 0, getResources().getString(R.string.archieve_detail_title), "删除", -1);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View view) {
                // Only the left image button and the right text button are handled; any other
                // button type does nothing.
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        delArehieve();
                        break;
                }
            }
        });
    }

    private void initData() {
        // Reads the record that ArchieveListActivity put in a Bundle under this same key; the
        // value is null if the extra is absent.
        mArchieve = (PArchieveList.Archieve) getIntent().getSerializableExtra("archieve");
    }

    private void updateArchieve() {
        tvName.setText(mArchieve.name);
        tvOrganize.setText(mArchieve.organization);
        tvConclusion.setText(mArchieve.conclusion);
        tvTime.setText(mArchieve.healthtime);
        tvKind.setText(mArchieve.subject);
    }

    private void showPic() {
        // Without a record or an image list the adapter is never created, so the RecyclerView is
        // left with no adapter at all.
        if (mArchieve == null || mArchieve.imgList == null) {
            return;
        }
        ImageUrls imageUrls = new ImageUrls();
        imageUrls.setImageUrlsByArchieve(mArchieve.imgList);
        manyGrils.add(imageUrls);
        mArchievePicRecyclerAdapter = new BaseRecyclerAdapter<ImageUrls>(ArchieveDetailActivity.this, manyGrils) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.gridimageview_item_imageview;
            }

            @Override
            public void bindData(BaseRecyclerViewHolder holder, int position, ImageUrls item) {
                // The view id comes from the item layout returned by getItemLayoutId.
                MultiImageView multiImageView = holder.getView(R.id.item_multiimage);
                multiImageView.setList(item.getImageUrls());
                multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // This position is the index of the tapped image inside the grid, which
                        // shadows the adapter row position of the outer bindData.
                        showArchievePic(position);
                    }
                });

            }

        };
        mArchievePicRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });

        rvArchievePic.setHasFixedSize(true);
        rvArchievePic.setAdapter(mArchievePicRecyclerAdapter);
        rvArchievePic.setLayoutManager(new LinearLayoutManager(ArchieveDetailActivity.this));
        rvArchievePic.setItemAnimator(new DefaultItemAnimator());
    }

    // 查看健康档案图片列表
    private void showArchievePic(int index) {
        if (mArchieve == null || mArchieve.imgList == null) {
            return;
        }
        ArrayList<String> stringList = new ArrayList<>();
        // URLs are collected in imgList order, so the index passed in selects which of them the
        // browser opens first.
        for (int i = 0; i < mArchieve.imgList.size(); i++) {
            stringList.add(mArchieve.imgList.get(i).record_img_url);
        }
        ImageBrowseIntent.showUrlImageBrowse(ArchieveDetailActivity.this, stringList, index);
    }

    private void delArehieve() {
        UserManager.getInstance().delArchieve(mArchieve.health_record_id, new OnCallback<String>() {
            @Override
            public void onCallback(int status, String message, String obj) {
                // Status 1000 is the only value treated as success here; any other status shows
                // the returned message and leaves the screen open.
                if (status == 1000) {
                    ToastUtils.showShortToast(ArchieveDetailActivity.this, "健康档案删除成功");
                    // ArchieveListActivity reloads from page 0 whenever it receives RESULT_OK, so
                    // the deleted record disappears from the list.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShortToast(ArchieveDetailActivity.this, message);
                }
            }
        });
    }
}
