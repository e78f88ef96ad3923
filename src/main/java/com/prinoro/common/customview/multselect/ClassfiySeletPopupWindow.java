/*
 * Wraps the two-level chooser view in a popup window and turns its choice into a pair of keys for
 * the caller. When a sub-category is tapped, the view's callback reads the category's and the
 * child's beanID, passes them to the listener if one is set, and then closes the popup.
 */
package com.prinoro.common.customview.multselect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The two-level chooser dropped under a view; choosing a sub-category reports the category's and
 * the sub-category's keys and closes it.
 */
public class ClassfiySeletPopupWindow extends PopupWindow {
    public interface OnItemSelectedListener {
        void onItemSelected(String beanKey, String childBeanKey);
    }

    private OnItemSelectedListener mListener;

    public ClassfiySeletPopupWindow(Context context, List<ClassfiyBean> beans, String defaultKey, int listMaxHeight) {
        super(context);
        ClassfiySeletView view = new ClassfiySeletView(context, beans, defaultKey);
        view.setOnSelectListener(new ClassfiySeletView.OnSelectListener() {
            @Override
            public void onSelect(ClassfiyBean bean, ClassfiyBean.ChildClassfiyBean child) {
                if (mListener != null) {
                    mListener.onItemSelected(bean.beanID, child.beanID);
                }
                // Runs whether or not a listener is set, so every tap on a sub-category closes the
                // popup.
                dismiss();
            }
        });
        setContentView(view);
        // A non-positive listMaxHeight, such as 0, falls back to wrapping the content.
        setHeight(listMaxHeight > 0 ? listMaxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Set together with outside-touchable so that a touch outside the list can close the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
