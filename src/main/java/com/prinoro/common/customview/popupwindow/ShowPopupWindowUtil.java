/*
 * Builds and shows a list-style PopupWindow backed by PopupWindowAdapter. initPopupWindow must run
 * first: it inflates the content layout, attaches the adapter and item-click handling, and creates
 * the PopupWindow. The show methods and the item, text and height setters do nothing or depend on
 * that state. While the popup shows, the host window can be dimmed through its alpha after
 * setDimEnable, and a translucent black overlay can be added to the top activity after
 * setDefaultAlpha. The dismiss listener undoes both, then forwards to the caller's listener.
 */
package com.prinoro.common.customview.popupwindow;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prinoro.common.OnCallback;
import com.prinoro.common.utils.ResourceUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.MainActivityManager;

public class ShowPopupWindowUtil {

    private PopupWindow popupWindow = null;
    /**
     * Set by setDimEnable; when true, showing lowers the window alpha to sDimAlpha and dismissing
     * restores 1.0.
     */
    private boolean dimEnable = false;
    /**
     * Set by setDefaultAlpha; when true, showing adds the black overlay and dismissing removes it.
     */
    private boolean isShowAlpha = false;

    private ListView listView;
    private PopupWindowAdapter adapter;
    private OnCallback<Integer> itemOnCallBack;

    private Context context;
    private LinearLayout layout;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private static final float sDimAlpha = 0.70f;

    private Window mWindow;

    /**
     * A null callback is ignored, so an earlier one stays registered.
     */
    public void setOnCallback(OnCallback<Integer> itemOnCallBack) {
        if (itemOnCallBack != null) {
            this.itemOnCallBack = itemOnCallBack;
        }
    }

    public ShowPopupWindowUtil() {

    }

    /**
     * Inflates the given layout at once; initPopupWindow inflates again with its own layout id,
     * replacing layout and listView.
     */
    public ShowPopupWindowUtil(Context context, int layout_resource_id) {
        this.context = context;
        initView(layout_resource_id);
    }

    public ShowPopupWindowUtil(Context context) {
        this(context, R.layout.view_custom_popwindow_listview);
    }


    /**
     * The layout's root must be a LinearLayout holding a ListView with id
     * popwindow_listview_layout.
     */
    private void initView(int layout_resource_id) {

        this.layout = (LinearLayout) LayoutInflater.from(context).inflate(layout_resource_id,
                null);
        this.listView = (ListView) this.layout.findViewById(R.id.popwindow_listview_layout);
    }

    //设置某条Item是否能点击,不能颜色变灰
    public void setItemClickable(int item_resource_id, boolean clickable) {
        // The argument is used as an item position; adapter only exists after initPopupWindow.
        adapter.setItemClickable(item_resource_id, clickable);
    }

    public void initPopupWindow(String[] content_dataArray,
                                int[] icon_dataArray, int item_resource_id, int layout_resource_id) {
        // Passes no text colors and width 1, and the next overload adds height 1, so the popup
        // wraps its content both ways.
        initPopupWindow(content_dataArray, icon_dataArray, item_resource_id, layout_resource_id, null, 1);
    }

    public void initPopupWindow(String[] content_dataArray,
                                int[] icon_dataArray, int item_resource_id, int layout_resource_id, int[] textColor, int mWidth) {
        initPopupWindow(content_dataArray,
                icon_dataArray, item_resource_id, layout_resource_id, textColor, mWidth, 1);
    }


