/*
 * Process-wide holder for the Application, its locale and one shared scheduled thread pool,
 * created lazily through the nested holder class. init must be called before the accessors that
 * dereference app, which throw NullPointerException until then. asyncExecute instead drops work
 * while the pool is missing.
 */
package com.prinoro.smart.main;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class AppContext {

	private Application app;

	// 语言
	private Locale locale;

	// 语言
	private String language;

	// 线程池
	private ScheduledExecutorService pool;
	private boolean isStartApp = false;
	
	/**
	 * Public flag read by BaseActivity.onCreate; when it is false, each new activity finishes all
	 * tracked activities and exits the process.
	 */
	public boolean isNormal = true;

	/**
	 * should never by null!
	 * 
	 * @return
	 */
	public static AppContext getInstance() {
		return AppContextHolder.INSTANCE;
	}

	/**
	 * 初始化app环境变量
	 * 
	 * @param app
	 */
	public void init(Application app) {
		this.app = app;
		locale = this.app.getResources().getConfiguration().locale;

		// Fifteen core threads. Daemon threads do not keep the JVM alive, so queued work can be
		// cut short when the process ends.
		pool = Executors.newScheduledThreadPool(15, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread th = new Thread(r);
				th.setDaemon(true);
				return th;
			}
		});
	}

	/**
	 * 异步执行
	 * 
	 * @param runnable
	 */
	public void asyncExecute(Runnable runnable) {
		// Before init, or with a null task, the call silently does nothing.
		if (pool == null || runnable == null) {
			return;
		}
		pool.execute(runnable);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale lc) {
		if (lc == null) {
			return;
		}
		locale = lc;
	}

	public String getLanguage() {
		return language;
	}

	public Application getApplication() {
		return app;
	}

	public Context getAppContext() {
		return app.getApplicationContext();
	}

	public File getDataDir() {
		return app.getFilesDir();
	}

	public String getDataPath() {
		return app.getFilesDir().getAbsolutePath();
	}

	public ScheduledExecutorService getGlobalThreadPool() {
		return pool;
	}

	public String getApplicationName() {
		return app.getPackageName();
	}
	public boolean isStartApp() {
		return isStartApp;
	}
	public void setStartApp(boolean isStartApp) {
		this.isStartApp = isStartApp;
	}

	private static class AppContextHolder {
		private static final AppContext INSTANCE = new AppContext();
	}

	private AppContext() {
	}
}
