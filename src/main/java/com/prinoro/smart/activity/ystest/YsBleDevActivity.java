/*
 * Drives a Bluetooth device measurement screen. It loads a saved device MAC and BMI, registers
 * itself with YsBleDeviceOAgent for decoded messages and connection events, and turns those
 * callbacks into status text, panel visibility and a timed progress animation. Starting a
 * measurement is a chain where each success reply sends the next command: doSDZC, then the DDYHSJ
 * user data line, then doHjjc. A decoded type 5 message schedules doSTAT, which starts the
 * animation, and a type 4 message carries the result that opens YsTestResultActivity after a
 * delay. UI work from callbacks and every delayed task go through mMainHandler, which onDestroy
 * clears.
 */
package com.prinoro.smart.activity.ystest;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.CustomDialogBMI;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.YsBleDeviceOAgent;
import com.prinoro.smart.bussiness.ysdevice.command.DevStatusCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;
import com.prinoro.smart.main.BaseActivity;

import java.text.DecimalFormat;

/**
 * Implements the agent's decode and connect callbacks itself, so onResume registers this instance
 * and onPause unregisters it.
 */
public class YsBleDevActivity extends BaseActivity implements
		View.OnClickListener, OnDecodeListener, YsBleDeviceOAgent.ConnectListener {
	protected static final String TAG = "YsDeviceTestActivity";
	CustomTitlebar mTitlebar;

	LinearLayout llTestStep; //显示准备测量，扎血测试,测量结果等状态时显示
	RelativeLayout llTestStart; //只有在设置时段时显示
	LinearLayout llStepTesting; //只有在测量过程中时显示
	
	TextView tvStatus; //显示当前状态
	ImageView ivTestTip;  //显示当前状态相应的图片
	/***************无创血糖连接设备时的动画*******/
	ImageView ivConnectStatus;
	/**
	 * Codes passed to updateConnectStatus by the connection callbacks. Each one selects one status
	 * message, and all of them set the title's right text to the same device label.
	 */
	final int DEV_STATUS_NO = 1, DEV_STATUS_DISCONNECT = 2,
			DEV_STATUS_CONNECTED = 3, DEV_STATUS_ON_SCAN = 4,
			DEV_STATUS_UNABLE = 5;
	/****************时间选择***************/
	LinearLayout llStartTest;
	TextView tvTimeOne, tvTimeTwo, tvTimeThree, tvTimeEmpty;
	/****************时段进度条显示***************/
	TextView tvTesting1, tvTestingStatus1, tvTesting2, tvTestingStatus2,
	tvTesting3, tvTestingStatus3, tvTesting4, tvTestingStatus4,
	tvTesting5, tvTestingStatus5;
	
	/**
	 * Created on the first call to showDialogBMI and reused on later calls.
	 */
	CustomDialogBMI dialogBMI;

	/**
	 * Set to 1 or 2 in resumeVirualKey so that each margin branch runs once until the other branch
	 * fires.
	 */
	int virKeyType; //判断虚拟键盘

	/**
	 * Guards startUpdateTesting against starting a second loop. Only the tick that reaches the
	 * fifth step clears it; stopUpdateTesting does not.
	 */
	boolean isStartUpdateTesting = false;
	int indexAnim = 0; //动画停留页面

	int indexTestItem = 0; //测量步骤序号

	long timeCount = 0; //计次
	/**
	 * With timePeriod at 200 ms, one step lasts 50 ticks, and five steps end the loop at 50 000
	 * ms.
	 */
	long timePerStep = 10 * 1000; //步骤间隔
	long timePeriod = 200; //时间周期

	/**
	 * Read by the delayed STAT task. The shown code only ever sets it to false, when the start
	 * button is tapped.
	 */
	boolean isStartTest = false;//是否已开始测量

	Handler mMainHandler;

	/**
	 * Loaded from preferences in initData and replaced by the scan screen's result. onScan
	 * compares scanned addresses against it.
	 */
	String devMac = "";
	/**
	 * Time slot code that goes into the DDYHSJ line and is passed to the result screen. Set by
	 * doSelectTime.
	 */
	int timeSect = 0;

	/**
	 * Last decoded result. runShowResult reads it when its delay ends, so a newer result replaces
	 * one that is still waiting.
	 */
	YsResult mResult;

	/**
	 * The order matters here. The handler must exist before updateOnInit, because updatePrepare
	 * posts through it. initData must load devMac before the agent is initialised with it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ys_device);

		initView();

		mMainHandler = new Handler(getMainLooper());

		/*--初始化页面显示--*/
		updateOnInit();
		initData();
		YsBleDeviceOAgent.getInstance().init(this, devMac);
		YsBleDeviceOAgent.getInstance().startWork(this);
	}

	/**
	 * A saved BMI outside the open range 0 to 100 counts as missing, so the input dialog opens.
	 * doYHSJ applies the same range.
	 */
	private void initData() {
		devMac = SharePreferenceManager.getInstance().getYsDevMac(this);
		float bmi = SharePreferenceManager.getInstance().getBMI(this);
		if(bmi <= 0 || bmi >= 100){
			showDialogBMI();
		}
	}

	private void initView() {
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		
		llTestStart = (RelativeLayout) findViewById(R.id.llTestStart);
		llTestStep = (LinearLayout) findViewById(R.id.llStep);
		llStepTesting = (LinearLayout) findViewById(R.id.llStepTesting);
		
		ivTestTip = (ImageView) findViewById(R.id.ivTestTip);
		
		ivConnectStatus = (ImageView) findViewById(R.id.ivConnectStatus);
		ivConnectStatus.setOnClickListener(this);
		
		llStartTest = (LinearLayout) findViewById(R.id.llStartTest);
		llStartTest.setOnClickListener(this);
		tvTimeOne = (TextView) findViewById(R.id.tvTimeOne);
		tvTimeOne.setOnClickListener(this);
		tvTimeTwo = (TextView) findViewById(R.id.tvTimeTwo);
		tvTimeTwo.setOnClickListener(this);
		tvTimeThree = (TextView) findViewById(R.id.tvTimeThree);
		tvTimeThree.setOnClickListener(this);
		tvTimeEmpty = (TextView) findViewById(R.id.tvTimeEmtpy);
		tvTimeEmpty.setOnClickListener(this);
		
		tvTesting1 = (TextView) findViewById(R.id.tvTesting1);
		tvTestingStatus1 = (TextView) findViewById(R.id.tvTestingStatus1);
		tvTesting2 = (TextView) findViewById(R.id.tvTesting2);
		tvTestingStatus2 = (TextView) findViewById(R.id.tvTestingStatus2);
		tvTesting3 = (TextView) findViewById(R.id.tvTesting3);
		tvTestingStatus3 = (TextView) findViewById(R.id.tvTestingStatus3);
		tvTesting4 = (TextView) findViewById(R.id.tvTesting4);
		tvTestingStatus4 = (TextView) findViewById(R.id.tvTestingStatus4);
		tvTesting5 = (TextView) findViewById(R.id.tvTesting5);
		tvTestingStatus5 = (TextView) findViewById(R.id.tvTestingStatus5);

		initTitlebar();
	}

	/**
	 * The right label starts with the connecting text. The right button opens the scan screen and
	 * the left button closes the activity.
	 */
	private void initTitlebar() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.ctYsDevice);
		mTitlebar.initCustom("", 0, "无创血糖", "连接中", -1);
		mTitlebar
				.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
					@Override
					public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
						switch (type) {
						case LeftimgBtn:
							YsBleDevActivity.this.finish();
							break;
						case RighttvBtn:
							goDeviceScan();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * updatePrepare only posts its view changes, so updateForTestUI takes effect first. The posted
	 * task then runs and leaves the connecting panel visible and the start panel hidden.
	 * doSelectTime(1) makes timeSect 0 the default.
	 */
	private void updateOnInit() {
		updatePrepare();
		updateForTestUI();
		
		/*---初始化时间控件---*/
		doSelectTime(1);
	}

	/**
	 * Listeners are bound here and cleared in onPause, so decoded data and connection events reach
	 * the activity only while it is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		YsBleDeviceOAgent.getInstance().setOnDecoderListener(this);
		YsBleDeviceOAgent.getInstance().setConnectListener(this);
		YsBleDeviceOAgent.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		YsBleDeviceOAgent.getInstance().setOnDecoderListener(null);
		YsBleDeviceOAgent.getInstance().setConnectListener(null);
		YsBleDeviceOAgent.getInstance().onPause();
		super.onPause();
	}

	/**
	 * Stops the agent and drops every pending task on the handler: the animation tick and the
	 * delayed result, STAT and reset tasks. None of them can then touch views after destruction.
	 */
	@Override
	public void onDestroy() {
		YsBleDeviceOAgent.getInstance().stopWork();
		mMainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 1201 is the request code used by goDeviceScan. devMac takes the returned value even when it
	 * is empty. Only a non-empty MAC resets the screen to connecting, is saved, and makes the
	 * agent switch device.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1201
				&& resultCode == RESULT_OK) {
			devMac = data.getStringExtra("ysBleMac");
			if (!TextUtils.isEmpty(devMac)) {
				updatePrepare();
				//保存设备mac
				SharePreferenceManager.getInstance().saveYsDevMac(this, devMac);
				YsBleDeviceOAgent.getInstance().switchDevice(devMac);
			}
		}

	}

	/**
	 * The start button sends only SDZC; the rest of the start chain follows from its reply.
	 * Tapping the status image sends the user data commands through doSetUserData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivConnectStatus:
			doSetUserData();
			break;
		case R.id.llStartTest:
			doSDZC();
			// Cleared after sending so that a later delayed STAT from doStartTestDelay is allowed
			// to run.
			isStartTest = false;
			break;
		case R.id.btMEAL:
			doMEAL();
			break;
		case R.id.btYHLX:
			doDDYHLX0();
			break;
		case R.id.btHJJC:
			doHjjc();
			break;
		case R.id.btSTAT:
			doSTAT();
			break;
		case R.id.tvTimeOne:
			doSelectTime(1);
			break;
		case R.id.tvTimeTwo:
			doSelectTime(2);
			break;
		case R.id.tvTimeThree:
			doSelectTime(3);
			break;
		case R.id.tvTimeEmtpy:
			doSelectTime(4);
			break;
		default:
			break;
		}
	}

	private void goDeviceScan() {
		Intent i = new Intent(this, YsBleDeviceScanActivity.class);
		startActivityForResult(i, 1201);
	}

	/**
	 * Maps the four slot buttons to timeSect: 1 gives 0, 2 gives 3, 3 gives 2 and 4 gives 3. All
	 * buttons are deselected first, so only the chosen one stays selected. Any other argument
	 * leaves none selected and timeSect unchanged.
	 */
	private void doSelectTime(int time) {
		tvTimeOne.setSelected(false);
		tvTimeTwo.setSelected(false);
		tvTimeThree.setSelected(false);
		tvTimeEmpty.setSelected(false);
		switch (time) {
		case 1:
			timeSect = 0;
			tvTimeOne.setSelected(true);
			break;
		case 2:
			timeSect = 3;
			tvTimeTwo.setSelected(true);
			break;
		case 3:
			timeSect = 2;
			tvTimeThree.setSelected(true);
			break;
		case 4:
			timeSect = 3;
			tvTimeEmpty.setSelected(true);
			break;
		}
	}


	/*********
	 * 指令发送部分
	 *********************************************************************************************************************************************************************************/

	private void doSDZC() {
		// Only a reply status of 1 goes on to send the user data line; any other status is just
		// logged.
		YsBleDeviceOAgent.getInstance().doSDZC(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
					doYHSJ();
				}
			}
		});
	}

	/**
	 * Sends both commands at once, without waiting for either reply. Each success shows the
	 * prepare screen, and DDYHLX0's success also sends Hjjc.
	 */
	private void doSetUserData() {
		doMEAL();
		doDDYHLX0();
	}

	private void doHjjc() {
		YsBleDeviceOAgent.getInstance().doHjjc(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
			}
		});
	}

	/**
	 * The progress animation starts right after sending, without waiting for the reply.
	 */
	private void doSTAT() {
		YsBleDeviceOAgent.getInstance().doSTAT(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
			}
		});
		startUpdateTesting();
	}

	private void doYHSJ() {
		// Builds the DDYHSJ line from timeSect and the stored BMI. The BMI is formatted to one
		// decimal, values under 10 get a leading zero, and then the dot is removed. Out-of-range
		// values are sent as 200. For example, timeSect 0 and BMI 23.46 format to 23.5, then 235,
		// giving DDYHSJ000002350000$. A BMI of 5.2 becomes 052.
		float bmi = SharePreferenceManager.getInstance().getBMI(this);
		String bmiData = "";
		if(bmi <= 0 || bmi >= 100){
			bmiData = "200";
		}else if(bmi < 10){
			bmiData = "0" + new DecimalFormat("0.0").format(bmi);
		}else if(bmi < 100){
			bmiData = new DecimalFormat("0.0").format(bmi);
		}
		bmiData = bmiData.replace(".", "");
		String yhsjText = "DDYHSJ"
				+ timeSect + "0000" + bmiData + "0000$";
		LogUtils.d(TAG, "yhsj:" + yhsjText);
		YsBleDeviceOAgent.getInstance().doSend(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
				// On success it shows the prepare screen and sends Hjjc, which completes the chain
				// started by doSDZC.
				if (status == 1) {
					updateOnStart();
					doHjjc();
				}
			}
		}, yhsjText);
	}

	private void doMEAL() {
		YsBleDeviceOAgent.getInstance().doMEAL(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
					updateOnStart();
				}
			}
		});
	}

	private void doDDYHLX0() {
		YsBleDeviceOAgent.getInstance().doDDYHLX0(new YsBleDeviceOAgent.CommandListener() {
			@Override
			public void onReply(int status, YsCommand mCmd) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
					updateOnStart();
					YsBleDevActivity.this.doHjjc();
				}
			}
		});
	}
	
	private void updateOnConnected(){
		// Posting keeps these view changes on the main thread whatever thread calls in. In
		// onConnected this runs after the connected message, so its prompt replaces that text and
		// the start panel replaces the step panel.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("选择时段后，点击开始测量...");
				llTestStart.setVisibility(View.VISIBLE);
				llTestStep.setVisibility(View.GONE);
			}
		});
	}
	
	private void updateOnStart() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("准备测量...");
				
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_insert_finger);
			}
		});
	}

	private void updateInsertFingler() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("请放入你的手指,准备测试...");
				
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
				
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_insert_finger);
			}
		});
	}
	
	/**
	 * Shows the environment failure image and schedules doResetTestDelay, which brings back the
	 * start panel later.
	 */
	private void updateCheckEnvErr() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("温湿度环境不适合测量");
				
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_env_failure);
			}
		});
		doResetTestDelay();
	}
	
	/**
	 * Codes 1 and 2 change only the status text and leave panels and timers as they are. Any other
	 * code shows the failure panel and schedules the delayed reset. runShowResult calls this for
	 * results with errCode 1 or above.
	 */
	private void updateCheckEnvErr(final int errCode) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch(errCode){
				case 1:
				case 2:
					tvStatus.setText("当前温湿度环境不适合测量");
					break;
				default:
					tvStatus.setText("温湿度环境不适合测量");
					
					llTestStart.setVisibility(View.GONE);
					llTestStep.setVisibility(View.VISIBLE);
					llStepTesting.setVisibility(View.GONE);
					ivTestTip.setImageResource(R.drawable.ocu_ys_test_env_failure);
					
					doResetTestDelay();
				}
			}
		});
	}
	
	private void updateTestErr(){
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("测量过程发生异常，请重试");
			}
		});
	}

	/**
	 * Stops the animation before posting, so any connection change during a measurement ends the
	 * progress loop. Every status then shows the step panel; a value outside the five constants
	 * changes only panel visibility.
	 */
	private void updateConnectStatus(final int devStatus) {
		stopUpdateTesting();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (devStatus) {
				case DEV_STATUS_NO:
					tvStatus.setText("未找到无创血糖，请检查是否打开开关");
					mTitlebar.setRightTxt("设备");
					break;
				case DEV_STATUS_DISCONNECT:
					tvStatus.setText("无创血糖连接失败，尝试自动连接...");
					mTitlebar.setRightTxt("设备");
					break;
				case DEV_STATUS_CONNECTED:
					tvStatus.setText("无创血糖连接成功");
					mTitlebar.setRightTxt("设备");
					break;
				case DEV_STATUS_ON_SCAN:
					tvStatus.setText("发现设备，开始连接");
					mTitlebar.setRightTxt("设备");
					break;
				case DEV_STATUS_UNABLE:
					tvStatus.setText("请检查蓝牙设置，是否已打开蓝牙开关");
					mTitlebar.setRightTxt("设备");
					break;
				}
				
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Resets the screen to the connecting state. It is also used after a new device is picked, so
	 * the screen waits for that connection.
	 */
	private void updatePrepare() {
		stopUpdateTesting();

		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				tvStatus.setText("正在连接设备");
				mTitlebar.setRightTxt("连接中");
				
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_connecting);
			}
		});
	}
	/****************设置测量时非测量时显示的页面*****************/
	private void updateForTestUI(){
		llTestStart.setVisibility(View.VISIBLE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.GONE);
	}
	
	/****************设置测量时的动画及相应显示内容**************************************************************/
	private void startUpdateTesting() {
		// Resets the frame, step and elapsed counters so each run starts at step one. It then
		// shows the progress rows and schedules the first tick 200 ms later.
		if (!isStartUpdateTesting) {
			isStartUpdateTesting = true;
			indexAnim = 0;
			indexTestItem = 0;
			timeCount = 0;
			updateStartTesting();
			updateTesting();
		}
	}

	/**
	 * One tick every timePeriod. The status image cycles through six frames (0 to 5, then back to
	 * 0), timeCount grows by 200 ms, and the step is timeCount / timePerStep. For example, after
	 * 51 ticks timeCount is 10 200 and index is 1, so row one is marked complete and row two turns
	 * black.
	 */
	Runnable runTestingAnim = new Runnable() {

		@Override
		public void run() {
			switch (indexAnim) {
			case 0:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim1);
				break;
			case 1:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim2);
				break;
			case 2:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim3);
				break;
			case 3:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim4);
				break;
			case 4:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim5);
				break;
			case 5:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim6);
				break;
			}
			indexAnim++;
			if (indexAnim > 5) {
				indexAnim = 0;
			}
			timeCount += timePeriod;
			int index = (int) (timeCount / timePerStep);
			switch (index) {
			case 0:
				tvTesting1.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus1.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 1:
				tvTestingStatus1.setText(R.string.ys_test_testing_complete);
				tvTesting2.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus2.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 2:
				tvTestingStatus2.setText(R.string.ys_test_testing_complete);
				tvTesting3.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus3.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 3:
				tvTestingStatus3.setText(R.string.ys_test_testing_complete);
				tvTesting4.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus4.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 4:
				tvTestingStatus4.setText(R.string.ys_test_testing_complete);
				tvTesting5.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus5.setTextAppearance(YsBleDevActivity.this, R.style.ocu_text_black_normal);
				break;
			}
			// At index 5 (250 ticks, 50 seconds) the loop stops without reposting and clears the
			// guard. The fifth row keeps its in-progress text.
			if (index >= 5) {
				isStartUpdateTesting = false;
				return;
			}
			tvStatus.setText("测量中...");
			updateTesting();
		}
	};

	private void updateTesting() {
		// Each tick reposts itself through here until the fifth step, so removeCallbacks in
		// stopUpdateTesting or reaching that step ends the loop.
		mMainHandler.postDelayed(runTestingAnim, timePeriod);
	}

	/**
	 * Puts all five rows back to their in-progress text and gray style. Later ticks switch each
	 * row to the black style when its step begins.
	 */
	private void updateStartTesting() {
		llTestStart.setVisibility(View.GONE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.VISIBLE);
		
		/*--重设--*/
		tvTestingStatus1.setText(R.string.ys_test_testing_on);
		tvTesting1.setTextAppearance(this, R.style.ocu_text_gray_normal);
		tvTestingStatus1.setTextAppearance(this, R.style.ocu_text_gray_normal);
		
		tvTestingStatus2.setText(R.string.ys_test_testing_on);
		tvTesting2.setTextAppearance(this, R.style.ocu_text_gray_normal);
		tvTestingStatus2.setTextAppearance(this, R.style.ocu_text_gray_normal);
		
		tvTestingStatus3.setText(R.string.ys_test_testing_on);
		tvTesting3.setTextAppearance(this, R.style.ocu_text_gray_normal);
		tvTestingStatus3.setTextAppearance(this, R.style.ocu_text_gray_normal);
		
		tvTestingStatus4.setText(R.string.ys_test_testing_on);
		tvTesting4.setTextAppearance(this, R.style.ocu_text_gray_normal);
		tvTestingStatus4.setTextAppearance(this, R.style.ocu_text_gray_normal);
		
		tvTestingStatus5.setText(R.string.ys_test_testing_on);
		tvTesting5.setTextAppearance(this, R.style.ocu_text_gray_normal);
		tvTestingStatus5.setTextAppearance(this, R.style.ocu_text_gray_normal);		
	}
	
	/**
	 * Removes only a pending tick and leaves isStartUpdateTesting as it is, so startUpdateTesting
	 * does nothing while that flag is still set.
	 */
	private void stopUpdateTesting() {
		if (mMainHandler != null && runTestingAnim != null) {
			mMainHandler.removeCallbacks(runTestingAnim);
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ivConnectStatus.setImageResource(R.drawable.ocu_ys_default_status);
			}
		});
	}

	/**
	 * 5秒后重新显示测量按钮及当前状态
	 */
	private void doResetTestDelay() {
		// The prompt depends on the agent's state when the delay ends, not when the task was
		// scheduled.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/*--根据设备工作状态显示提示--*/
				if (YsBleDeviceOAgent.getInstance().isWorkNormal()) {
					YsBleDevActivity.this.tvStatus.setText("准备测量");
				} else {
					YsBleDevActivity.this.tvStatus.setText("设备连接异常，请排除后测量");
				}

				llTestStart.setVisibility(View.VISIBLE);
				llTestStep.setVisibility(View.GONE);
				llStepTesting.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_insert_finger);
			}
		}, 5000);
	}

	/**
	 * Touches views directly, so it relies on being called from runShowResult, which runs on the
	 * main handler.
	 */
	private void updateTestResult() {
		stopUpdateTesting();
		llTestStart.setVisibility(View.VISIBLE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.GONE);
		tvStatus.setText("测量完成");
	}

	/**
	 * An errCode below 1 counts as success: the result, the current user id and timeSect go to the
	 * result screen. Any other code goes to updateCheckEnvErr, and a null result does nothing.
	 */
	Runnable runShowResult = new Runnable() {
		@Override
		public void run() {
			if(mResult != null && mResult.errCode < 1){
				updateTestResult();

				Bundle bundle = new Bundle();
				bundle.putSerializable("ysResultContent", mResult);

				Intent intent = new Intent(YsBleDevActivity.this, YsTestResultActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("ysUidSel", UserManager.getInstance().uid);
				intent.putExtra("ysResultTime", timeSect);
				startActivity(intent);
			}else if(mResult != null){
				updateCheckEnvErr(mResult.errCode);
			}
		}
	};

	/**
	 * Removing before reposting keeps at most one pending result task, so of several results
	 * arriving within 3 seconds only the last is shown.
	 */
	private void doShowResultDelay() {
		mMainHandler.removeCallbacks(runShowResult);
		mMainHandler.postDelayed(runShowResult, 3000);
	}

	
	/**************解码回调***********************************************************************************************************************************************************/
	@Override
	public void onDecode(YsCommand info) {
		// Dispatches on the message type: 4 is a result, 5 an environment report and 6 a device
		// status. Other types are only logged.
		LogUtils.d(TAG, "Activity startOndecode");
		switch (info.type) {
		case 4:
			responseResultCommand(info);
			break;
		case 5:
			responseEnvCommand(info);
			break;
		case 6:
			responseStatusCommand(info);
			break;
		}
		LogUtils.d(TAG, "Activity endOndecode");
	}
	
	private void responseStatusCommand(YsCommand info) {
		// Only the first field above zero is acted on, checked in the order testStep,
		// finalPrepare, errCode. testStep 1 starts the progress animation; other steps are
		// ignored.
		DevStatusCommand statusCommand = info.devStatusCommand;
		if(statusCommand.testStep > 0){
			switch(statusCommand.testStep){
			case 1: //开始测量1步
				startUpdateTesting();
				break;
			default:
				break;
			}
		}else if(statusCommand.finalPrepare > 0){
			/*---预测量结果---*/
			updateInsertFingler();
		}else if(statusCommand.errCode > 0){
			/*---计算过程错误或其他---*/
			updateTestErr();
		}
	}
	
	private void responseEnvCommand(YsCommand info) {
		String tds = info.envCommand.getEnvThDsc();
		String battery = info.envCommand.battery + "%";
		// Any envCode other than -1 shows the finger prompt and schedules STAT 4 seconds later; -1
		// does nothing.
		if(info.envCommand.envCode == 0){
			updateInsertFingler();
			doStartTestDelay();
		}else if(info.envCommand.envCode != -1){
			updateInsertFingler();
			doStartTestDelay();
		}
	}

	/*---延时4秒时间发STAT---*/
	private void doStartTestDelay(){
		// isStartTest is read when the delay ends, so its value at that moment decides whether
		// STAT is sent.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isStartTest){
					YsBleDevActivity.this.doSTAT();
				}
			}
		}, 4000);
	}

	private void responseResultCommand(YsCommand info) {
		LogUtils.d(TAG, "activity start response result");
		// The animation stops at once, but the result appears only after the 3 second delay in
		// doShowResultDelay.
		mResult = info.ysResult;
		stopUpdateTesting();
		doShowResultDelay();
		LogUtils.d(TAG, "activity end response result");
	}
	
	/*************************对话框********************************************************************************************************************************************************/
	//体重，身高录入
	private void showDialogBMI(){
		// Built once; later calls show the same dialog again with the same callback.
		if(dialogBMI == null){
			dialogBMI = new CustomDialogBMI(YsBleDevActivity.this);
			dialogBMI.setButtonProperty(new CustomDialogBMI.IDialogsCallBack() {
				@Override
				public void DialogsCallBack(CustomDialogBMI.ButtonType mButtonType,
						CustomDialogBMI mDialog) {
					if(mButtonType == CustomDialogBMI.ButtonType.rightButton){
						// 由于有输入框，才录入数据，默认时不录入
						String hText = mDialog.etHeigh.getText().toString();
						String wText = mDialog.etWeigh.getText().toString();
						// An empty field shows a toast and leaves the dialog open, so nothing is
						// saved.
						if(TextUtils.isEmpty(hText) || TextUtils.isEmpty(wText)){
							ToastUtils.showShortToast(YsBleDevActivity.this, "请输入身高和体重");
						}else{
							Float high = Float.parseFloat(hText);
							Float weight = Float.parseFloat(wText);
							// With height in centimetres this is weight divided by height in
							// metres squared. For example, 170 and 65 give 65 / 2.89 ≈ 22.5.
							float bmi = weight / (high*high/10000);
							SharePreferenceManager.getInstance().saveBMI(YsBleDevActivity.this, bmi);
							mDialog.dismiss();
						}
					}else{
						mDialog.dismiss();
					}
				}
			});
		}
		dialogBMI.show();
	}

	/***************************************蓝牙状态****************************************************************************************************************************/
	@Override
	public void prepareConnect() {
		updatePrepare();
	}

	@Override
	public void onDiable(int devStatus) {
		// devStatus is ignored; every call shows the Bluetooth-off message.
		updateConnectStatus(DEV_STATUS_UNABLE);
	}

	@Override
	public void onScan(BluetoothDevice btd) {
		LogUtils.d(TAG, "onScan:" + btd.getAddress());
		// Only the saved device's address changes the screen; other scanned devices are just
		// logged.
		if (btd.getAddress().equals(devMac)) {
			updateConnectStatus(DEV_STATUS_ON_SCAN);
		}
	}

	@Override
	public void onScanFailure(int errCode) {
		updateConnectStatus(DEV_STATUS_NO);
	}

	@Override
	public void onConnected(String addr) {
		// Both calls post, and the tasks run in order: first the connected message, then
		// updateOnConnected's slot prompt and start panel.
		updateConnectStatus(DEV_STATUS_CONNECTED);
		updateOnConnected();
	}

	@Override
	public void onDisConnect(String addr) {
		updateConnectStatus(DEV_STATUS_DISCONNECT);
	}
	
	/********************************界面处理虚拟键盘显示问题**********************************************************************************************************************************************/
	private void resumeVirualKey(){
		// On each layout change, compares the decor view's new bottom with the bottom of the
		// visible display frame. When the view ends above the frame, the margin is the growth
		// since the previous layout. When it reaches below the frame, the margin is the hidden
		// part; for example, bottom 1920 and frame bottom 1794 give 126 px. llStartTest gets this
		// bottom margin only when it is positive.
		this.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			@Override
			public void onLayoutChange(View view, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Rect r = new Rect();  
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				LogUtils.d("mainAct", " layoutchange: bottom: "+bottom+"  oldBot: "+oldBottom+"  rect.Bot: "+r.bottom);
				// Requiring both bottoms to be non-zero skips a layout pass where either value is
				// still zero.
				if(bottom != 0 && oldBottom != 0 && bottom - r.bottom < 0 && virKeyType != 1){
					virKeyType = 1;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llStartTest.getLayoutParams();

					int hei = bottom - oldBottom;
					params.setMargins(0, 0, 0, hei);
					if(hei > 0){
						llStartTest.setLayoutParams(params);
					}else{
						params.setMargins(0, 0, 0, 0);
					}
				}else if(bottom - r.bottom > 0 && virKeyType != 2){
					virKeyType = 2;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llStartTest.getLayoutParams();
					int hei = bottom - r.bottom;
					params.setMargins(0, 0, 0, hei);
					if(hei > 0){
						llStartTest.setLayoutParams(params);
					}else{
						params.setMargins(0, 0, 0, 0);
					}
				}
				
			}
		});
	}
	

}
