/*
 * Drives a non-invasive blood glucose measurement screen. It collects a time section and a BMI,
 * connects to the saved Bluetooth device through the YsDevExAgent singleton, walks the device
 * through an ordered chain of setup commands and shows progress until a result arrives. Agent
 * events reach the activity through the ConnectListener and OnDecodeListener methods, and most
 * screen changes are posted to mMainHandler so they run on the main thread. Service discovery
 * triggers doSDZC, then doDljc, doYHSJ and doHjjc in turn, each on the previous reply; the
 * device's environment report then starts doSTAT and a ten-second finger countdown. Shared fields
 * such as timeSect, fBmi and devMac, and the agent's isDeviceRunning flag, decide which of the
 * four layouts showLayout exposes and whether a five-minute countdown follows a recent test.
 */
package com.prinoro.smart.activity.ystest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.CustomDialog;
import com.prinoro.common.customview.dialog.CustomDialogBMI;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.ysdevice.YsDevExAgent;
import com.prinoro.smart.bussiness.ysdevice.command.DevStatusCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;
import com.prinoro.smart.main.BaseActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity负责显示控制，Agent类负责左右逻辑处理
 *
 */
public class YsDevActivity extends BaseActivity implements View.OnClickListener, OnDecodeListener, YsDevExAgent.ConnectListener {

	protected static final String TAG = "YsDeviceTestActivity";

	/**
	 * Milliseconds checkDevLinkRun waits after a start; if onDiscoverService has not removed it by
	 * then, the test is stopped and a connection failure is shown.
	 */
	final int TIME_OUT_DEV_CONNECT = 25 * 1000;
	
	ImageView ivTestTip;
	/**
	 * llTestStart, llTestStep, llStepTesting and rlCountDown are alternatives: showLayout hides
	 * all four and then shows at most one.
	 */
	RelativeLayout llTestStart;
	LinearLayout llTestStep;// 提示
	LinearLayout llStepTesting;// 测量中
	RelativeLayout rlCountDown;// 倒计时
	LinearLayout llEnsureTip;
	TextView tvTestTip;
	TextView tvStatus;// 连接状态
	TextView tvBattery;// 电池电量
	TextView tvRemainTime;// 剩余时间。
	CustomTitlebar mTitlebar;

	/**
	 * Selectors for showLayout: 1 is the time-section start page, 2 the status and tip page, 3 the
	 * five-item progress list, 4 the cool-down countdown.
	 */
	private final static int LAYOUT_PREPARE = 1;
	private final static int LAYOUT_TIP = 2;
	private final static int LAYOUT_TESTINT = 3;
	private final static int LAYOUT_COUNTDOWN = 4;

	/**
	 * Request code for the system Bluetooth enable prompt launched by goEnableBle.
	 */
	final int REQUEST_ENABLE_BT = 103;

	/**
	 * Status codes passed to updateConnectStatus from the agent callbacks; each one picks the
	 * status text and icon shown.
	 */
	final int DEV_STATUS_NO = 1;// 未找到设备
	final int DEV_STATUS_DISCONNECT = 2;// 设备连接中断
	final int DEV_STATUS_CONNECTED = 3;// 设备连接成功
	final int DEV_STATUS_ON_SCAN = 4;// 扫描到设备
	final int DEV_STATUS_UNABLE = 5;// 手机蓝牙被关闭

	// test anim
	ImageView ivConnectStatus;
	LinearLayout llStartTest;
	TextView tvTesting1, tvTesting2, tvTesting3, tvTesting4, tvTesting5;
	TextView tvTestingStatus1, tvTestingStatus2, tvTestingStatus3, tvTestingStatus4, tvTestingStatus5;

	boolean isStartUpdateTesting = false;
	/**
	 * Frame index for the eight-image measuring animation, cycled 0 to 7 by runTestingAnim.
	 */
	int indexAnim = 0;
	int indexTestItem = 0;
	/**
	 * Milliseconds since the measuring animation started; each tick adds timePeriod, and dividing
	 * by timePerStep picks which of the five progress items is current.
	 */
	long timeCount = 0;
	long timePerStep = 10*1000;
	/**
	 * Tick interval of runTestingAnim, so one full eight-frame cycle takes 1.6 s.
	 */
	long timePeriod = 200;

	/**
	 * MAC of the chosen device, loaded from preferences and replaced when the scan page returns
	 * one; empty means no device is configured.
	 */
	String devMac = "";

	// selector
	TextView tvTimeTwo, tvTimeThree, tvTimeEmpty;
	int timeSect = -1; // 0为空腹，2为餐后2小时，3为餐后3小时
	/**
	 * BMI returned by the edit page; -1 marks it unknown, which doYHSJ encodes as 200.
	 */
	float fBmi = -1f;
	CustomDialog mCustomDialog;
	String uidSel = "";// 编辑页传回的用户
	/**
	 * Set when the BMI edit page returns OK and consumed once by onResume to start the test; this
	 * works because onActivityResult is delivered before onResume.
	 */
	boolean isStartTestOnResume = false;// to judge should wait timesetion from edit activity
	boolean isFront = false;
	
	/* 
	 * virual key 
	 */
	int virKeyType;// 1为有按钮键，2为无，按键消失
	
	boolean isTipConnect = false;
	boolean isTipSendErr = false;
	/**
	 * Epoch milliseconds of the agent's last test, refreshed by attempCountDown and read by the
	 * countdown task to compute the remaining wait.
	 */
	long lastTime;
	
	/**
	 * Bound to the main looper; agent and command callbacks post their view changes here so they
	 * run on the main thread.
	 */
	Handler mMainHandler;
	Handler mBgHandler;
	
	/**
	 * Latest result decoded from the device, held until runShowResult reads it.
	 */
	YsResult mResult;
	/**
	 * The ten-second finger countdown; replaced by startCheckFinger and cancelled when sampling
	 * begins.
	 */
	CheckFingerAsync mCheckFingerAsync;

