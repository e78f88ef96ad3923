package com.prinoro.common.customview;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A picture cut to a circle (the user's head on the user centre).
 */
public class RoundImageView extends CircleImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
