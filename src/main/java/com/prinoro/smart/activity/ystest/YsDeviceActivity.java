/*
 * Runs a single-screen measurement flow for a Bluetooth device through the YsDeviceAgent
 * singleton. The agent is started in onCreate, this activity is registered as its decode and
 * connect listener on every resume, and the agent's callbacks become layout changes. Connection
 * events go through updateConnectStatus, and decoded frames are sent by type to the environment,
 * status and result handlers. A wake command chains into two setup commands, an environment check,
 * a delayed start command and a timed five-step animation. A result frame is stored and then
 * opened in a result screen after a delay, with view updates posted through mMainHandler.
 */
package com.prinoro.smart.activity.ystest;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.YsDeviceAgent;
import com.prinoro.smart.bussiness.ysdevice.command.DevStatusCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.bussiness.ysdevice.interfaces.CommandListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.ConnectListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;
import com.prinoro.smart.main.BaseActivity;

public class YsDeviceActivity extends BaseActivity implements View.OnClickListener, OnDecodeListener, ConnectListener {

	protected static final String TAG = "YsDeviceTestActivity";
	final String DEV_TAG = "ITON";
	TextView tvStatus, tvTimeOne, tvTimeTwo, tvTimeThree, tvTimeEmpty, tvTesting1, tvTestingStatus1, tvTesting2,
			tvTestingStatus2, tvTesting3, tvTestingStatus3, tvTesting4, tvTestingStatus4, tvTesting5, tvTestingStatus5;
	LinearLayout llStartTest, llTestStep, llStepTesting;
	ImageView ivTestTip, ivConnectStatus;
	Handler mMainHandler;
	/**
	 * Guards startUpdateTesting so a run already in progress is not reset; it is cleared by
	 * stopUpdateTesting and once the tick reaches the fifth step.
	 */
	boolean isStartUpdateTesting = false;
	/**
	 * indexAnim cycles through 0..5 to pick the animation frame on each tick.
	 */
	int indexAnim = 0, indexTestItem = 0;
	/**
	 * Durations in milliseconds: one tick every timePeriod and one step every timePerStep, so a
	 * step advances every 50 ticks (10000 / 200).
	 */
	long timeCount = 0, timeTesting = 40000, timePerStep = 10000, timePeriod = 200;
	RelativeLayout llTestStart;
	/**
	 * Read by doStartTestDelay: while true, the delayed start command is skipped; tapping the
	 * start button clears it.
	 */
	boolean isStartTest = false;
	CustomTitlebar mTitlebar;
	String mac20 = "BC:14:EF:20:17:EF";
	/**
	 * Last decoded result; runShowResult only opens the result screen when this is non-null.
	 */
	YsResult mResult;
	/**
	 * onResume runs many times, so this keeps the decor layout listener from being added more than
	 * once.
	 */
	boolean isVirualKeyListening = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ys_device);
		// Bound to the main looper so runnables posted from agent callbacks update views on the UI
		// thread.
		mMainHandler = new Handler(this.getMainLooper());
		initControlView();
		// init must precede startWork; onDestroy pairs startWork with stopWork.
		YsDeviceAgent.getInstance().init(this, "");
		YsDeviceAgent.getInstance().startWork(this);
	}

	private void initControlView() {
		tvStatus = (TextView) this.findViewById(R.id.tvStatus);
		llTestStart = (RelativeLayout) this.findViewById(R.id.llTestStart);
		llTestStep = (LinearLayout) this.findViewById(R.id.llStep);
		llStepTesting = (LinearLayout) this.findViewById(R.id.llStepTesting);
		ivTestTip = (ImageView) this.findViewById(R.id.ivTestTip);
		ivConnectStatus = (ImageView) this.findViewById(R.id.ivConnectStatus);
		ivConnectStatus.setOnClickListener(this);

		llStartTest = (LinearLayout) this.findViewById(R.id.llStartTest);
		llStartTest.setOnClickListener(this);

		tvTimeOne = (TextView) this.findViewById(R.id.tvTimeOne);
		tvTimeOne.setOnClickListener(this);
		tvTimeTwo = (TextView) this.findViewById(R.id.tvTimeTwo);
		tvTimeTwo.setOnClickListener(this);
		tvTimeThree = (TextView) this.findViewById(R.id.tvTimeThree);
		tvTimeThree.setOnClickListener(this);
		tvTimeEmpty = (TextView) this.findViewById(R.id.tvTimeEmtpy);
		tvTimeEmpty.setOnClickListener(this);

		tvTesting1 = (TextView) this.findViewById(R.id.tvTesting1);
		tvTestingStatus1 = (TextView) this.findViewById(R.id.tvTestingStatus1);
		tvTesting2 = (TextView) this.findViewById(R.id.tvTesting2);
		tvTestingStatus2 = (TextView) this.findViewById(R.id.tvTestingStatus2);
		tvTesting3 = (TextView) this.findViewById(R.id.tvTesting3);
		tvTestingStatus3 = (TextView) this.findViewById(R.id.tvTestingStatus3);
		tvTesting4 = (TextView) this.findViewById(R.id.tvTesting4);
		tvTestingStatus4 = (TextView) this.findViewById(R.id.tvTestingStatus4);
		tvTesting5 = (TextView) this.findViewById(R.id.tvTesting5);
		tvTestingStatus5 = (TextView) this.findViewById(R.id.tvTestingStatus5);

		// updatePrepare posts its view changes, so they run after onCreate returns; by then
		// initTitlebar has assigned mTitlebar, which the posted runnable uses.
		updatePrepare();
		initTitlebar();
		// Period 1 is the default selection.
		doSelectTime(1);
	}

	private void initTitlebar() {
		mTitlebar = (CustomTitlebar) this.findViewById(R.id.ctYsDevice);
		// The right-hand text starts as the connecting label and is later replaced by
		// updateConnectStatus; tapping it opens the scan screen.
		mTitlebar.initCustom("", 0, "无创血糖", "连接中", -1);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btType, View v) {
				switch (btType) {
				case LeftimgBtn:
					finish();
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
	public void onResume() {
		super.onResume();
		// Listeners are re-registered on each resume so this activity receives agent callbacks
		// again after returning from the scan screen.
		resumeVirualKey();
		YsDeviceAgent.getInstance().setOnDecoderListener(this);
		YsDeviceAgent.getInstance().setConnectListener(this);
		YsDeviceAgent.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		YsDeviceAgent.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops every pending post (animation ticks, delayed start, delayed reset, result
		// navigation) so none touch views after destroy.
		mMainHandler.removeCallbacksAndMessages(null);
		YsDeviceAgent.getInstance().stopWork(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSTAT:
			doSTAT();
			break;
		case R.id.btMEAL:
			doMEAL();
			break;
		case R.id.btHJJC:
			doHjjc();
			break;
		case R.id.btYHLX:
			doDDYHLX0();
			break;
		case R.id.llStartTest:
			// The wake reply chains doMEAL and doDDYHLX0 on success, and that chain leads to the
			// environment check.
			doSDZC();
			// Clearing the flag lets the start command scheduled after the environment reply go
			// out.
			isStartTest = false;
			break;
		case R.id.ivConnectStatus:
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
		}
	}

	private void goDeviceScan() {
		Intent intent = new Intent(this, YsDeviceScanActivity.class);
		this.startActivity(intent);
	}

	// 时段选择
	private void doSelectTime(int index) {
		// All four are cleared first, so indexes 1 to 4 leave exactly one period selected; any
		// other index leaves none selected.
		tvTimeOne.setSelected(false);
		tvTimeTwo.setSelected(false);
		tvTimeThree.setSelected(false);
		tvTimeEmpty.setSelected(false);
		switch (index) {
		case 1:
			tvTimeOne.setSelected(true);
			break;
		case 2:
			tvTimeTwo.setSelected(true);
			break;
		case 3:
			tvTimeThree.setSelected(true);
			break;
		case 4:
			tvTimeEmpty.setSelected(true);
			break;
		default:
			break;
		}
	}

	// 手动唤醒
	private void doSDZC() {
		YsDeviceAgent.getInstance().doSDZC(new CommandListener() {

			@Override
			public void onReply(int ret, YsCommand cmd) {
				Log.d(TAG, "status: " + ret);

				// A reply code of 1 is treated as success; the two follow-up commands are sent
				// back to back without waiting for each other's reply.
				if (ret == 1) {
					doMEAL();
					doDDYHLX0();
				}
			}

		});
	}

	// 延迟设置测试时间
	private void doSetTestTimeInterDelay() {
		// Sends the set-test-time command 1.5 s later; its reply is ignored.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				YsDeviceAgent.getInstance().doSetTestTime(new CommandListener() {

					@Override
					public void onReply(int ret, YsCommand cmd) {
					}

				});
			}

		}, 1500);

	}

	// 环境检测
	private void doHjjc() {
		YsDeviceAgent.getInstance().doHjjc(new CommandListener() {

			@Override
			public void onReply(int ret, YsCommand cmd) {
				Log.d(TAG, "status: " + ret);
			}

		});
	}

	// 开始测试
	private void doSTAT() {
		// The animation starts locally right after the command is sent, without waiting for the
		// reply.
		YsDeviceAgent.getInstance().doSTAT(new CommandListener() {

			@Override
			public void onReply(int ret, YsCommand cmd) {
				Log.d(TAG, "status: " + ret);
			}

		});
		startUpdateTesting();
	}

	// 选择测试类型
	private void doMEAL() {
		YsDeviceAgent.getInstance().doMEAL(new CommandListener() {

			@Override
			public void onReply(int ret, YsCommand cmd) {
				Log.d(TAG, "status: " + ret);
				// On success the layout switches to the prepare panel.
				if (ret == 1) {
					updateOnStart();
				}
			}

		});
	}

	private void doDDYHLX0() {
		YsDeviceAgent.getInstance().doDDYHLX0(new CommandListener() {

			@Override
			public void onReply(int ret, YsCommand cmd) {
				Log.d(TAG, "status: " + ret);
				// On success the environment check is requested; its reply comes back through
				// onDecode as type 5.
				if (ret == 1) {
					updateOnStart();
					doHjjc();
				}
			}

		});
	}

	// ----------------视图----------------------
	/**
	 * 蓝牙连接后的界面布局
	 */
	private void updateOnConnected() {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				tvStatus.setText("选择时段后，点击开始测量...");
				llTestStart.setVisibility(View.VISIBLE);
				llTestStep.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 开始测试后的界面布局
	 */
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
	
	/**
	 * 放入手指准备测试
	 */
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
	 * 温湿度异常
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
		// Scheduled outside the post: 5 s later the start layout returns and its text reflects
		// whether the agent still works normally.
		doResetTestDelay();
	}
	
	/**
	 * 测量过程异常
	 */
	private void updateTestErr() {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				tvStatus.setText("测量过程发生异常，请重试");
			}
		});
		
	}
	
	/**
	 * 蓝牙连接状态
	 * @param status
	 */
	private void updateConnectStatus(final String status) {
		// The animation tick rewrites tvStatus every 200 ms, so it is stopped first or the
		// connection text would be overwritten.
		stopUpdateTesting();
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				tvStatus.setText(status);
				mTitlebar.setRightTxt(status);
				llTestStart.setVisibility(View.GONE);
				llTestStep.setVisibility(View.VISIBLE);
				llStepTesting.setVisibility(View.GONE);
			}
		});

	}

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

	private void startUpdateTesting() {
		// Counters are reset only when no run is active, so repeated status frames or taps do not
		// restart the steps.
		if (!isStartUpdateTesting) {
			isStartUpdateTesting = true;
			indexAnim = 0;
			indexTestItem = 0;
			timeCount = 0;
			// All five rows are shown gray and in progress, then the first tick is scheduled.
			updateStartTesting();
			updateTesting();
		}
	}

	private void updateTesting(){
		// Removing before posting keeps at most one pending tick, so repeated calls do not speed
		// up the animation.
		mMainHandler.removeCallbacks(runTestingAnim);
		mMainHandler.postDelayed(runTestingAnim, timePeriod);
	}
	
	// 测量动画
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
			default:
				break;
			}
			// Six frames at 200 ms each give a 1.2 s animation cycle.
			++indexAnim;
			if (indexAnim > 5) {
				indexAnim = 0;
			}
			// step
			timeCount += timePeriod;
			// The elapsed time picks the step. For example, after 50 ticks timeCount is 10000,
			// testIndex is 1, row 1 is marked complete and row 2 turns black; during the first 10
			// s testIndex 0 restyles row 1 on each tick.
			int testIndex = (int) (timeCount / timePerStep);
			switch (testIndex) {
			case 1:
				tvTestingStatus1.setText(R.string.ys_test_testing_complete);
				tvTesting2.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				tvTestingStatus2.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);

				break;
			case 2:
				tvTestingStatus2.setText(R.string.ys_test_testing_complete);
				tvTesting3.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				tvTestingStatus3.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				break;
			case 3:
				tvTestingStatus3.setText(R.string.ys_test_testing_complete);
				tvTesting4.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				tvTestingStatus4.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				break;
			case 4:
				tvTestingStatus4.setText(R.string.ys_test_testing_complete);
				tvTesting5.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				tvTestingStatus5.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				break;
			case 5:
				tvTestingStatus5.setText(R.string.ys_test_testing_complete);
				break;
			case 0:
				tvTesting1.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				tvTestingStatus1.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_black_normal);
				break;
			default:
				break;
			}
			// At testIndex 5 (50000 ms) the flag is cleared so a later start resets the counters;
			// the tick still reschedules itself, and from then on the step switch matches no case.
			if (testIndex >= 5) {
				isStartUpdateTesting = false;
			}
			tvStatus.setText("测量中...");
			updateTesting();
		}
		
	};
	
	/**
	 * 更新测量提示
	 */
	private void updateStartTesting() {
		// Each row begins gray with the in-progress text; the ticks switch the rows to black and
		// then to complete one by one.
		llTestStart.setVisibility(View.GONE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.VISIBLE);

		tvTestingStatus1.setText(R.string.ys_test_testing_on);
		tvTesting1.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		tvTestingStatus1.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);

		tvTestingStatus2.setText(R.string.ys_test_testing_on);
		tvTesting2.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		tvTestingStatus2.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);

		tvTestingStatus3.setText(R.string.ys_test_testing_on);
		tvTesting3.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		tvTestingStatus3.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);

		tvTestingStatus4.setText(R.string.ys_test_testing_on);
		tvTesting4.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		tvTestingStatus4.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		
		tvTestingStatus5.setText(R.string.ys_test_testing_on);
		tvTesting5.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);
		tvTestingStatus5.setTextAppearance(YsDeviceActivity.this,R.style.ocu_text_gray_normal);

	}

	/**
	 * 停止测量动画并恢复默认状态图
	 */
	private void stopUpdateTesting() {
		// Removing the callback ends the animation loop, and clearing isStartUpdateTesting lets
		// startUpdateTesting begin a new run.
		if (mMainHandler != null && runTestingAnim != null) {
			mMainHandler.removeCallbacks(runTestingAnim);
		}
		isStartUpdateTesting = false;
		// The default status image is restored through the handler after the tick callback is
		// removed.
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ivConnectStatus.setImageResource(R.drawable.ocu_ys_default_status);
			}
		});
	}

	/**
	 * 环境异常恢复后重新测量
	 */
	private void doResetTestDelay() {
		// Five seconds after an environment error the start layout returns, with text chosen by
		// isWorkNormal.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(YsDeviceAgent.getInstance().isWorkNormal()){
					tvStatus.setText("准备测量");
				}else{
					tvStatus.setText("设备连接故障，请排除后测量");
				}
				llTestStart.setVisibility(View.VISIBLE);
				llTestStep.setVisibility(View.GONE);
				llStepTesting.setVisibility(View.GONE);
				ivTestTip.setImageResource(R.drawable.ocu_ys_test_insert_finger);
			}

		}, 5000);
	}

	private void updateTestResult(){
		// Runs inside runShowResult on the main thread, so the views can be changed directly.
		stopUpdateTesting();
		llTestStart.setVisibility(View.VISIBLE);
		llTestStep.setVisibility(View.GONE);
		llStepTesting.setVisibility(View.GONE);
		tvStatus.setText("测量完成");
	}
	
	/**
	 * 跳转至测量结果界面
	 */
	Runnable runShowResult = new Runnable() {
		
		@Override
		public void run() {
			if(null!=mResult){
				updateTestResult();
				Bundle bundle = new Bundle();  
		        // The result travels as a Serializable extra, together with the current user's
		        // uid.
		        bundle.putSerializable("ysResultContent", mResult);  
				Intent intent = new Intent(YsDeviceActivity.this, YsTestResultActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("ysUidSel", UserManager.getInstance().uid);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 延迟3秒显示测量结果
	 */
	private void doShowResultDelay(){
		// Removing before posting means repeated result frames within 3 s restart the delay, and
		// only one result screen opens.
		mMainHandler.removeCallbacks(runShowResult);
		mMainHandler.postDelayed(runShowResult, 3000);
	}
	
	// --------------------蓝牙返回--------------------------
	@Override
	public void onDecode(YsCommand ycmd) {
		LogUtils.d(TAG, "Activity startOndecode");
		// Only frame types 4, 5 and 6 are handled; other types are ignored.
		switch (ycmd.type) {
		case 5:
			responseEnvCommand(ycmd);
			break;
		case 6:
			responseStatusCommand(ycmd);
			break;
		case 4:
			responseResultCommand(ycmd);
			break;
		}
		LogUtils.d(TAG, "Activity endOndecode");
	}

	/**
	 * 状态数据返回
	 * @param ycmd
	 */
	private void responseStatusCommand(YsCommand ycmd){
		DevStatusCommand cmdStatus = ycmd.devStatusCommand;
		// The checks run in order: a positive testStep wins over finalPrepare, which wins over
		// errCode. Only step 1 starts the animation, and other positive steps do nothing here.
		if (cmdStatus.testStep > 0) {
			switch(cmdStatus.testStep){
			case 1:
				startUpdateTesting();
				break;
			}
		} else if (cmdStatus.finalPrepare > 0) {
			updateInsertFingler();
		} else if (cmdStatus.errCode > 0) {
			updateTestErr();
		}
	}
	
	/**
	 * 环境数据返回
	 * @param ycmd
	 */
	private void responseEnvCommand(YsCommand ycmd){
		ycmd.envCommand.getEnvThDsc();
		String battery = ycmd.envCommand.battery + "%";
		// Code 0 and any code other than -1 both show the insert-finger prompt and schedule the
		// start; -1 changes nothing.
		if (ycmd.envCommand.envCode == 0) {
			updateInsertFingler();
			doStartTestDelay();
		} else if(ycmd.envCommand.envCode == -1){
			
		} else {
			updateInsertFingler();
			doStartTestDelay();
		}
	}
	
	/**
	 * 延迟开始测量
	 */
	private void doStartTestDelay() {
		// The start command goes out 4 s later, and only while isStartTest is false.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(!isStartTest){
					doSTAT();
				}
			}

		}, 4000);
	}
	
	/**
	 * 结果数据返回
	 * @param ycmd
	 */
	private void responseResultCommand(YsCommand ycmd){
		LogUtils.d(TAG, "activity start response result");
		// Stored before the delayed post so that runShowResult finds it non-null.
		mResult = ycmd.ysResult;
		// The animation stops at once; the layout only switches to finished when the result screen
		// opens.
		stopUpdateTesting();
		doShowResultDelay();
		LogUtils.d(TAG, "activity end response result");
	}
	
	// ------------连接回调---------------------------------
	@Override
	public void prepareConnect() {
		// Both methods post in order, so the status text ends as the connecting text from
		// updatePrepare.
		updateConnectStatus("开始连接");
		updatePrepare();
	}

	@Override
	public void onDiable(int error) {
		// Each connection event stops the animation and shows its label in both the status line
		// and the title bar.
		updateConnectStatus("无法");
	}

	@Override
	public void onScan(BluetoothDevice dev) {
		LogUtils.d(TAG, "onScan:" + dev.getAddress());
		updateConnectStatus("发现设备");
	}

	@Override
	public void onScanFailure(int error) {
		updateConnectStatus("无");
	}

	@Override
	public void onConnected(String mac) {
		updateConnectStatus("已连接");
		// Posted after updateConnectStatus, so the start layout replaces the step panel that
		// updateConnectStatus just showed.
		updateOnConnected();
	}

	@Override
	public void onDisConnect(String mac) {
		updateConnectStatus("未连接");
	}

	// 布局变化时调整开始按钮的底边距
	private void resumeVirualKey() {
		if (isVirualKeyListening) {
			return;
		}
		isVirualKeyListening = true;
		getWindow().getDecorView().addOnLayoutChangeListener(
				new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// The visible display frame gives the bottom of the area not covered by
						// system bars or the keyboard.
						Rect rect = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(rect);
						LogUtils.d("consultAct", " layoutchange: bottom: "
								+ bottom + "  oldBot: " + oldBottom
								+ "  rect.Bot: " + rect.bottom);
						// When both bottoms are known and the decor does not extend past the
						// visible frame, the margin is the height change: bottom 1920 and
						// oldBottom 1800 give 120. A value of 0 or less resets the margins on the
						// same params object without calling setLayoutParams.
						if (bottom != 0 && oldBottom != 0
								&& bottom - rect.bottom <= 0) {
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llStartTest
									.getLayoutParams();
							int h = bottom - oldBottom;
							lp.setMargins(0, 0, 0, h);
							if (h > 0) {
								llStartTest.setLayoutParams(lp);
							} else {
								lp.setMargins(0, 0, 0, 0);
							}
						} else {
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llStartTest
									.getLayoutParams();
							// Otherwise the margin is how far the decor extends below the visible
							// frame: bottom 1920 and rect.bottom 1800 give 120 px, which lifts the
							// start button above the covered strip.
							int h = bottom - rect.bottom;
							lp.setMargins(0, 0, 0, h);
							if (h > 0) {
								llStartTest.setLayoutParams(lp);
							} else {
								lp.setMargins(0, 0, 0, 0);
							}
						}
					}
				});
	}
}
