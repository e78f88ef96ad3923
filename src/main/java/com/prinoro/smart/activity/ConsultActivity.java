/*
 * Chat-style consultation screen. It loads the last seven days of consultation messages from
 * SystemCloudAgent into a ListView and sends new messages typed into the bottom bar. A successful
 * reload replaces and sorts the list. A successful send appends the message locally and clears the
 * input, with no reload. A layout listener on the decor view moves the bottom bar up by the height
 * the soft keyboard covers, so the input stays visible.
 */
package com.prinoro.smart.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PConsulInf;
import com.prinoro.core.net.beans.PConsultList;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.ConsultAdapter;
import com.prinoro.smart.bussiness.system.SystemCloudAgent;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**专家咨询页面
 * @描述: 包括咨询列表， 发送消息， 刷新按钮，返回按钮
 */
public class ConsultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	//top ：标题栏， 按钮
	CustomTitlebar mTitlebar;
	RelativeLayout rlConsult;
	
	//中间 ：咨询列表
	LinearLayout llFeedback;
	ListView lvConsult;
	List<PConsulInf> mConsultList;
	ConsultAdapter mConsultAdapter;
	
	//下面：反馈消息
	EditText etFeedMsg;
	TextView tvMsgTime;
	TextView tvFeedMsg;
	
	//虚拟键盘事件变量
	int virKeyType;
	int screenHeight;

	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_consult);
		
		initView();
		initdata();
	
	}

	
	/**
	 * Registers the keyboard layout listener on the decor view; since this runs in onResume, it
	 * runs again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeVirualKey();
	}
	
	private void initView() {
		rlConsult = (RelativeLayout) findViewById(R.id.rlConsult);
		llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
		lvConsult = (ListView) findViewById(R.id.lvConsultList);

		etFeedMsg = (EditText) findViewById(R.id.etFeedMsg);
		tvMsgTime = (TextView) findViewById(R.id.tvMsgTime);
		tvFeedMsg = (TextView) findViewById(R.id.btSendMsg);
		tvFeedMsg.setOnClickListener(this);

		initTitlebar();
	}

	private void initTitlebar() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.tbConsult);
		mTitlebar.initCustom("返回", 0, "专家咨询", null, R.drawable.hpl_common_refresh);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype, View view) {
				switch (buttontype) {
				case LeftimgBtn:
					finish();
					break;
				case RightimgBtn:
					doRefresh();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initdata() {
		mConsultList = new ArrayList<PConsulInf>();
		mConsultAdapter = new ConsultAdapter(this, mConsultList);
		
		lvConsult.setAdapter(mConsultAdapter);
		
		//向服务器请求咨询消息列表
		requestConsultList();
	}
	
//-------业务逻辑----------------------------------------
	private void doSendMsg(){
		//隐藏键盘
		hideVirtualKey();
		
		//获取内容，并向服务器请求发送
		String msg = etFeedMsg.getText().toString();
		// Empty text only shows a toast, and nothing is sent.
		if(TextUtils.isEmpty(msg)){
			ToastUtils.showShortToast(this, R.string.consult_toast_empty_msg);
			return;
		}else{
			requerySendMsg(msg);
		}
	}
	
	private void doRefresh(){
		requestConsultList();
	}
	
	
//--------- 请求咨询------------------------------------------------
	
	private void requestConsultList(){
		//获取时间
		String endTime =DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis() - 1000*60*60*24*7);
		//向服务器请求
		SystemCloudAgent.getInstance().requestConsultList(endTime, new OnCallback<PConsultList>() {
			
			// The request's endTime is the current time minus seven days (1000*60*60*24*7 =
			// 604,800,000 ms), formatted as yyyyMMddHHmmss.
			@Override
			public void onCallback(int what, String msg, PConsultList consultList) {
				// A what code of 1000 is treated as success; any other code shows the returned msg
				// as a toast.
				if (what == 1000) {
					updateConsultList(consultList);
				}else{
					ToastUtils.showShortToast(ConsultActivity.this, msg);
				}
			}
		});
	}
	
	/**
	 * 更新咨询消息列表
	 * */
	private void updateConsultList(PConsultList consultList){	
		// The old items are cleared and the adapter is notified first, so a null or empty result
		// leaves the list empty.
		mConsultList.clear();
		mConsultAdapter.notifyDataSetChanged();
		if (consultList != null) {
			if(consultList.list != null && !consultList.list.isEmpty()){
				mConsultList.addAll(consultList.list);
				// The sort order comes from PConsulInf's compareTo. The time label shows the
				// addtime of the item that sorts last.
				Collections.sort(mConsultList);
				String time = mConsultList.get(mConsultList.size() - 1).addtime;
				tvMsgTime.setText("消息时间："+time);
				mConsultAdapter.notifyDataSetChanged();
				
				// Scrolls to the last item only when there are more than two messages.
				if(mConsultList != null && mConsultList.size() > 2){
					lvConsult.setSelection(mConsultAdapter.getCount() - 1);
				}
			}
		}
	}
	

