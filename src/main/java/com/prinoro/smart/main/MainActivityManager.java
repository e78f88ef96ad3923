/*
 * Tracks live activities in a stack of weak references and turns their lifecycle calls into four
 * app-level events for registered listeners. BaseActivity feeds it: addActivity on create,
 * setTopActivity on resume, unsetTopActivity on pause and removeActivity on destroy. The active
 * event fires when an activity joins an empty stack, and inactive fires when a removal empties it.
 * Foreground fires when a top activity is set while none is held, and background fires when the
 * held one pauses or is destroyed. Android pauses the old activity before resuming the new one, so
 * moving between two screens also yields a background event followed by a foreground event.
 */
package com.prinoro.smart.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ReferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

public class MainActivityManager {

	private static final String TAG = "UIManager";
	
	/**
	 * Weak references keep the stack from holding activities alive. Entries are removed only in
	 * addActivity and removeActivity, so a collected activity leaves a cleared entry that the
	 * size-based methods still count.
	 */
	private Stack<WeakReference<Activity>> mActivityStack;
	
	private ArrayList<WeakReference<OnAppLifeListener>> mListeners;
	
	/**
	 * Strong reference, cleared when that activity pauses or is destroyed; null means no tracked
	 * activity is in the foreground.
	 */
	private Activity mTopActivity;
	
	/**
	 * Follows mTopActivity but survives onPause; only the destruction of that activity clears it.
	 */
	private Activity mLastTopActivity;
	
	private Context mContext;
	
	//-----------------------------------------------------------------------------------------
	// Constructors
	
	public static MainActivityManager getInstance() {
		
		return UIManagerHolder.INSTANCE;
	}
	
	private MainActivityManager() {
		
		mActivityStack = new Stack<WeakReference<Activity>>();
		
		mListeners = new ArrayList<WeakReference<OnAppLifeListener>>();
		
		mTopActivity = null;
		
		mLastTopActivity = null;
		
		// Read once at construction, so the first getInstance call must come after
		// AppContext.init; otherwise this field stays null.
		mContext = AppContext.getInstance().getApplication();
	}
	
	//-----------------------------------------------------------------------------------------
	// Public Method
	
	/**
	 * 获取栈顶Activity
	 */
	public Activity getTopActivity() {
		
		return mTopActivity;
	}
	public boolean isCurrentActivity(String activityName) {
		LogUtils.d(TAG, "isCurrentActivity?: cur:"+activityName+ "  top:" +(mTopActivity != null ? mTopActivity.getLocalClassName() : null));
		if (mTopActivity != null) {
			// Compares getLocalClassName values, the same form that BaseActivity captures in
			// checkAndShowAppUpgrade.
			return  mTopActivity.getLocalClassName().equals(activityName);
		}
		return false;
	}
	/**
	 * 获取最近一次设置的栈顶Activity
	 */
	public Activity getLastTopActivity() {
		
		return mLastTopActivity;
	}
	
	/**
	 * 完成栈中除了activity外其他所有Activity
	 * 
	 * @param activity
	 */
	public void finishActivityExcept(Activity activity) {
		
		// finish() does not destroy synchronously, so removeActivity runs later and does not
		// disturb this loop.
		for (WeakReference<Activity> ref : mActivityStack) {
			Activity a = ref.get();
			if (a == null || a == activity) {
				continue;
			}
			
			a.finish();
		}
	}
	
	/**
	 * 设置栈顶Activity，这其实就是onResume的时候执行
	 * 
	 * @param activity
	 */
	public void setTopActivity(Activity activity) {
		
		if (activity == null) {
			return;
		}
		
		// Checked before the overwrite, so only a change from no top activity counts as coming to
		// the foreground; resuming while another activity is held fires nothing.
		boolean isBgToFg = (mTopActivity == null);
		mTopActivity = activity;
		mLastTopActivity = mTopActivity;
		if (isBgToFg) {
			notifyAppBecomingForground(activity);
		}
	}
	
	/**
	 * 当Activity从前台切换到后台时回调
	 * 
	 * @param activity
	 */
	public void unsetTopActivity(Activity activity) {
		
		if (activity == mTopActivity) {
			// set the top activity to null
			mTopActivity = null;
			
			notifyAppBecomingBg(activity);
		}
	}
	
