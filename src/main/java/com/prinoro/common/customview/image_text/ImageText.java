/*
 * Compound view that inflates an icon-and-text layout into itself, so one update call can set both
 * the image and the label.
 */
package com.prinoro.common.customview.image_text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.smart.R;

public class ImageText extends LinearLayout {
    TextView tvItem;
    ImageView ivItem;
    Context mContext;
    public ImageText(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // lookups below search inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_text, this);
        ivItem = (ImageView) view.findViewById(R.id.ivItem);
        tvItem = (TextView) view.findViewById(R.id.tvItem);
    }

    public void update(int imageId, String content){
        ivItem.setImageResource(imageId);
        tvItem.setText(content);
    }
}