	CustomDialogBMI dialogBMI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ys_dev);

		// Keeps the screen awake while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Both handlers are created before updateOnPrepare, which posts to mMainHandler.
		mMainHandler = new Handler(this.getMainLooper());
		mBgHandler = new Handler();
		updateOnPrepare();
		
		// The agent is created, pointed at the saved MAC and then given this activity's listeners
		// in resume(); they are cleared only by pause(), which runs in onDestroy and not in
		// onPause.
		YsDevExAgent.getInstance().onCreate(this);
		devMac = SharePreferenceManager.getInstance().getYsDevMac(this);
		YsDevExAgent.getInstance().init(YsDevActivity.this, devMac);
		resume();
	}
	
	/**
	 * Opens the scan page when no MAC is saved; otherwise tells the agent to use the saved device.
	 */
	private void initData(){
		devMac = SharePreferenceManager.getInstance().getYsDevMac(this);
		if (TextUtils.isEmpty(devMac)) {
			goDeviceScan();
		} else {
			YsDevExAgent.getInstance().switchDevice(devMac);
		}
	}

	private void initView() {
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvTestTip = (TextView) findViewById(R.id.tvTestTip);
		tvBattery = (TextView) findViewById(R.id.tvBattery);

		llTestStart = (RelativeLayout) findViewById(R.id.llTestStart);
		llTestStep = (LinearLayout) findViewById(R.id.llStep);
		llStepTesting = (LinearLayout) findViewById(R.id.llStepTesting);

		llEnsureTip = (LinearLayout) findViewById(R.id.llEnsureTip);
		llEnsureTip.setOnClickListener(this);

		ivTestTip = (ImageView) findViewById(R.id.ivTestTip);
		ivConnectStatus = (ImageView) findViewById(R.id.ivConnectStatus);
		rlCountDown = (RelativeLayout) findViewById(R.id.rlCountDown);
		ivConnectStatus.setOnClickListener(this);
		llStartTest = (LinearLayout) findViewById(R.id.llStartTest);
		llStartTest.setOnClickListener(this);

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

		tvRemainTime = (TextView) findViewById(R.id.tvRemainTime);

		initTitlebar(false);

	}

	/**
	 * Finds the title bar and registers its callback again on every call; passing true gives the
	 * right-hand button empty text while a test runs.
	 */
	private void initTitlebar(boolean isTesting) {
		mTitlebar = (CustomTitlebar) findViewById(R.id.ctYsDevice);
		mTitlebar.initCustom("", 0, "无创血糖", isTesting ? "" : "设备", -1);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View view) {
				switch (buttonType) {
				case LeftimgBtn:
					doOnClickBack();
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

	@Override
	public void onResume() {// 测量结束，返回界面的时候。
		super.onResume();
		isFront = true;
		
		if (isStartTestOnResume) {
			doStartTest();
			isStartTestOnResume = false;
			return;
		}

		attempCountDown("等待测量");
	}

	
	
	@Override
	public void onPause() {
		// The countdown timer is stopped while hidden and rebuilt by attempCountDown in onResume.
		isFront = false;
		stopCountDown();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to doOnClickBack so that a running test asks for confirmation before
		// leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			doOnClickBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Registers this activity as the agent's decode and connect listener; pause() clears both.
	 */
	private void resume() {
		LogUtils.d(TAG, "Activity ,Agent resume");

		YsDevExAgent.getInstance().setOnDecoderListener(this);
		YsDevExAgent.getInstance().setConnectListener(this);
		YsDevExAgent.getInstance().onResume(this);
	}

	private void pause() {
		YsDevExAgent.getInstance().setOnDecoderListener(null);
		YsDevExAgent.getInstance().setConnectListener(null);
		YsDevExAgent.getInstance().onPause();
		LogUtils.d(TAG, "Activity ,Agent pause");
	}

	@Override
	public void onDestroy() {
		// Listeners are cleared before the agent is destroyed, and pending text-loading posts are
		// removed from mMainHandler.
		pause();
		cancelTextLoading();
		YsDevExAgent.getInstance().onDestory();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1201 is the device scan page; a non-empty MAC is saved and the agent is switched to it
		// at once.
		if (requestCode == 1201) {// 无创设备选择
			if (resultCode == Activity.RESULT_OK) {
				devMac = data.getStringExtra("ysBleMac");
				if (!TextUtils.isEmpty(devMac)) {
					SharePreferenceManager.getInstance().saveYsDevMac(YsDevActivity.this, devMac);
					YsDevExAgent.getInstance().switchDevice(devMac);
				}

			}
		} else if (requestCode == 1202) {// edit

			// 1202 is the BMI edit page. OK stores the BMI (default -1) and the selected user and
			// flags onResume to start; a cancel or any exception clears the flag and resets the
			// BMI to -1.
			try {
				if (resultCode == Activity.RESULT_OK) {
					fBmi = data.getFloatExtra("ysbmi", -1);
					uidSel = data.getStringExtra("ysUidSel");
					isStartTestOnResume = true;
				} else {
					isStartTestOnResume = false;
					fBmi = -1;
				}
			} catch (Exception e) {
				fBmi = -1;
				isStartTestOnResume = false;
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity, after which the device is stopped.
		super.onBackPressed();
		YsDevExAgent.getInstance().stopDevice();
	}

	@Override
	public void onClick(View v) {
		// Time buttons set timeSect, the start button and the retry tip begin a test, the bt ids
		// send single commands, and tapping the status icon sends the meal and user-type commands.
		switch (v.getId()) {

		case R.id.tvTimeTwo:
			doSelectTime(2);
			break;
		case R.id.tvTimeThree:
			doSelectTime(3);
			break;
		case R.id.tvTimeEmtpy:
			doSelectTime(0);
			break;

		case R.id.llStartTest:// start test
			doOnClickStartTest();
			break;
		case R.id.llEnsureTip:
			doOnClickReTest();
			break;

		// ////////// test
		case R.id.btSTAT:// 开始测量
			doSTAT();
			break;
		case R.id.btHJJC:// 环境检测。
			doHjjc();
			break;
		case R.id.btMEAL:// 餐前餐后
			doMEAL();
			break;
		case R.id.btYHLX:// 用户类型。
			doDDYHLX0();
			break;
		case R.id.ivConnectStatus: // set userTime
			doSetUserData();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Retry from the tip page: needs Bluetooth on, and restarts with the previous timeSect and
	 * fBmi without reopening the BMI page.
	 */
	private void doOnClickReTest() {
		if (!YsDevExAgent.getInstance().checkBle()) {
			return;
		}
		doStartTest();

	}

	/**
	 * Arms the 25-second link timeout before asking the agent to start, so a device that never
	 * reaches service discovery is stopped by checkDevLinkRun.
	 */
	private void doStartTest() {
		startCheckDevLink();
		YsDevExAgent.getInstance().startDevice(this);
		initTitlebar(true);
		updateOnStart();
	}

	/**
	 * Used on link timeout: resets the title bar, stops the device and returns to the time-section
	 * page.
	 */
	private void doStopTest() {
		initTitlebar(false);
		YsDevExAgent.getInstance().stopDevice();
		updateOnPrepare();
	}
	
	/**
	 * Stops the device and the progress animation, then shows the time-section page with errorMsg
	 * as its status.
	 */
	private void doStopTestOnErr(String errorMsg) {
		LogUtils.d(TAG, "doStopTestOnErr : "+errorMsg);
		initTitlebar(false);
		YsDevExAgent.getInstance().stopDevice();
		stopUpdateTesting();
		updateOnPrepareByTestErr(errorMsg);
	}
	
	
	/**
	 * For device error 5: stops the test and tries the environment countdown, which
	 * attempCountDown shows only when the agent no longer reports a running device and the last
	 * test is under five minutes old.
	 */
	private void doStopTestEnvErr() {
		LogUtils.d(TAG, "doStopTestEnvErr : ");
		initTitlebar(false);
		YsDevExAgent.getInstance().stopDevice();
		stopUpdateTesting();
		attempCountDown("设备温湿度异常，请稍后使用");
	}

	/**
	 * Clears all three selections before marking one; any value other than 0, 2 or 3, such as the
	 * initial -1, leaves none selected and timeSect unchanged.
	 */
	private void doSelectTime(int time) {
		tvTimeTwo.setSelected(false);
		tvTimeThree.setSelected(false);
		tvTimeEmpty.setSelected(false);

		switch (time) {
		case 2:
			timeSect = 2;
			tvTimeTwo.setSelected(true);
			break;
		case 3:
			timeSect = 3;
			tvTimeThree.setSelected(true);
			break;
		case 0:
			timeSect = 0;
			tvTimeEmpty.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * First command of the setup chain. Reply 1 moves on to doDljc; reply 2 means the send failed
	 * and shows the retry tip with the device stopped. Other replies are only logged.
	 */
	private void doSDZC() {
		YsDevExAgent.getInstance().doSDZC(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				LogUtils.d(TAG, "status: " + status);
				if (status == 1) {
					doDljc();

				} else if (status == 2) {// 发送失败
					updateOnSendFirstErr();
				}
			}
		});

	}

	/**
	 * Second setup step; reply 1 continues to doYHSJ, and reply 2 takes the same failure path as
	 * doSDZC.
	 */
	private void doDljc() {
		YsDevExAgent.getInstance().doDljc(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				LogUtils.d(TAG, "status: " + status);
				if (status == 1) {// 执行第3步
					doYHSJ();
				} else if (status == 2) {
					updateOnSendFirstErr();
				}
			}
		});
	}

	/**
	 * Sends the meal and user-type commands back to back without waiting for the first reply; each
	 * reply updates the screen on its own.
	 */
	private void doSetUserData() {// 设置 餐前 餐后 及用户类型
		doMEAL();
		doDDYHLX0();
	}

	/**
	 * Environment check; its reply is only logged, and the device later reports the environment
	 * through onDecode type 5.
	 */
	private void doHjjc() {
		YsDevExAgent.getInstance().doHjjc(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				Log.d(TAG, "status: " + status);

			}
		});
	}

	/**
	 * Starts sampling and, without waiting for the reply, starts the finger countdown; a failed
	 * send resets to the start page and stops the device.
	 */
	private void doSTAT() {
		YsDevExAgent.getInstance().doSTAT(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
				} else if (status == 2) {// 发送失败
					doOnSendFailure();
				}
			}
		});
		// 启动查手指的定时器
		startCheckFinger();
	}

	private void doYHSJ() {
		// 计算 bmi
		String sBmi = "";
		// BMI is sent as digits with the dot removed: unknown or out-of-range values become 200,
		// values under 10 get a leading zero, and others keep one decimal. For fBmi 5.3 the text
		// is 05.3, then 053; for 22.0 it is 22.0, then 220.
		if (fBmi <= 0 || fBmi >= 100) {
			sBmi = "200";
		} else if (fBmi < 10) {
			DecimalFormat df = new DecimalFormat("0.0");
			sBmi = "0" + df.format(fBmi);
		} else if (fBmi < 100) {
			DecimalFormat df = new DecimalFormat("0.0");
			sBmi = df.format(fBmi);
		}
		String bmiTemp = sBmi.replace(".", "");
		// The command is the prefix, timeSect, four zeros, the BMI digits, four zeros and a dollar
		// sign; with timeSect 2 and fBmi 22.0 this gives DDYHSJ200002200000$.
		String yhsj = "DDYHSJ" + timeSect + "0000" + bmiTemp + "0000" + "$";
		LogUtils.d(TAG, "yhsj:" + yhsj);
		YsDevExAgent.getInstance().doSend(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				LogUtils.d(TAG, "status: " + status);
				if (status == 1) {
					// 执行完第3步后，就应该算是彻底初始化完毕了
					updateOnLink();
					// The environment report that this request produces arrives through onDecode
					// type 5 and leads to doSTAT.
					doHjjc();
				} else if (status == 2) {
					doOnSendFailure();
				}
			}
		}, yhsj);

	}
	
	
	/**
	 * Posts the reset to the start page and stops the device straight away, so the stop happens
	 * before the posted view changes run.
	 */
	private void doOnSendFailure() {
		LogUtils.d(TAG, "doOnSendFailure");
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				initTitlebar(false);
				showLayout(LAYOUT_PREPARE);
				tvStatus.setText("设备工作异常，请重试");
				initTitlebar(false);
				doSelectTime(timeSect);

			}
		});
		YsDevExAgent.getInstance().stopDevice();
	}

	/**
	 * Reply 1 shows the initialising tip; other replies are only logged.
	 */
	private void doMEAL() {
		YsDevExAgent.getInstance().doMEAL(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
					updateOnLink();
				}
			}
		});
	}

	/**
	 * Reply 1 shows the initialising tip and then requests the environment check, as doYHSJ does.
	 */
	private void doDDYHLX0() {
		YsDevExAgent.getInstance().doDDYHLX0(new YsDevExAgent.CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {
				Log.d(TAG, "status: " + status);
				if (status == 1) {
					updateOnLink();
					doHjjc();
				}
			}
		});
	}

	/**
	 * Posting the same Runnable twice queues two runs; stopCheckDevLink removes every pending one.
	 */
	private void startCheckDevLink() {
		mMainHandler.postDelayed(checkDevLinkRun, TIME_OUT_DEV_CONNECT);
	}

	private void stopCheckDevLink() {
		mMainHandler.removeCallbacks(checkDevLinkRun);
	}

	/**
	 * On link timeout, doStopTest posts the start page and updateOnDevConnectFailure posts after
	 * it, so the failure tip is what stays on screen.
	 */
	Runnable checkDevLinkRun = new Runnable() {
		@Override
		public void run() {// 连接超时，停止测量并提示连接失败
			doStopTest();
			updateOnDevConnectFailure();
		}
	};

	/**
	 * Countdown timer and its task; startCountDown discards and recreates both, and stopCountDown
	 * cancels and nulls them.
	 */
	Timer mTimer;
	TimerTask mTimerTask;

	/**
	 * 开启一个定时器，为5分钟的倒计时。
	 */
	private void startCountDown(final String msg) {
		// The previous timer and task are cancelled first so that only one countdown ticks; a
		// cancelled TimerTask cannot be scheduled again, which is why a new task is built.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The wait ends five minutes after lastTime. For a test 70 s ago, remainTime
					// is 300000 - 70000 = 230000 ms, shown as 03:50.
					long countTime = 300000L;// 5*60*1000
					long remainTime = countTime - System.currentTimeMillis() + lastTime;
					// Once five minutes have passed, the page returns to time-section selection
					// and the timer cancels itself from its own thread.
					if (remainTime < 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LogUtils.d("mTimeTask", "remain<0, remainTime: " + remainTime + "  curTime: " + System.currentTimeMillis() + " lastTime: " + lastTime);
								updateOnPrepare();
							}
						});
						stopCountDown();
					} else {
						// The task runs on the Timer's thread, so view changes go through
						// runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showLayout(LAYOUT_COUNTDOWN);
								tvStatus.setText(msg);
								LogUtils.d("mTimeTask", "countTime, remainTime: " + remainTime + "  curTime: " + System.currentTimeMillis() + " lastTime: " + lastTime);
								// Whole minutes and leftover seconds, each padded to two digits.
								int remainTimeMin = (int) (remainTime / (60 * 1000));
								int remainTimeS = (int) (remainTime % (60 * 1000) / 1000);
								String strRemainMin = remainTimeMin > 9 ? remainTimeMin + "" : "0" + remainTimeMin;
								String strRemainS = remainTimeS > 9 ? remainTimeS + "" : "0" + remainTimeS;

								tvRemainTime.setText(strRemainMin + ":" + strRemainS);
							}
						});
					}
				}
			};
		}
		// The first tick runs at once, then one runs every second.
		mTimer.schedule(mTimerTask, 0, 1000);
		LogUtils.d(TAG, "start mTimer counter");
	}

	/**
	 * 停止定时器。
	 */
	private void stopCountDown() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Resets to the time-section page and reapplies the stored selection; it can be called from
	 * any thread because the work is posted to the main handler.
	 */
	private void updateOnPrepare() {// 准备测量页面,选择时段
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				showLayout(LAYOUT_PREPARE);
				tvStatus.setText("请您选择时段，点击开始测量");
				initTitlebar(false);
				doSelectTime(timeSect);

			}
		});
	}
	
	/**
	 * Same as updateOnPrepare, except that the status shows errorMsg.
	 */
	private void updateOnPrepareByTestErr(String errorMsg) {// 准备测量页面,选择时段
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				showLayout(LAYOUT_PREPARE);
				tvStatus.setText(errorMsg);
				initTitlebar(false);
				doSelectTime(timeSect);

			}
		});
	}

	/**
	 * Connecting tip with animated dots; the dots keep running until a later update calls
	 * cancelTextLoading.
	 */
	private void updateOnStart() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				tvStatus.setText("连接中...");
				// 显示连接中
				showLayout(LAYOUT_TIP);
				llEnsureTip.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connecting);
				tvTestTip.setText("正在连接设备，请稍后。\n请确保开启了你的设备开关");
				startRunTextLoading("正在连接设备，请稍后。\n请确保开启了你的设备开关");
			}
		});
	}

	/**
	 * Cancelling before scheduling keeps a single chain of runTextLoading posts.
	 */
	private void startRunTextLoading(String textTip) {
		this.textTip = textTip;
		cancelTextLoading();
		runTextLoading();
	}

	private void runTextLoading() {
		mMainHandler.postDelayed(runTextLoading, 500);
	}

	private void cancelTextLoading() {
		mMainHandler.removeCallbacks(runTextLoading);
	}

	String textTip = "";
	String textStart = "";
	int countTextPoint = 0;
	/**
	 * Each run appends one to three dots and reposts itself 500 ms later. countTextPoint goes 1,
	 * 2, 0 and repeats, so the first tick shows two dots, then three, then one.
	 */
	Runnable runTextLoading = new Runnable() {

		@Override
		public void run() {
			countTextPoint++;
			countTextPoint %= 3;
			switch (countTextPoint) {
			case 0:
				textStart = ".";
				break;
			case 1:
				textStart = "..";
				break;
			case 2:
				textStart = "...";
				break;
			default:
				break;
			}
			tvTestTip.setText(textTip + textStart);
			runTextLoading();
		}
	};

	/**
	 * Connection failure tip with the retry area visible; tapping it calls doOnClickReTest.
	 */
	private void updateOnDevConnectFailure() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				// 显示 连接失败
				cancelTextLoading();
				showLayout(LAYOUT_TIP);
				tvStatus.setText("连接失败");
				initTitlebar(false);
				llEnsureTip.setVisibility(View.VISIBLE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connec_err);
				tvTestTip.setText("1.请确保开启设备开关\n" + "2.如果更换了设备，请前往设备页面选择");

			}
		});
	}

	private void updateOnConnected() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 显示检测中
				cancelTextLoading();
				showLayout(LAYOUT_TIP);
				llEnsureTip.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_check_enviroment);
				tvStatus.setText("检测中");
				tvTestTip.setText("正在环境检测，请稍后...");

			}
		});
	}

	/**
	 * Shown when doSDZC or doDljc fail to send: the device is stopped first, then the error tip is
	 * posted with the retry area visible.
	 */
	private void updateOnSendFirstErr() {
		YsDevExAgent.getInstance().stopDevice();
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				showLayout(LAYOUT_TIP);
				tvStatus.setText("抱歉，设备工作异常");
				tvTestTip.setText("请关闭设备后重新开始");
				initTitlebar(false);
				llEnsureTip.setVisibility(View.VISIBLE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_test_err);

			}
		});
	}

	/**
	 * The agent's battery value is shown only from 0 to 100 inclusive; any other value hides the
	 * label.
	 */
	private void updateBattery() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 显示电量
				if (YsDevExAgent.getInstance().battery < 0 || YsDevExAgent.getInstance().battery > 100) {
					tvBattery.setVisibility(View.GONE);
				} else {
					tvBattery.setText("设备电量：" + YsDevExAgent.getInstance().battery + "%");
					tvBattery.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void updateOnLink() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 显示初始化中
				tvStatus.setText("初始化");
				tvTestTip.setText("正在初始化,请稍后...");
				showLayout(LAYOUT_TIP);
				llEnsureTip.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_check_enviroment);

			}
		});
	}

	// 显示设备工作异常
	private void updateOnSendFailure() {
		// Resets to the time-section page with a device error message.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				showLayout(LAYOUT_PREPARE);
				tvStatus.setText("抱歉，设备工作异常，请重试");
				initTitlebar(false);
				doSelectTime(timeSect);

			}
		});
	}

	// 插入手指
	private void updateInsertFingler() {
		// Tip asking for the finger; CheckFingerAsync then replaces the text each second with the
		// seconds left.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				tvStatus.setText("准备测量");
				tvTestTip.setText("请在10秒内将手指放入");
				showLayout(LAYOUT_TIP);
				llEnsureTip.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_test_insert_finger);
			}
		});
	}

	// 温湿度环境不适合测量时的显示
	private void updateCheckEnvErr(int errCode) {
		// Error codes 1 and 2 update the status and icon on whatever layout is showing; other
		// codes also switch to the tip layout. In both cases the device is stopped from the main
		// thread.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {

				if (errCode == 1 || errCode == 2) {
					tvStatus.setText("当前温湿度环境不适合测量");
					ivTestTip.setImageResource(R.drawable.anno_icon_ys_test_err);
					tvTestTip.setText("");
				} else {
					tvStatus.setText("温湿度环境不适合测量");
					tvTestTip.setText("");
					showLayout(LAYOUT_TIP);
					ivTestTip.setImageResource(R.drawable.anno_icon_ys_test_err);
				}
				YsDevExAgent.getInstance().stopDevice();
			}
		});
	}

	/**
	 * After 5 s, returns to the start page with a status that depends on the agent's isWorkNormal.
	 */
	private void doResetTestDelay() {
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (YsDevExAgent.getInstance().isWorkNormal()) {
					tvStatus.setText("准备测量");
				} else {
					tvStatus.setText("设备连接异常，请排除后测量");
				}
				showLayout(LAYOUT_PREPARE);
			}
		}, 1000 * 5);

	}

	/**
	 * 更新测量中显示
	 */
	private void startUpdateTesting() {
		// Removes any pending tick, resets the counters, greys out all five items and starts
		// ticking; the first tick follows 200 ms later.
		LogUtils.d(TAG, "startUpdateTesting");
		stopTesting();
		indexAnim = 0;
		indexTestItem = 0;
		timeCount = 0;
		updateStartTesting();
		updateTesting();
	}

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
			case 6:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim7);
				break;
			case 7:
				ivConnectStatus.setImageResource(R.drawable.ocu_wc_test_anim8);
				break;

			default:
				break;
			}
			// Eight frames, wrapping from 7 back to 0.
			indexAnim++;
			indexAnim = (indexAnim > 7) ? 0 : indexAnim;

			timeCount += timePeriod;

			// The progress item is elapsed time divided by 10 s. At timeCount 20200 the index is
			// 2, so item 3 is marked in progress and item 2 complete. Indexes 5 and 6, from 50 s
			// to just under 70 s, change nothing.
			switch ((int) (timeCount / timePerStep)) {
			case 0:
				tvTestingStatus1.setText(R.string.ys_test_testing_being);
				tvTesting1.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus1.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 1:
				tvTestingStatus2.setText(R.string.ys_test_testing_being);
				tvTestingStatus1.setText(R.string.ys_test_testing_complete);
				tvTesting2.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus2.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 2:
				tvTestingStatus3.setText(R.string.ys_test_testing_being);
				tvTestingStatus2.setText(R.string.ys_test_testing_complete);
				tvTesting3.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus3.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 3:
				tvTestingStatus4.setText(R.string.ys_test_testing_being);
				tvTestingStatus3.setText(R.string.ys_test_testing_complete);
				tvTesting4.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus4.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				break;
			case 4:
				tvTestingStatus5.setText(R.string.ys_test_testing_being);
				tvTestingStatus4.setText(R.string.ys_test_testing_complete);
				tvTesting5.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				tvTestingStatus5.setTextAppearance(YsDevActivity.this, R.style.ocu_text_black_normal);
				break;

			default:
				break;
			}

			tvStatus.setText("测量中...");
			// The next tick is posted before the timeout check, so updateOnTestNoResult can remove
			// it; the first tick past 66000 ms, at 66200 ms, ends the test.
			updateTesting();

			// 测量超过 22 * 3 秒仍无结果，判定测量失败
			if (timeCount > 22 * 3 * 1000) {
				updateOnTestNoResult();
			}
		}
	};

	private void updateTesting() {
		mMainHandler.postDelayed(runTestingAnim, timePeriod);
	}

	private void stopTesting() {
		mMainHandler.removeCallbacks(runTestingAnim);
	}

	/**
	 * Switches to the progress layout with all five items reset to the waiting text in grey.
	 */
	private void updateStartTesting() {// 显示测量中
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLayout(LAYOUT_TESTINT);
				tvTestingStatus1.setText(R.string.ys_test_testing_on);
				tvTesting1.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus1.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus2.setText(R.string.ys_test_testing_on);
				tvTesting2.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus2.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus3.setText(R.string.ys_test_testing_on);
				tvTesting3.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus3.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus4.setText(R.string.ys_test_testing_on);
				tvTesting4.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus4.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus5.setText(R.string.ys_test_testing_on);
				tvTesting5.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
				tvTestingStatus5.setTextAppearance(YsDevActivity.this, R.style.ocu_text_gray_normal);
			}
		});
	}

	/**
	 * Can be called repeatedly; each call removes pending animation ticks and posts the same reset
	 * of the status icon.
	 */
	private void stopUpdateTesting() {// 停止测量：可以能是达到最长时间，也可以是结果返回
		if (mMainHandler != null) {
			if (runTestingAnim != null) {
				mMainHandler.removeCallbacks(runTestingAnim);
			}
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {// 显示测量结束
					ivConnectStatus.setImageResource(R.drawable.ocu_ys_default_status);
				}
			});
		}
	}

	/**
	 * Stops the animation and shows the start page with a completed status.
	 */
	private void updateTestResult() {
		stopUpdateTesting();
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 测量完成
				showLayout(LAYOUT_PREPARE);
				tvStatus.setText("测量完成");
			}
		});
	}

	Runnable runShowResult = new Runnable() {

		@Override
		public void run() {// 跳转到结果页面
			// A result counts as a measurement when errCode is below 1 or glucose is non-empty;
			// otherwise it is shown as an environment error. The agent's isShowResult flag is set
			// before launching, so the result page opens once.
			try {
				if (mResult != null) {
					if (mResult.errCode < 1 || !TextUtils.isEmpty(mResult.glucose)) {
						if (!YsDevExAgent.getInstance().isShowResult) {
							updateTestResult();
							// The result page receives the result object, the selected user and
							// timeSect.
							Bundle bundle = new Bundle();
							bundle.putSerializable("ysResultContent", mResult);
							Intent intent = new Intent(YsDevActivity.this, YsTestResultActivity.class);
							intent.putExtra("ysUidSel", uidSel);
							intent.putExtras(bundle);
							intent.putExtra("ysResultTime", timeSect);
							YsDevExAgent.getInstance().isShowResult = true;
							startActivity(intent);
						}
					} else {
						updateCheckEnvErr(mResult.errCode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Removing before reposting merges several quick result commands into one run, 50 ms after the
	 * last of them.
	 */
	private void doShowResultDelay() {// 用于延时显示结果。
		mMainHandler.removeCallbacks(runShowResult);
		mMainHandler.postDelayed(runShowResult, 50);
	}

	/**
	 * Disconnect tip shown without the retry area.
	 */
	private void updateOnTestingDisConnect() {
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 显示 连接中断
				cancelTextLoading();
				showLayout(LAYOUT_TIP);
				tvStatus.setText("连接中断");
				initTitlebar(false);
				llEnsureTip.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connec_err);
				tvTestTip.setText("请确保开启设备开关\n");

			}
		});
	}

	/**
	 * Timeout path from runTestingAnim: stops the device, removes the already-posted next tick and
	 * shows the no-result tip.
	 */
	private void updateOnTestNoResult() {// 超时
		YsDevExAgent.getInstance().stopDevice();
		if (mMainHandler != null) {
			if (runTestingAnim != null) {
				mMainHandler.removeCallbacks(runTestingAnim);
			}
			mMainHandler.post(new Runnable() {

				public void run() {// 测量失败
					showLayout(LAYOUT_TIP);
					tvStatus.setText("测量失败");
					tvTestTip.setText("抱歉，未测量出结果，请稍后再试");
					llEnsureTip.setVisibility(View.GONE);
					ivTestTip.setImageResource(R.drawable.anno_icon_ys_test_err);
				}
			});

		}
	}

	/**
	 * Stops the progress animation first. A disconnect while the agent reports isConnecting shows
	 * a reconnect message; otherwise the device is stopped and the disconnect tip is posted after
	 * this one. The tip layout is forced only while the device is running.
	 */
	private void updateConnectStatus(int devStatus) {
		stopUpdateTesting();
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {// 显示连接状态
				switch (devStatus) {
				case DEV_STATUS_NO:// 未找到设备
					tvStatus.setText("未找到无创血糖，请检查是否打开开关");
					ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connec_err);
					break;
				case DEV_STATUS_DISCONNECT:// 设备连接中断，再次连接到无创血糖。
					if (YsDevExAgent.getInstance().isConnecting) {
						tvStatus.setText("设备连接失败");
						ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connec_err);
						tvTestTip.setText("无创血糖连接中断，尝试自动连接...");
					} else {
						YsDevExAgent.getInstance().stopDevice();
						updateOnTestingDisConnect();
					}
					break;
				case DEV_STATUS_CONNECTED:// 设备连接成功
					tvStatus.setText("无创血糖连接成功");
					break;
				case DEV_STATUS_ON_SCAN:// 扫描到设备，准备连接
					tvStatus.setText("发现设备，开始连接");
					break;
				case DEV_STATUS_UNABLE:// 手机蓝牙未打开，请打开。
					tvStatus.setText("请检查蓝牙设置，是否已打开蓝牙开关");
					ivTestTip.setImageResource(R.drawable.anno_icon_ys_device_connec_err);
					break;
				default:
					break;
				}

				if (YsDevExAgent.getInstance().isDeviceRunning) {
					LogUtils.d("updateConnectStatus", "status: " + devStatus);
					showLayout(LAYOUT_TIP);
				}

			}

		});
	}

	/**
	 * Hides all four containers, then shows the selected one; an unknown value leaves all of them
	 * hidden.
	 */
	private void showLayout(int layout) {
		llTestStart.setVisibility(View.GONE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.GONE);
		rlCountDown.setVisibility(View.GONE);
		switch (layout) {
		case LAYOUT_PREPARE:
			llTestStart.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_TIP:
			llTestStep.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_TESTINT:
			llStepTesting.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_COUNTDOWN:
			rlCountDown.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDecode(YsCommand mCommand) {
		// Only types 4 to 7 are acted on; the others are logged and ignored.
		LogUtils.d(TAG, "Activity startOndecode : "+mCommand.type);
		switch (mCommand.type) {
		case 5:// 上电自检环境
			responseEnvCommand(mCommand);
			break;
		case 6:// 状态
			responseStatusCommand(mCommand);
			break;
		case 4:// 结果
			responseResultCommand(mCommand);
			break;
		case 7:// 电量
			updateBattery();
			break;
		default:
			break;
		}
		LogUtils.d(TAG, "Activity endOndecode");
	}

	private void responseStatusCommand(YsCommand mCommand) {
		// A null command or a null status object is ignored.
		if(mCommand == null){
			return;
		}
		DevStatusCommand mStatus = mCommand.devStatusCommand;
		if(mStatus == null){
			return;
		}
		LogUtils.d(TAG, "responseStatusCommand : "+"testStep:"+ mStatus.testStep);
		// statusType 2 with finalPrepare above 0 asks for the finger; statusType 1 at testStep 1
		// means sampling has begun; statusType 3 with errCode above 0 ends the test.
		switch (mStatus.statusType) {
		case 2:
			if (mStatus.finalPrepare <= 0) {
				return;
			} else {
				// Any loading dots are cancelled first, so the finger tip posted next is what
				// stays on screen while the device keeps running.
				cancelTextLoading();
				updateInsertFingler();
			}
			break;
		case 1:// 采样状态
			if (mStatus.testStep > 0) {
				switch (mStatus.testStep) {
				case 1:// 从 更新测量页面 开始计时
					// Sampling has started, so the progress animation replaces the finger
					// countdown, which is cancelled before it can reach its 10-second failure.
					startUpdateTesting();
					stopCheckFinger();
					break;
				default:
					break;
				}
			}
			break;
		case 3:// 错误状态
			if (mStatus.errCode > 0) {
				LogUtils.d(TAG, "responseStatusCommand, errCode: "+mStatus.errCode);
				if (mStatus.errCode == 5) {// 检测条件不符合，
					doStopTestEnvErr();
				}else{
					doStopTestOnErr("测量失败，请重试");
				}
			}
			break;
		default:
			break;
		}
	}

	private void responseEnvCommand(YsCommand mCommand) {

		// The environment report is acknowledged first. envCode 0, and any code other than -1,
		// starts sampling and the finger prompt; -1 gets only the acknowledgement.
		String envDsc = mCommand.envCommand.getEnvThDsc();
		String batterDsc = mCommand.envCommand.battery + "%";
		YsDevExAgent.getInstance().replyResultOk(3);

		if (mCommand.envCommand.envCode == 0) {
			LogUtils.d(TAG, "环境:" + envDsc + " 电量:" + batterDsc + " 开始测量，放入手指,  envNormal");
			doSTAT();
			updateInsertFingler();
		} else if (mCommand.envCommand.envCode != -1) {
			LogUtils.d(TAG, "环境:" + envDsc + " 电量:" + batterDsc + " 无法测量,  unknow");
			doSTAT();
			updateInsertFingler();
		}
	}

	private void startCheckFinger() {// 10s,每1s查询一次，到时间停止
		// Any running countdown is cancelled before a new one starts.
		stopCheckFinger();
		mCheckFingerAsync = new CheckFingerAsync();
		mCheckFingerAsync.execute();
	}

	/**
	 * Publishes 10 down to 0, one value per second, from the background thread; cancel(true)
	 * interrupts the sleep, and the loop then sees isCancelled and exits.
	 */
	class CheckFingerAsync extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int countHead = 10;
			while (countHead >= 0 && !isCancelled()) {
				try {
					publishProgress(countHead);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countHead--;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress can still arrive after a cancel; this check stops a late 0 from ending a
			// test that has already started sampling.
			if(isCancelled()){
				return;
			}
			// From 10 down to 1 the tip shows the seconds left; reaching 0, about 10 s after the
			// start, stops the test with a finger-missing message.
			if (values[0] > 0) {
				tvTestTip.setText("请在" + values[0] + "秒内将手指放入");
			} else {
				doStopTestOnErr("10秒内没放入手指，请重新测量");
			}
		}

	}


	private void stopCheckFinger() {
		// Only a task in the RUNNING state is cancelled.
		if (mCheckFingerAsync != null && mCheckFingerAsync.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckFingerAsync.cancel(true);
		}
	}

	private void doStartTestDelay() {
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 1000 * 8);

	}

	/**
	 * Stores the result, stops the animation and schedules runShowResult, which chooses between
	 * the result page and an environment error.
	 */
	private void responseResultCommand(YsCommand mCommand) {

		LogUtils.d(TAG, "activity start response result");
		mResult = mCommand.ysResult;
		initTitlebar(false);// 结果返回后，才显示titlebar

		stopUpdateTesting();
		doShowResultDelay();
		LogUtils.d(TAG, "activity end response result");

	}
	


	@Override
	public void prepareConnect() {// agent provide
		updateOnStart();
	}

	
	/**
	 * 跳转到扫描页
	 */
	private void goDeviceScan() {
		// Needs Bluetooth on; the picked MAC comes back through onActivityResult with request
		// 1201.
		if (!YsDevExAgent.getInstance().checkBle()) {
			LogUtils.d(TAG, "goDeviceScan interrupt, since ble have not open");
			return;
		}
		startActivityForResult(new Intent(this, YsBleDeviceScanActivity.class), 1201);

	}

	private void goEnableBle() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 确保手机蓝牙打开
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}


	/**
	 * 开始检测。开始测量 = 选择时段 + 选择设备
	 */
	private void doOnClickStartTest() {
		// Checks run in order: Bluetooth, configured device, time section. The device is switched
		// before the time-section check, and the test itself starts from onResume once the BMI
		// page returns OK.
		if (!YsDevExAgent.getInstance().checkBle()) {// 检测手机蓝牙
			return;
		}
		if (TextUtils.isEmpty(devMac)) {
			alertScanDevice();
			return;
		}
		YsDevExAgent.getInstance().switchDevice(devMac);
		// 是否已经设置了时段
		if (timeSect < 0) {
			alertSelectTimesect();
			return;
		}
		goBmiEdit();
	}

	/**
	 * 跳转
	 */
	private void goBmiEdit() {
		startActivityForResult(new Intent(this, YsBmiEditActivity.class), 1202);
	}

	private void alertSelectTimesect() {
		// All alerts share mCustomDialog and overwrite its title, message and buttons on each
		// call.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.setTitle("请选择测量时段");
		mCustomDialog.setMessage("您还未选择测量时段，请先选择测量时段再点击开始测量。");
		mCustomDialog.setButtonText("知道了", null);
		mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
				switch (buttonType) {
				case leftButton:
					mCustomDialog.dismiss();
					break;
				case rightButton:
					break;
				}
			}
		});
		mCustomDialog.show();
	}

	private void alertScanDevice() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.setTitle("请选择测量时段");
		mCustomDialog.setMessage("您还未配置无创血糖设备，是否前往搜索您的设备");
		mCustomDialog.setButtonText("搜索设备","暂时不用");
		mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
				switch (buttonType) {
				case leftButton:
					goDeviceScan();
					mCustomDialog.dismiss();
					break;
				case rightButton:
					mCustomDialog.dismiss();
					break;
				}
			}
		});
		mCustomDialog.show();
	}

	private void alertBtSwitch() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		// Returns without change while the shared dialog is showing, so repeated Bluetooth-off
		// events neither stack nor overwrite another alert.
		if (mCustomDialog.isShowing()) {
			return;
		}
		mCustomDialog.setTitle("是否打开手机蓝牙？");
		mCustomDialog.setMessage("您手机的蓝牙未打开，必须打开后才能连接无创血糖设备。是否前往开启手机蓝牙？");
		mCustomDialog.setButtonText("前往打开", "暂时不需");
		mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
				switch (buttonType) {
				case leftButton:
					goEnableBle();
					mCustomDialog.dismiss();
					break;
				case rightButton:
					mCustomDialog.dismiss();
					break;
				}
			}
		});
		mCustomDialog.show();
	}

	@Override
	public void onDiable(int walkBleStatus) {// 手机蓝牙状态变化
		// Status 3 raises the Bluetooth alert. While a test runs, the status update is posted and
		// the start page is posted after it, so the start page's prompt is what remains.
		if (walkBleStatus == 3) {
			alertBtSwitch();
		}
		
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		updateConnectStatus(DEV_STATUS_UNABLE);
		updateOnPrepare();

	}

	@Override
	public void onScan(BluetoothDevice device) {
		LogUtils.d(TAG, "YsDevActivity onScan:" + device.getAddress());
		// Reported only while a test runs, and only for the saved MAC.
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		if (device.getAddress().equals(devMac)) {
			updateConnectStatus(DEV_STATUS_ON_SCAN);
		}
	}

	@Override
	public void onScanFailure(int errorCode) {
	
		// While a test runs, a scan failure shows the device-not-found status and then the start
		// page.
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		updateConnectStatus(DEV_STATUS_NO);
		updateOnPrepare();
	}

	@Override
	public void onConnected(String deviceMac) {// 第1步
		LogUtils.d(TAG, "onConnected: " + deviceMac);
		// First connection step; ignored when no test is running.
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		updateConnectStatus(DEV_STATUS_CONNECTED);
		updateOnConnected();
	}

	@Override
	public void onDiscoverService() {// 第二步 // 发首个指令
		LogUtils.d(TAG, "onDiscoverService");
		// Service discovery cancels the link timeout, and the first command is sent 1.5 s later.
		stopCheckDevLink();
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doSDZC();// 发现服务成功了，才发送第一个命令
			}
		}, 1500);
	}

	@Override
	public void onDisConnect(String deviceMac) {// 测试过程中检测到，断开连接后回调进页面
		LogUtils.d(TAG, "onDisConnect  isDeviceRunning: " + YsDevExAgent.getInstance().isDeviceRunning + " isConnecting: " + YsDevExAgent.getInstance().isConnecting);
		// Ignored unless a test is running.
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		updateConnectStatus(DEV_STATUS_DISCONNECT);
	}


	
	
	/**
	 * Adjusts the start button's bottom margin when the decor view's layout bottom differs from
	 * the visible frame's bottom. virKeyType records the last adjustment, so each case applies
	 * once until the other case occurs.
	 */
	private void resumeVirualKey(){// 根据虚拟按键调整开始按钮的下边距
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Rect r = new Rect();  
		        getWindow().getDecorView().getWindowVisibleDisplayFrame(r); 
		        LogUtils.d("mainAct", " layoutchange: bottom: "+ bottom +"  oldBot: "+ oldBottom+"  rect.Bot: "+r.bottom);
				// A diff below 0 with both bottoms non-zero uses bottom minus oldBottom as the
				// margin; a diff above 0 uses diff itself. A margin that is not positive is reset
				// to 0 on the params without applying them again.
				int diff = bottom - r.bottom;
				if(bottom!=0 && oldBottom!=0 && diff < 0 && virKeyType != 1){// 初始状态距离可能返回0
					virKeyType = 1;
					RelativeLayout.LayoutParams pro = (RelativeLayout.LayoutParams) llStartTest.getLayoutParams();
					int diff1 = bottom - oldBottom;
					pro.setMargins(0, 0, 0, diff1);// 需要reset
					if(diff1 > 0){
						llStartTest.setLayoutParams(pro);
					}else{
						pro.setMargins(0, 0, 0, 0);
					}
				}else if(diff > 0 && virKeyType != 2){// 虚拟键消失，大于0，所以reset
					virKeyType = 2;
					RelativeLayout.LayoutParams pro = (RelativeLayout.LayoutParams) llStartTest.getLayoutParams();
					int diff1 = bottom - r.bottom;
					pro.setMargins(0, 0, 0, diff1);// 需要reset
					if(diff1 > 0){
						llStartTest.setLayoutParams(pro);
					}else{
						pro.setMargins(0, 0, 0, 0);
					}
				}
			}
		});
	}

	
	private void doOnClickBack() {
		// With no running test, the device is stopped and the page closed at once; otherwise the
		// shared dialog asks for confirmation, and its left button stops the device and finishes.
		if (!YsDevExAgent.getInstance().isDeviceRunning) {
			YsDevExAgent.getInstance().stopDevice();
			finish();
			return;
		}
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		
		mCustomDialog.setTitle("确认离开");
		mCustomDialog.setMessage("您正在测量血糖，退出页面后将终止测量。确定要离开吗？");
		mCustomDialog.setButtonText("离开", "取消");
		mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
				switch (buttonType) {
				case leftButton:
					YsDevExAgent.getInstance().stopDevice();
					finish();
					mCustomDialog.dismiss();
					break;
				case rightButton:
					mCustomDialog.dismiss();
					break;
				}
			}
		});
		mCustomDialog.show();

	}

	private boolean attemptResultBuffer() {// 有结果点击跳转，无结果刷新页面
		// Same acceptance rule as runShowResult, but applied to the agent's buffered result;
		// returns true only when the result page was started, and does not set isShowResult.
		if (YsDevExAgent.getInstance().resultBuffer != null) {
			initTitlebar(false);

			stopUpdateTesting();
			YsResult mResult = YsDevExAgent.getInstance().resultBuffer.ysResult;
			try {
				if (mResult != null) {
					if (mResult.errCode < 1 || !TextUtils.isEmpty(mResult.glucose)) {
						updateTestResult();
						Bundle bundle = new Bundle();
						bundle.putSerializable("ysResultContent", mResult);
						Intent intent = new Intent(YsDevActivity.this, YsTestResultActivity.class);
						intent.putExtra("ysUidSel", uidSel);
						intent.putExtras(bundle);
						intent.putExtra("ysResultTime", timeSect);
						startActivity(intent);
						LogUtils.d(TAG, "onResume has resultBuffer");
						return true;
					} else {
						updateCheckEnvErr(mResult.errCode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void attempCountDown(String msg) {
		// Skipped while a test runs. The countdown starts only when the last test is 0 to 299999
		// ms in the past; a future lastTime or one more than five minutes old shows nothing.
		if (YsDevExAgent.getInstance().isDeviceRunning) {
			return;
		}
		lastTime = YsDevExAgent.getInstance().getLastTestTime();
		long temp = System.currentTimeMillis();
		long tempSub = temp - lastTime;
		if (tempSub < 300000L && temp - lastTime >= 0) {
			startCountDown(msg);
		}
	}


	/**
	 * 监听bluetooth状态
	 */
	private void registBleListener() {
		// Listens for Bluetooth adapter state changes through mStatusReceive; unRegistBleListener
		// removes the listener.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, filter);
	}
	
	private void unRegistBleListener() {
		unregisterReceiver(mStatusReceive);
	}
	
	 private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

         @Override
         public void onReceive(Context context, Intent intent) {
             // The default 0 matches no adapter state, so an intent without the extra does
             // nothing; turning Bluetooth on restarts the agent's BLE service.
             int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
             switch (state) {
             case BluetoothAdapter.STATE_ON:
                 YsDevExAgent.getInstance().restartBleService();
                 break;
             default:
                 break;
             }

         }
     };
}
