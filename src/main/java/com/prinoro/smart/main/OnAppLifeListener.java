/*
 * Callback contract for app-level lifecycle events: creation, termination, moving to foreground or
 * background, and becoming active or inactive, each given the Application or Activity involved.
 */
package com.prinoro.smart.main;

import android.app.Activity;
import android.app.Application;

public interface OnAppLifeListener {

	/*程序被创建*/
	void onAppCreated(Application app);

	/*程序变为前台 可交互状态*/
	void onAppBecomingForground(Activity activity);

	/*程序不可见*/
	void onAppBecommingBackground(Activity activity);

	/*程序终止*/
	void onAppTerminated(Application app);

	void onAppBecomingActive(Activity activity);
	
	void onAppBecomingInactive(Activity activity);
}
