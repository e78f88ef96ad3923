/*
 * Stand-in for the swipe-menu list's SwipeMenu (handmark, not served): the buttons a row shows
 * when it is swiped to the left.
 */
package com.handmark.pulltorefresh.library.swipmenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
