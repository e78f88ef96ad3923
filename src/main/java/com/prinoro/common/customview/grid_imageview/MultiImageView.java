package com.prinoro.common.customview.grid_imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

import java.util.List;

/**
 * Pictures in rows of three square cells, loaded from their addresses; a tap reports the
 * picture's index.
 */
public class MultiImageView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int COLUMNS = 3;
    private OnItemClickListener mListener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<String> urls) {
        removeAllViews();
        int gap = ScreenUtils.dip2px(getContext(), 4);
        int size = ScreenUtils.dip2px(getContext(), 100);
        LinearLayout row = null;
        for (int i = 0; i < urls.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setContentDescription("图片" + (i + 1));
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(gap, gap, gap, gap);
            row.addView(iv, lp);
            Glide.with(getContext()).load(urls.get(i)).placeholder(R.drawable.phpto_brower_img_placeholder)
                    .error(R.drawable.phpto_brower_img_error).into(iv);
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
