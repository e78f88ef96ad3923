/*
 * Callback interface where an implementation fills in the given SwipeMenu through create.
 */
package com.handmark.pulltorefresh.library.swipmenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