    public void initPopupWindow(String[] content_dataArray,
                                int[] icon_dataArray, int item_resource_id, int layout_resource_id, int[] textColor, int mWidth, int mHeight) {
        // Each call re-inflates the content view, so a repeated call builds a fresh list, adapter
        // and PopupWindow.
        initView(layout_resource_id);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled rows neither reach the callback nor dismiss the popup; the
                // callback gets code 0, an empty message and the tapped position.
                if (itemOnCallBack != null) {
                    if (adapter.isClickable(position)) {
                        itemOnCallBack.onCallback(0, "", position);
                    }
                }
                if (adapter.isClickable(position)) {
                    popupWindow.dismiss();
                }
            }
        });
        this.adapter = new PopupWindowAdapter(context,
                content_dataArray, icon_dataArray, item_resource_id);
        if (textColor != null) {
            adapter.setTextColor(textColor);
        }
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(context);
        // Only 0 means match parent and any other value wraps content (the overloads pass 1);
        // mHeight follows the same rule.
        if (mWidth == 0) {
            popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        }
        if (mHeight == 0) {
            popupWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // A background is set so that, with outside touch and focus enabled above, a tap outside
        // closes the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes whatever the show methods applied before notifying the caller's listener.
                if (dimEnable) {
                    dim(mWindow, 1.0f);
                }
                if (isShowAlpha) {
                    hiddenAlpha();
                }
                if (popupWindow != null && mOnDismissListener != null)
                    mOnDismissListener.onDismiss();
            }
        });
    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void initPopupWindow(String[] content_dataArray,
                                int[] icon_dataArray, int item_resource_id) {
        initPopupWindow(content_dataArray, icon_dataArray, item_resource_id,
                R.layout.view_custom_popwindow_listview);
    }

    public void initPopupWindow(String[] content_dataArray,
                                int[] icon_dataArray, int item_resource_id, int textColor[]) {
        // Default list layout with custom row colors and wrap-content size.
        initPopupWindow(content_dataArray, icon_dataArray, item_resource_id,
                R.layout.view_custom_popwindow_listview, textColor, 1);
    }

    public void showBottom(View parent) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (dimEnable) {
                dim(mWindow, sDimAlpha);
            }
            // Dim and overlay are independent and can both be applied.
            if (isShowAlpha)
                showAlpha();
        }
    }

    public void showTop(View parent, int xoff, int yoff) {
        if (popupWindow != null) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // Measuring with zero (unspecified) specs yields the content's natural height before
            // it is shown, which is needed to place it above parent.
            popupWindow.getContentView().measure(0, 0);
            // Places the popup so its bottom edge meets the parent's top edge, shifted by the
            // offsets; e.g. parent top at y=800, content height 300 and yoff 0 give y=500.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xoff + location[0], yoff + location[1]
                    - popupWindow.getContentView().getMeasuredHeight());
            if (dimEnable) {
                dim(mWindow, sDimAlpha);
            }
            if (isShowAlpha)
                showAlpha();
        }

    }


    public void showBottomRight(View parent) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            if (dimEnable) {
                dim(mWindow, sDimAlpha);
            }
            if (isShowAlpha)
                showAlpha();
        }
    }

    public void showPopupWindow(View parent, int x, int y) {
        if (popupWindow != null) {
            // Anchored just below parent, shifted by x and y.
            popupWindow.showAsDropDown(parent, x, y);
            if (dimEnable) {
                dim(mWindow, sDimAlpha);
            }
            if (isShowAlpha)
                showAlpha();
        }
    }

    public void updateTexts(String[] content_dataArray) {
        if (adapter != null)
            adapter.updateContentData(content_dataArray);
    }

    //setTextColor
    public void setTextColor(int position, int textColor) {
        if (adapter != null) {
            adapter.setTextColor(position, textColor);
        }
    }


    /**
     * Dismissing runs the dismiss listener, so dimming and the overlay are undone as well.
     */
    public void destroy() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }


    public void updateItemText(int position, int stringRes) {
        if (adapter != null) {
            adapter.updateContentData(position, stringRes);
        }
    }


    /**
     * Makes the background of the window translucent
     */
    private void dim(Window window, float alpha) {
        // No window was handed to setDimEnable, so nothing dims.
        if (window == null)
            return;
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha of the whole window: 0.70 while the popup shows, 1.0 after it closes.
        params.alpha = alpha;
        window.setAttributes(params);

    }


    /**
     * The window given here is the one dimmed; the setting applies from the next show.
     */
    public void setDimEnable(Window mWindow, boolean canDim) {
        this.mWindow = mWindow;
        this.dimEnable = canDim;
    }

    private LinearLayout alphaLayout;

    private void createAlphaLayout() {
        // Full-screen layer with a 70% black translucent background, laid over the current top
        // activity's content.
        alphaLayout = new LinearLayout(context);
        alphaLayout.setBackgroundColor(ResourceUtils.getResourcesColor(R.color.bg_black_70_transparent));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alphaLayout.setLayoutParams(params);
        Activity topActivity = MainActivityManager.getInstance().getTopActivity();
        // Without a top activity the layer is made but never attached, so showing it has no
        // visible effect.
        if (topActivity != null)
            topActivity.getWindow().addContentView(alphaLayout, params);
    }

    private void showAlpha() {
        if (alphaLayout == null) {
            createAlphaLayout();
        }
        alphaLayout.setVisibility(View.VISIBLE);
    }

    private void hiddenAlpha() {
        if (alphaLayout != null) {
            alphaLayout.setVisibility(View.GONE);
            if (alphaLayout.getParent() instanceof ViewGroup)
                ((ViewGroup) alphaLayout.getParent()).removeView(alphaLayout);
            // The overlay is detached and the reference cleared, so the next show adds a new one.
            alphaLayout = null;
        }
    }

    public void setDefaultAlpha(boolean isShow) {
        isShowAlpha = isShow;
    }

    /**
     * Ignored before initPopupWindow has created the popup; the value is a pixel size or a
     * LayoutParams constant.
     */
    public void setPopWindowHeight(int popWindowHeight) {
        if (popupWindow == null) {
            return;
        }
        popupWindow.setHeight(popWindowHeight);
    }
}
