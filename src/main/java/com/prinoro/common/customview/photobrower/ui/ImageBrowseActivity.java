/*
 * Full-screen image viewer. onCreate loads the layout and hands off to initData, which reads the
 * launching intent's extras, inflates one page view per image, loads each picture through
 * GlideHelper and binds the pages to a ViewPager with a dot indicator. Tapping the background
 * container or an image closes the screen. Touches on the container are also forwarded to the
 * pager, so swipes outside the pager still turn pages. Each page's save button carries its index
 * as a tag; onClick maps that index back into imageList, and savePic fetches and stores that image
 * on a worker thread behind a progress dialog.
 */
package com.prinoro.common.customview.photobrower.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.customview.photobrower.ImageBrowseIntent;
import com.prinoro.common.customview.photobrower.adapter.MyPagerAdapter;
import com.prinoro.common.customview.photobrower.utils.GlideHelper;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.SaveImageUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * <p>图片浏览页面</p>
 */

public class ImageBrowseActivity extends BaseActivity implements View.OnClickListener {

    private List<View> views;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private RelativeLayout container;
    private int position = 0;
    public static int[] FLAG_ENUM = new int[]{0, 1, 2, 3};
    ArrayList<String> imageList;
    ProgressUtil mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        container = findViewById(R.id.container);
        // A tap on the area around the pager closes the viewer; taps on an image close it through
        // the listener GlideHelper installs.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBrowseActivity.this.finish();
            }
        });
        initData();
    }

    private void initData() {
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one attached, so nearby pages are
        // not removed and re-added while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(10);

        views = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // 获取传递过来的数据
        View view1;
        PhotoView photo_view1;
        // Value 0 selects the branch that shows a group of URL strings, with save buttons and a
        // visible indicator.
        int flag = 0;
        switch (flag) {
            case 1:
                view1 = LayoutInflater.from(this).inflate(R.layout.adapter_image, null);
                photo_view1 = view1.findViewById(R.id.photo_view);
                GlideHelper.load(this, bundle.get(ImageBrowseIntent.PARAM_URL_SINGLE), photo_view1, true);
                views.add(view1);
                indicator.setVisibility(View.GONE);
                break;
            case 0:
                // The extra must be an ArrayList of URL strings; its order sets the page order and
                // the index stored on each save button.
                imageList = (ArrayList<String>) bundle.get(ImageBrowseIntent.PARAM_URL_GROUP);
                for (int i = 0; i < imageList.size(); i++) {
                    view1 = LayoutInflater.from(this).inflate(R.layout.adapter_image, null);
                    TextView tvSavePic = view1.findViewById(R.id.tvSavePic);
                    // The tag is the image's index in imageList, read back in onClick to pick the
                    // URL to save.
                    tvSavePic.setTag(i);
                    tvSavePic.setOnClickListener(this);
                    photo_view1 = view1.findViewById(R.id.photo_view);
                    GlideHelper.load(this, imageList.get(i), photo_view1, true);
                    views.add(view1);
                }
                indicator.setVisibility(View.VISIBLE);
                // Start page taken from the extras; Bundle.getInt gives 0 when the key is absent,
                // so the first image is shown.
                position = bundle.getInt(ImageBrowseIntent.PARAM_POSITION);
                break;
            case 3:
                view1 = LayoutInflater.from(this).inflate(R.layout.adapter_image, null);
                photo_view1 = view1.findViewById(R.id.photo_view);
                GlideHelper.load(this, bundle.get(ImageBrowseIntent.PARAM_RES_ID_SINGLE), photo_view1, true);
                views.add(view1);
                indicator.setVisibility(View.GONE);
                break;
            case 2:
                ArrayList<Integer> idGroup = bundle.getIntegerArrayList(ImageBrowseIntent.PARAM_RES_ID_GROUP);
                for (int i = 0; i < idGroup.size(); i++) {
                    view1 = LayoutInflater.from(this).inflate(R.layout.adapter_image, null);
                    photo_view1 = view1.findViewById(R.id.photo_view);
                    GlideHelper.load(this, idGroup.get(i), photo_view1, true);
                    views.add(view1);
                }
                indicator.setVisibility(View.VISIBLE);
                position = bundle.getInt(ImageBrowseIntent.PARAM_POSITION);
                break;
        }

        viewPager.setAdapter(new MyPagerAdapter(views));
        // Bound after setAdapter so the indicator works from the pager's page count.
        indicator.setViewPager(viewPager);
        container = findViewById(R.id.container);
        // Set after the adapter is attached so the requested page exists; e.g. position 2 with
        // five images opens on the third image.
        viewPager.setCurrentItem(position);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the pager's result, so the container consumes the touch only if the
                // pager handled it.
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Fetch and save run on a new thread so they stay off the UI thread; every exit path closes
     * the progress dialog and shows a result toast.
     */
    private void savePic(final String imgsUrl) {
        // 保存图片
        if (TextUtils.isEmpty(imgsUrl)) {
            return;
        }
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitMap = SaveImageUtils.getBitMap(imgsUrl);
                    // A null bitmap counts as a failure: the dialog is closed and the same failure
                    // toast as the exception path is shown.
                    if (bitMap == null) {
                        cancelDialog();
                        ToastUtils.showShortToast(ImageBrowseActivity.this, "保存图片失败");
                        LogUtils.d("sevaImage", "onClick: bitmap is null");
                        return;
                    }
                    SaveImageUtils.saveImageToGallerys(ImageBrowseActivity.this, bitMap);
                    cancelDialog();
                    ToastUtils.showShortToast(ImageBrowseActivity.this, "保存图片成功，你可以在相册中查看档案图片");
                } catch (Exception e) {
                    cancelDialog();
                    ToastUtils.showShortToast(ImageBrowseActivity.this, "保存图片失败");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showDialog() {
        // A new dialog is made for each save and kept in mProgressDialog, so cancelDialog closes
        // the one just shown.
        mProgressDialog = new ProgressUtil(this);
        mProgressDialog.showProgressDialog("正在保存档案图片");
    }

    private void cancelDialog() {
        mProgressDialog.cancelProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Only the save buttons registered in initData use this listener, and their tag is the
        // image index set there.
        int i = (int) v.getTag();
        String imageUrl = imageList.get(i);
        LogUtils.d("ImageBrowseAct","i: " + i + "  imageUrl: " + imageUrl);
        savePic(imageUrl);
    }
}
