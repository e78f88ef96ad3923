package com.prinoro.common.interfaces;

/**
 * A tap on a view inside a list row: the row's position, the tapped view's id (-1 for none) and
 * the row's data.
 */
public interface OnItemInnerClickListener {
    void onClick(int itemPosition, int childId, Object data);
}
