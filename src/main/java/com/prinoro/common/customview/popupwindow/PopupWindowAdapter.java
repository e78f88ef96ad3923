/*
 * List adapter for popup menu rows, each showing a text from contentData and, when icons are
 * given, an icon from iconData, inflated from the row layout passed to the constructor. A
 * per-position clickable flag, seeded true for every initial entry, drives the icon's selected
 * state and is read by isClickable. An optional array of color-state-list resource ids overrides
 * the default text colors row by row. Every setter calls notifyDataSetChanged so the list redraws
 * with the new state.
 */
package com.prinoro.common.customview.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.smart.R;

public class PopupWindowAdapter extends BaseAdapter {

    private String[] contentData = null;

    @SuppressLint("UseSparseArrays")
    private SparseArray<Boolean> clickables;

    private int[] iconData = null;

    private Context context;

    private LayoutInflater layoutInflater;

    private ViewHolder viewholder;

    /**
     * Row layout inflated for each row; it must contain popupwindow_item_icon and
     * popupwindow_item_text.
     */
    private int resource;
    /**
     * Color-state-list resource ids indexed by row; rows beyond its length fall back to the
     * default list.
     */
    private int[] textColor;

    public PopupWindowAdapter(Context context, String[] contentData, int[] iconData, int resource) {
        this.context = context;
        this.resource = resource;
        this.contentData = contentData;
        this.iconData = iconData;
        // 6 is only an initial capacity; the map grows as setItemClickable adds positions.
        this.clickables = new SparseArray<>(6);
        initClickables(contentData);
    }
    public void setTextColor(int[] textColor){
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    /**
     * Changes one entry of the array given earlier; does nothing before setTextColor(int[]) has
     * supplied an array, or when position lies outside it.
     */
    public void setTextColor(int position,int textColor){
        if(this.textColor !=null ){
            if(position >=0 && position < this.textColor.length){
                this.textColor[position] = textColor;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the texts change; clickable flags stay keyed by position, and new positions without a
     * flag count as clickable.
     */
    public void updateContentData(String[] contentData){
        this.contentData = contentData;
        notifyDataSetChanged();
    }

    /**
     * Replaces one row's text with the string resource; out-of-range positions are ignored.
     */
    public void updateContentData(int position,int stringId){
        if(contentData != null ){
            if(position >=0 && position < contentData.length){
                this.contentData[position] = context.getResources().getString(stringId);;
                notifyDataSetChanged();
            }
        }
    }

    private void initClickables(String[] contents) {
        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                clickables.put(i, true);
            }
        }
    }

    //设置某条Item是否能点击,不能颜色变灰
    public void setItemClickable(int position, boolean clickable) {
        // Negative positions are ignored; positions past the end are stored but never read by
        // getView.
        if (position < 0) {
            return;
        }
        clickables.put(position, clickable);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contentData == null ? 0 : contentData.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data there are no rows, so the recycled view is handed back untouched.
        if (contentData == null || contentData.length == 0) {
            return convertView;
        }

        // Holder pattern: the child views are looked up once per inflated row and kept in its tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            if (layoutInflater == null) {
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = layoutInflater.inflate(resource, null, false);
            viewholder = new ViewHolder();

            viewholder.item_icon = (ImageView) convertView
                    .findViewById(R.id.popupwindow_item_icon);
            viewholder.item_name = (TextView) convertView
                    .findViewById(R.id.popupwindow_item_text);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        if (iconData == null || iconData.length == 0) {
            viewholder.item_icon.setVisibility(View.GONE);
        } else {
            // When icons are given, iconData must be at least as long as contentData, since both
            // are indexed by the same row position.
            viewholder.item_icon.setImageResource(iconData[position]);
        }

        viewholder.item_name.setText(contentData[position]);

        // Clickable rows mark the icon selected and disabled rows unselected, so a selector
        // drawable can show them differently; a missing flag counts as clickable.
        if(clickables.get(position) == null || clickables.get(position)){
            viewholder.item_icon.setSelected(true);
        }else{
            viewholder.item_icon.setSelected(false);
        }

        // Falls back to the default colors when no array is set or it is too short; e.g. with a
        // two-entry array, row 2 gives 2 < 3 and uses the default.
        if(textColor == null || textColor.length <= 0 || textColor.length < position+1){
            viewholder.item_name.setTextColor(context.getResources().getColorStateList(R.color.popupwindow_item_text_css));
        }else{
            viewholder.item_name.setTextColor(context.getResources().getColorStateList(textColor[position]));
        }
        return convertView;
    }

    public SparseArray<Boolean> getClickables() {
        return clickables;
    }

    public boolean isClickable(int position) {
        // A missing entry counts as clickable, as in getView.
        return clickables.get(position) == null || clickables.get(position);
    }

    private class ViewHolder {
        public ImageView item_icon;
        public TextView item_name;
    }
}