//------请求发送消息-------------------------------
	private void requerySendMsg(final String content){
		//调用接口向服务器发送消息
		SystemCloudAgent.getInstance().sendConsultMsg(content, new OnCallback<String>() {
			
			@Override
			public void onCallback(int what, String msg, String t) {
				if (what == 1000) {
					updateAfterSendMsgSuccess(content);
				}else{
					ToastUtils.showShortToast(ConsultActivity.this, msg);
				}
			}
		});
	}
	
	/**
	 * 发送消息成功后：更新界面
	 * */
	private void updateAfterSendMsgSuccess(String content){
		etFeedMsg.setText("");
		//更新消息列表	
		addAndUpdate(content);
		ToastUtils.showShortToast(this, R.string.consult_toast_send_success);
	}


	/***
	 * 添加此次发送的消息到咨询列表中
	 * @param content
	 */
	private void addAndUpdate(String content){
		// Builds the local copy of the sent message, stamped with the current time. It is appended
		// to the end without re-sorting, and the next reload replaces it with the server's list.
		PConsulInf inf = new PConsulInf();
		inf.addtime = DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis());
		inf.type = 1; //用户发送的
		inf.content = content;
		
		mConsultList.add(inf);
		mConsultAdapter.notifyDataSetChanged();
		
		if(mConsultList != null && mConsultList.size() > 2){
			lvConsult.setSelection(mConsultAdapter.getCount() - 1);
		}
	}
	

//------实现接口----------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideVirtualKey();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSendMsg:
			doSendMsg();
			break;
		}
	}
	

	//------隐藏虚拟键盘和还原-----------------------------------

	private void hideVirtualKey() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Each layout change compares the decor view's bottom with the bottom of the visible display
	 * frame. virKeyType is 2 while the frame ends above the view (keyboard shown) and 1 once they
	 * meet again.
	 */
	private void resumeVirualKey() {
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {

				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				LogUtils.d("mainAct", " layoutchange: bottom: " + bottom + "  oldBot: "
						+ oldBottom + "  rect.Bot: " + rect.bottom);

				// This branch runs when the visible frame reaches the bottom of the view. A
				// positive growth in the view's bottom is used as the margin. Otherwise the margin
				// is reset to 0, and that is applied only when the previous state was 2.
				if (bottom != 0 && oldBottom != 0 && bottom - rect.bottom <= 0) {

					RelativeLayout.LayoutParams params;
					boolean keyboardWasOpen = virKeyType == 2;
					virKeyType = 1;

					params = (RelativeLayout.LayoutParams) llFeedback.getLayoutParams();
					int dif = bottom - oldBottom;
					params.setMargins(0, 0, 0, dif);
					if (dif > 0)
						llFeedback.setLayoutParams(params);
					else {
						params.setMargins(0, 0, 0, 0);
						if (keyboardWasOpen)
							llFeedback.setLayoutParams(params);
					}

				} else if (bottom - rect.bottom > 0) {
					// Here the keyboard covers part of the view, and the bar is lifted by the
					// covered height. For example, a bottom of 1920 with rect.bottom 1200 gives a
					// bottom margin of 720.
					virKeyType = 2;

					RelativeLayout.LayoutParams params;

					params = (RelativeLayout.LayoutParams) llFeedback.getLayoutParams();
					int dif = bottom - rect.bottom;
					params.setMargins(0, 0, 0, dif);
					if (dif > 0)
						llFeedback.setLayoutParams(params);
					else {
						params.setMargins(0, 0, 0, 0);
					}
				}
			}
		});
	}

}
