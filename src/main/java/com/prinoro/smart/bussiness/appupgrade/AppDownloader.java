/*
 * Downloads the APK for a given version check result into a fixed folder on external storage and
 * reports progress, finish or failure through an IAppDownLoader callback. The constructor fixes
 * the target directory. startDownLoadApk then either reports DOWN_FINISH at once when the file is
 * already there, or starts a Download thread that streams the URL to disk. cancelDownLoad flags
 * that thread and drops its callback, so a cancelled run stops after its current read and reports
 * nothing more. Download events run on the download thread, not on the caller's thread.
 */
package com.prinoro.smart.bussiness.appupgrade;

import android.content.Context;
import android.os.Environment;

import com.prinoro.common.utils.FileUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.beans.PVersionCheck;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppDownLoader;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppUpdate;
import com.prinoro.smart.main.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppDownloader {
	private static final String TAG = "AppDownloader";
	/**
	 * Event codes passed as the first onEvent argument: DOWN_GRESS carries a 0–100 percent,
	 * DOWN_FINISH the last percent or -1 for a file already on disk, and DOWN_FAILURE -2.
	 */
	public static final int DOWN_GRESS = 1;
	public static final int DOWN_FINISH = 2;
	public static final int DOWN_FAILURE = 5;
	PVersionCheck mNewVersion;
	Context mContext;
	IAppUpdate.OnInstallListener mListener;
	String mDownloadDir;
	Download download;
	public AppDownloader(Context context, PVersionCheck version){
		mContext = context;
		mNewVersion = version;
		setDownloadDir();
	}
	/**
	 * 定义apk下载目录
	 */
	private void  setDownloadDir(){
		Context context = AppContext.getInstance().getApplication();
		String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+context.getPackageName();
		// The result is the external storage root, then the package name, then
		// downloads/apkupdate; the package comes from the application context, not the
		// constructor's context.
		mDownloadDir = sdDir+File.separator+"downloads"+File.separator+"apkupdate";
		
	}
	public String getApkLocalFilePath() {
		return mDownloadDir + "/" +getApkName();
	}
	/**
	 * 定义apk名称
	 */
	private String getApkName() {
		// With versionCode 12 the name is the package name followed by _12.apk, so each version
		// gets its own file and an older download is not reused for a newer version.
		return  mContext.getPackageName() + "_" + mNewVersion.versionCode + ".apk";
	}

	/*
     * 取消下载
     */
	public void cancelDownLoad(){
		// Only a started download can be cancelled; after a local-file hit, download stays null
		// and this does nothing.
		if(download != null){
			download.downLoadCancel();
			downLoadCallBack = null;
			LogUtils.d(TAG,"cancelDownLoad...");
		}
	}
	IAppDownLoader downLoadCallBack;

	/*
     * 开始下载apk
     */
	public void startDownLoadApk(IAppDownLoader callBack)
	{
		downLoadCallBack = callBack;
		//先下检查本地有没有
		String localApkPath = getApkLocalFilePath();
		// A file found here is taken as complete because run deletes the file whenever a download
		// does not finish.
		if (FileUtils.isExist(localApkPath) && localApkPath != null)
		{
			if(callBack != null){
				callBack.onEvent(DOWN_FINISH, -1);
			}
			return;
		}
		//不存在就去下载
		download = new Download(mNewVersion.versionUrl,mDownloadDir,getApkName(),callBack);
		download.start();
	}
	class Download extends Thread{
		String netUrl;
		String saveDir;
		String fileName;
		/**
		 * Volatile so the null written by downLoadCancel on the caller's thread is seen by the
		 * download thread.
		 */
		volatile IAppDownLoader downLoadCallBack;
		volatile boolean downIsCancle = false ;

		public Download(String url, String dir, String file,
				IAppDownLoader callBack) {
			netUrl = url;
			saveDir = dir;
			fileName = file;
			downLoadCallBack = callBack;
		}
		/**
		 * Locks the thread object, the same lock the progress callback is made under, so once this
		 * returns no further progress event is delivered.
		 */
		public synchronized void downLoadCancel() {
			downIsCancle = true;
			if(downLoadCallBack != null){
				
				downLoadCallBack = null;		
			}
		}
	    @Override
	    public void run()
	    {
	    	boolean finished = false;  // 表示是否下载完成
	    	InputStream input=null;
	    	OutputStream outPut=null;
	    	int fileLenth = -1;
	    	try {
	    		// 打开一个HttpURLConnection连接
	    		HttpURLConnection  connection = (HttpURLConnection) new URL(netUrl).openConnection();
	    		// 设置连接超时时间为30秒,读取超时时间为60秒
	    		connection.setConnectTimeout(30*1000);
	    		connection.setReadTimeout(60*1000);
	    		// 开始连接
	    		connection.connect();
	    		input = connection.getInputStream();
	    		// 获取文件长度
	    		fileLenth = connection.getContentLength();
	    		// 如果目录不存在,创建该目录
	    		boolean existed = FileUtils.isExist(saveDir);
	    		if (!existed)
	    		{
	    			FileUtils.createDir(saveDir);
	    		}
	    		String filePath = saveDir + "/" + fileName;
	    		// 新建文件输出流
	    		File file = new File(filePath);

	    		file.createNewFile();
	    		// FileOutputStream truncates earlier content, so a retry starts from an empty
	    		// file.
	    		outPut = new FileOutputStream(file);
	    		int ret, fsize = 0,prevProgress = -1, progress;
	    		// 定义读取的长度
	    		byte[] buffer = new byte[1024*4];
	    		// 循环读取流
	    		ret = input.read(buffer);
	    		
	    		// The cancel flag is checked once per 4 KB read, so a cancel takes effect after at
	    		// most one more buffer.
	    		while (ret!= -1&&!downIsCancle)
	    		{
	    			outPut.write(buffer, 0, ret);
	    			fsize +=ret;
	    			// The long cast keeps fsize*100 from overflowing on files above about 21 MB;
	    			// for example, 4096 bytes of 8192 gives 50.
	    			progress = (int) ((long) fsize * 100 / fileLenth);
	    			LogUtils.d(TAG,"progress="+progress+" ret="+ret+" readed="+fsize);
	    			
	    			// Events fire only when the whole percent changes, so a 1 MB file read in 256
	    			// buffers yields about 100 events.
	    			if (prevProgress != progress)
	    			{
	    				synchronized (this) {
	    					if(downLoadCallBack!=null){
	    						LogUtils.d(TAG,"DOWN_GRESS:"+progress);
	    						downLoadCallBack.onEvent(DOWN_GRESS, progress);
	    					}
						}	    		
	    			}
	    			ret = input.read(buffer);
	    			prevProgress = progress;
	    		}
	    		// 下载完成
	    		if(ret == -1 && (fileLenth < 0 || fileLenth == fsize)){
	    			finished = true;
	    			// Copying the volatile field into a local keeps a concurrent cancel from
	    			// nulling it between the check and the call.
	    			IAppDownLoader finishCallBack = downLoadCallBack;
	    			if(finishCallBack!=null){
						LogUtils.d(TAG,"DOWN_FINISH");
						finishCallBack.onEvent(DOWN_FINISH, prevProgress);
					}
				}
	    	} catch (MalformedURLException e)
	    	{
	    		LogUtils.e(TAG,e.toString());
	    	} catch (IOException e){
	    		LogUtils.e(TAG,e.toString());
	    	} catch (Exception e)
	    	{
	    		LogUtils.e(TAG,e.toString());
	    	}finally {
	    		try
	    		{
	    			if (outPut != null)
	    			{
	    				outPut.flush();
	    				outPut.close();
	    			} 
	    		} catch (IOException e){
	    			LogUtils.e(TAG,e.toString());
	    		}
	    		try
	    		{
	    			if (input != null)
	    			{
	    				input.close();
	    			}
	    		} catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		// 下载失败
	    		if (!finished)
	    		{
	    			// Removes the partial file on failure or cancel; after a cancel the callback
	    			// is null, so no DOWN_FAILURE event is sent.
	    			new File(saveDir + "/" + fileName).delete();
	    			IAppDownLoader failCallBack = downLoadCallBack;
	    			if(failCallBack!=null){
						LogUtils.d(TAG,"DOWN_FAILURE");
						failCallBack.onEvent(DOWN_FAILURE, -2);
					}
	    		}
	    	}
	    }

	}
}
