/*
 * Lays out two lists in a horizontal row, categories on the left and the current category's
 * children on the right, and keeps the current category in mCurrent. Tapping a category calls
 * showChildren, which moves the selected flag, records mCurrent and rebuilds the right list's
 * adapter. Tapping a child hands mCurrent and that child to the listener. The list passed in is
 * kept as the same object, and its selected flags are changed in place.
 */
package com.prinoro.common.customview.multselect;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists side by side: categories on the left, the chosen category's sub-categories (with
 * their counts) on the right. Choosing a sub-category reports both keys.
 */
public class ClassfiySeletView extends LinearLayout {
    public interface OnSelectListener {
        void onSelect(ClassfiyBean bean, ClassfiyBean.ChildClassfiyBean child);
    }

    private final List<ClassfiyBean> mBeans;
    private final ListView mLeft;
    private final ListView mRight;
    private ClassfiyBean mCurrent;
    private OnSelectListener mListener;

    public ClassfiySeletView(Context context, List<ClassfiyBean> beans, String defaultKey) {
        super(context);
        mBeans = beans;
        setBackgroundColor(Color.WHITE);
        mLeft = new ListView(context);
        mRight = new ListView(context);
        mRight.setBackgroundColor(0xFFF5F5F5);
        // Zero width with weights 2 and 3 splits the row two-fifths to three-fifths.
        addView(mLeft, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        addView(mRight, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        List<String> names = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < beans.size(); i++) {
            names.add(beans.get(i).name);
            // Later matches overwrite earlier ones, so the last category whose key equals
            // defaultKey is shown first; with no match, the first category is shown.
            if (beans.get(i).beanID != null && beans.get(i).beanID.equals(defaultKey)) {
                start = i;
            }
        }
        mLeft.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChildren(position);
            }
        });
        mRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes mCurrent.childList directly, which holds because the
                    // right adapter was built from that same list, in the same order.
                    mListener.onSelect(mCurrent, mCurrent.childList.get(position));
                }
            }
        });
        // With no categories nothing is shown and mCurrent stays null.
        if (!beans.isEmpty()) {
            showChildren(start);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    private void showChildren(int position) {
        for (ClassfiyBean b : mBeans) {
            b.selected = false;
        }
        mCurrent = mBeans.get(position);
        mCurrent.selected = true;
        List<String> names = new ArrayList<String>();
        for (ClassfiyBean.ChildClassfiyBean c : mCurrent.childList) {
            // A null count shows the bare name; otherwise the count goes in full-width brackets,
            // e.g. name A with count 12 gives A（12）.
            names.add(c.count == null ? c.name : c.name + "（" + c.count + "）");
        }
        mRight.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
