/*
 * Fills a list with one row per MyListItem, building each row in code rather than from a layout
 * resource. getView takes the item at the position and creates a new MyAdapterView: a horizontal
 * LinearLayout holding one TextView, colored according to the item's isSelect flag. convertView is
 * ignored, so every call allocates a fresh row.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.customview.cityselect.MyListItem;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

import java.util.List;

public class AdapterCitySelect extends BaseAdapter {
    private Context context;
    private List<MyListItem> myList;
    /**
     * Passed to setTextSize, which reads a bare number as scaled pixels (sp).
     */
    private final int SP_TEXT = 16;
    /**
     * Given in dp and converted with ScreenUtils.dip2px before use as both margin and padding.
     */
    private final int DP_MARGIN_ITEM = 8;

    public AdapterCitySelect(Context context, List<MyListItem> myList) {
        this.context = context;
        this.myList = myList;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A change to an item's isSelect flag shows on screen only when getView runs again for
        // that position.
        MyListItem mItem = myList.get(position);
        View v = new MyAdapterView(context, mItem);
        return v;
    }

    class MyAdapterView extends LinearLayout {

        public static final String LOG_TAG = "MyAdapterView";

        public MyAdapterView(Context context, MyListItem mItem) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);

            // The same pixel value is used for the four layout margins and the four text paddings,
            // so text starts 8dp + 8dp = 16dp from the row edge.
            int margin = ScreenUtils.dip2px(DP_MARGIN_ITEM);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(margin, margin, margin, margin);

            //城市项内容
            TextView tv = new TextView(context);
            tv.setText(mItem.getName());
            tv.setTextSize(SP_TEXT);
            tv.setPadding(margin, margin, margin, margin);

            //选中显示
            if (mItem.isSelect) {
                tv.setTextColor(context.getResources().getColor(R.color.line_green));
                this.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.black));
                this.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            //将内容加入Adapter_view
            this.addView(tv, linearParams);

        }


    }
}
