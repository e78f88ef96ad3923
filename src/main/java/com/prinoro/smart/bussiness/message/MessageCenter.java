/*
 * Caches the user's server messages, newest first, and passes message events on to the registered
 * listeners. doQueryMessage fetches page one and replaces the cache. onNewMessageReceive is the
 * listener handed to SysService; it merges each delivered batch, re-sorts and dedupes the cache,
 * and records the newest id. Notifications passed to updateReceiveMsg or updateReceiveMsgBean go
 * straight to listeners without entering the cache. The latter is also remembered so getNearyMsg
 * can pick whichever item is newer. A single lock object guards the listener list.
 */
package com.prinoro.smart.bussiness.message;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.prinoro.common.OnCallback;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.bussiness.message.beans.MessageBean;
import com.prinoro.smart.bussiness.message.beans.MessageJPushNotifyBean;
import com.prinoro.smart.bussiness.message.beans.MessagePack;
import com.prinoro.smart.bussiness.message.interfaces.OnMessageListener;
import com.prinoro.smart.bussiness.sysservice.SysService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter implements OnMessageListener {

	static final String TAG = "MessageCenter";
	static MessageCenter instance;
	static final long PERIOD_QUERY = 1000 * 40;

	Context mContext;

	Handler mHandler;

	/**
	 * Message cache, kept newest first by user_word_id after a merge; getMessage hands out this
	 * same list object, not a copy.
	 */
	List<MessageBean> mListMessage;

	private List<OnMessageListener> mOnMessageListener;

	/**
	 * Guards creation of the listener list, changes to it and the loop in replyClient.
	 */
	Object mOnMessageListenerLock = new Object();

	SysService mSysService;

	boolean isQueryedFirst = false;
	/**
	 * Largest user_word_id from the last merged batch; it stays 0 until onNewMessageReceive runs.
	 */
	long lastMessageId = 0;

	/**
	 * Last notification built by updateReceiveMsgBean; it is never added to mListMessage.
	 */
	MessageBean myNearNotify;

	public MessageCenter() {
		mListMessage = new ArrayList<MessageBean>();
	}

	/** 获取单例 */
	public static MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public List<MessageBean> getMessage() {
		return mListMessage;
	}

	public void registOnMessageListener(OnMessageListener listener) {

		synchronized (mOnMessageListenerLock) {
			// The list is created on first registration, so unregistering before that does
			// nothing. Duplicates are allowed, and a listener added twice is called twice.
			if (mOnMessageListener == null) {
				mOnMessageListener = new ArrayList<OnMessageListener>();
			}
			mOnMessageListener.add(listener);
		}
	}

	public void unregistMessageListener(OnMessageListener listener) {
		synchronized (mOnMessageListenerLock) {
			if (mOnMessageListener != null)
				mOnMessageListener.remove(listener);
		}
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Returns the newer of the cache head and the last notification, comparing their parsed
	 * uw_addtime. An absent notification counts as time 0. Example: a head added at 10:00 and a
	 * notification at 10:05 returns the notification, while equal times return the head. With an
	 * empty cache the notification is returned as is, possibly null.
	 */
	public MessageBean getNearyMsg() {
		if (mListMessage == null || mListMessage.isEmpty()) {
			return myNearNotify;
		}
		MessageBean mb = mListMessage.get(0);
		long sMb = DateUtils.getTimeFromeFormatDate(mb.uw_addtime);
		long snn = 0;
		if (myNearNotify != null) {
			snn = DateUtils.getTimeFromeFormatDate(myNearNotify.uw_addtime);
		}

		if (snn > sMb) {
			return myNearNotify;
		} else {
			return mb;
		}

	}

	/**
	 * 注册接收指令侦听器
	 * 
	 * @param sysService
	 */
	public void registMessageCenterServiceListener(SysService sysService) {
		mSysService = sysService;
		if (mSysService == null)
			return;

		// From here on, batches the service delivers arrive in onNewMessageReceive.
		mSysService.setOnMessageListener(this);
	}

	/**
	 * 分页拉取消息
	 * 
	 * @param cb
	 */
	public void doQueryMessage(final OnCallback<MessagePack> cb) {
		JSONObject jobj = new JSONObject();
		//只要请求了服务器的。就认为是首次
		isQueryedFirst=false;
		if (!isQueryedFirst) {
			try {
				// The page index is sent as the string "1"; request code 61 fills a MessagePack.
				jobj.put("pageIndex", "1");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			CloudAPI.request(61, jobj, new MessagePack(), new OnResultCallback<MessagePack>() {

				@Override
				public void onSuccess(MessagePack pk) {
					// A null or empty page leaves the cache untouched and does not notify
					// listeners; cb still receives an empty list.
					if (pk != null && pk.list != null && pk.list.size() > 0) {
						// Clearing first makes page one replace the whole cache instead of merging
						// into it. cb is called before the listeners, which then receive the whole
						// new cache.
						mListMessage.clear();
						mListMessage.addAll(pk.list);
						if (cb != null) {
							cb.onCallback(1000, "", pk);
						}
						replyClient(mListMessage);
					} else if (cb != null && pk != null && pk.list != null) {
						cb.onCallback(1000, "", pk);
					}
				}

				@Override
				public void onError(int error, Exception exception) {
					if (cb != null) {
						cb.onCallback(error, exception.getMessage(), null);
					}
				}

			});
		} else {
			try {
				jobj.put("user_word_id", lastMessageId);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			CloudAPI.request(62, jobj, new MessagePack(), new OnResultCallback<MessagePack>() {

				@Override
				public void onSuccess(MessagePack pk) {
					if (cb != null) {
						cb.onCallback(1000, "", pk);
					}

				}

				@Override
				public void onError(int error, Exception exception) {
					if (cb != null) {
						cb.onCallback(error, exception.getMessage(), null);
					}
				}

			});
		}
	}

	/**
	 * Asks the server, with request code 64, to delete one message. The local cache is left as it
	 * is, and success reports code 1000 with null data.
	 */
	public void delMessage(String user_word_id, final OnCallback<String> cb) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("user_word_id", user_word_id);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		CloudAPI.request(64, jobj, new String(), new OnResultCallback<String>() {

			@Override
			public void onSuccess(String bean) {
				if (cb != null) {
					cb.onCallback(1000, "", null);
				}

			}

			@Override
			public void onError(int error, Exception exception) {
				if (cb != null) {
					cb.onCallback(error, exception.getMessage(), null);
				}
			}

		});
	}

	/**
	 * Sorts newest first by user_word_id, then drops adjacent duplicates. It walks backwards so a
	 * removal never shifts an index that has not been visited yet. Example: ids [3, 1, 3] become
	 * [3, 3, 1], then [3, 1].
	 */
	private void doResort() {
		if (mListMessage == null) {
			return;
		}
		Collections.sort(mListMessage);

		for (int i = (mListMessage.size() - 1); i > 0; i--) {
			if (mListMessage.get(i).user_word_id == mListMessage.get(i - 1).user_word_id) {
				mListMessage.remove(i);
			}
		}
	}

	/*
	 * 通知客户端
	 */
	private void replyClient(List<MessageBean> mMessage) {
		// Listeners run in registration order on the calling thread while the lock is held.
		synchronized (mOnMessageListenerLock) {
			if (mOnMessageListener != null) {
				for (int loop = 0; loop < mOnMessageListener.size(); loop++) {

					mOnMessageListener.get(loop).onNewMessageReceive(mMessage);
				}
			}
		}
	}

	@Override
	public String onNewMessageReceive(List<MessageBean> mListMessage2) {
		// The batch is appended, then sorted and deduped, so ids that are already cached keep a
		// single copy.
		mListMessage.addAll(mListMessage2);
		doResort();
		// After the sort, index 0 holds the newest id, the one to resume after. If both lists are
		// empty, get(0) throws.
		lastMessageId = mListMessage.get(0).user_word_id;
		replyClient(mListMessage);
		// The newest id goes back, as text, to whoever delivered the batch.
		return lastMessageId + "";
	}

	public void updateReceiveMsg(String msg, String title) {
		if(TextUtils.isEmpty(msg)){
			LogUtils.d("updateReceiveMsg receive empty msg");
			return;
		}
		Gson mGson=new Gson();
		MessageBean mb;
		try {
			// The text is first read as MessageBean JSON; if it is not valid JSON, the raw text
			// becomes the content and the given title is used.
			mb = mGson.fromJson(msg, MessageBean.class);
		} catch (JsonSyntaxException e) {
			mb=new MessageBean();
			mb.uw_content=msg;
			mb.title=title;
			e.printStackTrace();
		}
		if(mb==null){
			LogUtils.d("updateReceiveMsg receive resolve null obj");
			return;
		}
		
		List<MessageBean> mListMessage2=new ArrayList<MessageBean>();
		mListMessage2.add(mb);
		// The one-item list reaches listeners only; the cache and lastMessageId stay unchanged.
		replyClient(mListMessage2);
		return;
	}

	public void updateReceiveMsgBean(MessageJPushNotifyBean jpushBean) {
		if(jpushBean==null){
			LogUtils.d("updateReceiveMsg receive empty jpushBean");
			return;
		}
		List<MessageBean> mListMessage2=new ArrayList<MessageBean>();
		MessageBean mb = new MessageBean();
		mb.receiveMsg = jpushBean.eExtra;
		mb.title=jpushBean.title;
		mb.uw_content=jpushBean.alert;
		// The receipt time becomes uw_addtime, which getNearyMsg compares with the cache head;
		// user_word_id stays 0.
		mb.uw_addtime=DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis());
		mListMessage2.add(mb);
		myNearNotify=mb;
		replyClient(mListMessage2);
		return;
	}

}
