/*
 * Backs an image grid in which every picture path gets a cell with a delete badge and one extra
 * trailing cell acts as the add button. Taps go out through OnOperateListener: the delete badge
 * reports the position through onDel and the add cell calls onClickAdd, so setOnOperate must be
 * called before the user can tap. Every cell is squared by setHeigh, which remembers the last
 * usable width in a field shared by all cells. Glide loads both the pictures and the add icon with
 * the same options, which bypass the memory and disk caches.
 */
package com.prinoro.smart.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyLog;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {
    Context mContext;
    List<String> mImages;

    public GridImageAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;

        initRequestOptions();
    }

    public void setOnOperate(OnOperateListener listener) {
        mOnOperateListener = listener;
    }

    public OnOperateListener mOnOperateListener;
    RequestOptions options;

    /**
     * Skipping both caches makes every bind reload from the source, so a file rewritten at the
     * same path shows its new content.
     */
    private void initRequestOptions() {
        options = new RequestOptions()
                .placeholder(R.drawable.anno_icon_archieve_add_pic)
                .error(R.drawable.anno_icon_archieve_add_pic)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }


    @Override
    public int getCount() {
        // One more than the number of paths, for the trailing add cell: 3 paths give 4 cells, with
        // the add cell at position 3. A null list gives no cells at all, not even the add cell.
        if (mImages != null)
            return mImages.size() + 1;
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so positions at or past mImages.size() return null.
        if (mImages != null)
            if (position < mImages.size()) {
                return mImages.get(position);
            } else {

                return null;
            }
        else
            return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, null);
            holder.ivImage = convertView.findViewById(R.id.ivImage);
            holder.ivDel = convertView.findViewById(R.id.ivDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            setHeigh(convertView, position);
            // getCount() - 1 equals mImages.size(), so this branch covers exactly the picture
            // cells.
            if (position < getCount() - 1) {
                holder.ivDel.setVisibility(View.VISIBLE);
                // An empty path shows the grid background shape instead of starting a load.
                if (!TextUtils.isEmpty(mImages.get(position))) {
                    GlideApp.with(mContext)
                            .load(mImages.get(position))
                            .apply(options)
                            .into(holder.ivImage);
                } else {
                    holder.ivImage.setImageResource(R.drawable.anno_shape_bg_grid_image);
                }

                // Removes an add listener that a recycled former add cell may have left on the
                // image.
                holder.ivImage.setOnClickListener(null);
                holder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnOperateListener.onDel(position);
                    }
                });
            } else {
                // last cell is the "add picture" button
                holder.ivDel.setVisibility(View.GONE);
                Resources r;
                r = mContext.getResources();
                Uri uri = Uri.parse("android.resource://" + r.getResourcePackageName(R.drawable.anno_icon_archieve_add_pic)
                        + "/"
                        + r.getResourceTypeName(R.drawable.anno_icon_archieve_add_pic) + "/"
                        + r.getResourceEntryName(R.drawable.anno_icon_archieve_add_pic));
                GlideApp
                        .with(mContext)
                        .load(uri)
                        .apply(options)
                        .into(holder.ivImage);


                holder.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnOperateListener.onClickAdd();
                    }
                });
            }
        } catch (Exception e) {
            // A failure during binding is only printed; the row is still returned as it stands.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shared by all cells: once any cell reports a width above 150 px, later cells, even
     * unmeasured ones of width 0, take that value as their height.
     */
    int heigh;

    private void setHeigh(final View view, final int position) {
        LogUtils.d(VolleyLog.TAG, "setHeigh start: position: " + position);
        // Trace: a fresh view has width 0 on its first bind, so with heigh still 0 the method
        // returns. After layout, a rebind sees width 320, stores it and sets params.height to 320,
        // making the cell square.
        if (view.getWidth() > 150)
            heigh = view.getWidth();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (heigh < 150) {
            LogUtils.d(VolleyLog.TAG, "params null or heigh<150, heigh: " + heigh +
                    "   posigion: " + position);
            return;
        }
        // Only a view with no layout params gets new ones sized heigh by heigh; existing params
        // keep their width and change only their height.
        if (params == null)
            params = new ViewGroup.LayoutParams(heigh, heigh);
        params.height = heigh;
        view.setLayoutParams(params);
        LogUtils.d("GridImageAdapter", "position: " + position + "  setHeigh:" + heigh + "  width: " + params.width);
    }

    class ViewHolder {
        ImageView ivImage;
        ImageView ivDel;
    }

    public interface OnOperateListener {
        void onDel(int postion);

        void onClickAdd();
    }
}