	/**
	 * 向stack中添加activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		
		int index = indexOfActivity(activity);
		if (index >= 0) {
			// Re-adding moves the entry to the end. Example: with only A tracked, addActivity(A)
			// removes it, finds the stack empty and fires the active event again.
			mActivityStack.remove(index);
		}
		boolean stackEmpty = mActivityStack.isEmpty();
		mActivityStack.add(new WeakReference<Activity>(activity));
		
		if (stackEmpty) {
			notifyAppBecomingActive(activity);
		}
	}
	
	/**
	 * 当activity onDestroy时，调用这个函数清理activity stack/foreground/background
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		
		int index = indexOfActivity(activity);
		if (index >= 0) {
			mActivityStack.remove(index);
			
			// A destroyed activity that was still on top also produces the background event, and
			// it comes before any inactive event.
			if (activity == mTopActivity) {
				
				mTopActivity = null;
				
				notifyAppBecomingBg(activity);
			}
			
			if (activity == mLastTopActivity) {
				mLastTopActivity = null;
			}
			
			if (mActivityStack.isEmpty()) {
				
				notifyAppBecomingInactive(activity);
			}
		}
	}
	
	/**
	 * 销毁指定Activity
	 * 
	 * @param activity
	 */
	public void finishActivity(Activity activity) {
		
		if (activity == null) {
			return;
		}
		
		activity.finish();
	}
	
	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Class<? extends Activity> cls) {
		
		Activity activity = null;
		// Searches from the bottom of the stack and matches the exact class, not subclasses; only
		// the first match is finished.
		for (int i=0; i<mActivityStack.size(); ++i) {
			Activity a = mActivityStack.get(i).get();
			if (a != null && a.getClass().equals(cls)) {
				activity = a;
				break;
			}
		}
		if (activity == null) {
			return;
		}
		
		activity.finish();
	}
	
	/**
	 * 不带条件销毁所有Activity
	 */
	public void finishAllActivity() {
		
		for (int i=0; i<mActivityStack.size(); ++i) {
			Activity activity = mActivityStack.get(i).get();
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 退出app
	 */
	@SuppressWarnings("deprecation")
	public void exitApp() {
		
		try {
			// finish all activities
			finishAllActivity();
			
			// kill current process
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission. Any
			// exception here skips System.exit and is only logged.
			am.killBackgroundProcesses(mContext.getPackageName());
			
			System.exit(0);
		}
		catch (Exception e) {
			LogUtils.e(TAG, "exit app err!!!!");
		}
	}
	
	/**
	 * 注册监听器
	 * 
	 * @param listener
	 */
	public void addOnAppLifeListener(OnAppLifeListener listener) {
		
		if (listener == null) {
			return;
		}
		// A listener already present, as found by ReferenceUtils, is not added twice. Listeners
		// are held weakly, so the caller must keep a strong reference or the listener stops
		// receiving events.
		int index = ReferenceUtils.indexofReferenceObject(mListeners, listener);
		if (index < 0) {
			mListeners.add(new WeakReference<OnAppLifeListener>(listener));
		}
	}
	
	/**
	 * 移除监听器
	 * 
	 * @param listener
	 */
	public void removeOnAppLifeListener(OnAppLifeListener listener) {
		
		if (listener == null) {
			return;
		}
		int index = ReferenceUtils.indexofReferenceObject(mListeners, listener);
		if (index >= 0) {
			mListeners.remove(index);
		}
	}
	
	/**
	 * 判断所有Activity中时使用有需要的Activity
	 * 
	 * @param className
	 * @return
	 */
	public boolean isActivityAlive(String className) {
		
		if (className == null) {
			return false;
		}
		
		for (WeakReference<Activity> ref : mActivityStack) {
			Activity activity = ref.get();
			if (activity != null) {
				String name = activity.getClass().getName();
				// Substring match on the fully qualified name: "MainActivity" matches any tracked
				// class whose name contains it, and a package prefix matches every activity in
				// that package.
				if (name.contains(className)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasAlivedActivity() {
		
		// Counts stack entries, including any whose activity has been collected.
		return (mActivityStack.size() > 0);
	}
	
	public int getActivityCount() {
		
		return mActivityStack.size();
	}
	
	//-----------------------------------------------------------------------------------------
	// Private Method
	
	private void notifyAppBecomingActive(Activity alived) {
		
		for (WeakReference<OnAppLifeListener> ref : mListeners) {
			OnAppLifeListener l = ref.get();
			if (l != null) {
				l.onAppBecomingActive(alived);
			}
		}
	}
	
	private void notifyAppBecomingForground(Activity activeAct) {
		
		for (WeakReference<OnAppLifeListener> ref : mListeners) {
			OnAppLifeListener l = ref.get();
			if (l != null) {
				l.onAppBecomingForground(activeAct);
			}
		}
	}
	
	private void notifyAppBecomingBg(Activity bgOrDestroyedAct) {
		
		for (WeakReference<OnAppLifeListener> ref : mListeners) {
			OnAppLifeListener l = ref.get();
			if (l != null) {
				l.onAppBecommingBackground(bgOrDestroyedAct);
			}
		}
	}
	
	private void notifyAppBecomingInactive(Activity destroyedAct) {
		
		for (WeakReference<OnAppLifeListener> ref : mListeners) {
			OnAppLifeListener l = ref.get();
			if (l != null) {
				l.onAppBecomingInactive(destroyedAct);
			}
		}
	}
	
	private int indexOfActivity(Activity act) {
		
		if (act == null) {
			return -1;
		}
		
		for (int i=0; i<mActivityStack.size(); i++) {
			// Identity comparison; a cleared reference never matches a non-null activity.
			if (mActivityStack.get(i).get() == act) {
				return i;
			}
		}
		
		return -1;
	}
	
	//-----------------------------------------------------------------------------------------
	// Interface/Inner Class
	
	private static class UIManagerHolder {
		
		public static final MainActivityManager INSTANCE = new MainActivityManager();
	}
}
