/*
 * Runs a device test from buttons. Each button sends one command through the YsDeviceAgent
 * singleton, and several replies with status 1 send the next command: SDZC leads to MEAL and
 * DDYHLX0, MEAL to DDYHLX0, DDYHLX0 to HJJC, and STAT to the "startTest" label. Decoded frames
 * come back through onDecode, which picks a handler by command type; a normal environment report
 * also sends STAT. Every status text, including connection events, is posted to tvStatus through a
 * main-looper Handler, and the activity lifecycle is forwarded to YsBleDeviceOAgent.
 */
package com.prinoro.smart.bussiness.ysdevice;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.ysdevice.command.DevStatusCommand;
import com.prinoro.smart.bussiness.ysdevice.command.EnvCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.bussiness.ysdevice.interfaces.CommandListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.ConnectListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;

/**
 * Test screen that sends commands to the device and shows the decoded status.
 */
public class YsDeviceTestActivity extends Activity implements View.OnClickListener,  OnDecodeListener ,ConnectListener{
    protected static final String TAG = "YsDeviceTestActivity";


    final String DEV_TAG = "ITON";
    /**
     * Bound to the main looper in onCreate; each update method posts to it, so those methods can
     * be called from any thread while tvStatus is only touched on the main thread.
     */
    Handler mMainHandler;
    TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_gatt_services_characteristics);

        initControlView();
        // It is set before this activity is registered as a listener below; a callback reaching
        // updateTestStatus while it was still null would throw a NullPointerException.
        mMainHandler = new Handler(getMainLooper());

        YsDeviceAgent.getInstance().init(this,"");
        // the lifecycle below goes to the BLE agent, which needs its own init first
        YsBleDeviceOAgent.getInstance().init(this, "");
        YsDeviceAgent.getInstance().setOnDecoderListener(this);
        YsDeviceAgent.getInstance().setConnectListener(this);
    }


    private void initControlView() {

        // tvStatus is looked up here and is needed by every posted update; all six buttons share
        // onClick as their listener.
        tvStatus = (TextView) findViewById(R.id.tvDevStatus);
        Button btnConnect = (Button) findViewById(R.id.btConnect);
        Button btnSdzc = (Button) findViewById(R.id.btSDZC);
        Button btnHjjc = (Button) findViewById(R.id.btHJJC);
        Button btnStat = (Button) findViewById(R.id.btSTAT);
        Button btnMeal = (Button) findViewById(R.id.btMEAL);
        Button btnYhlx = (Button) findViewById(R.id.btYHLX);

        btnConnect.setOnClickListener(this);
        btnSdzc.setOnClickListener(this);
        btnHjjc.setOnClickListener(this);
        btnStat.setOnClickListener(this);
        btnMeal.setOnClickListener(this);
        btnYhlx.setOnClickListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
     
        // Lifecycle goes to YsBleDeviceOAgent, a separate singleton from the YsDeviceAgent that
        // scans and sends commands here.
        YsBleDeviceOAgent.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
    	YsBleDeviceOAgent.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        YsBleDeviceOAgent.getInstance().onDestory();
        super.onDestroy();
    }

   @Override
    public void onClick(View v) {
        // Maps each button id to one command method; an id not listed falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.btConnect:
                doConnect();
                break;
            case R.id.btHJJC:
                doHjjc();
                break;
            case R.id.btMEAL:
                doMEAL();
                break;
            case R.id.btSTAT:
                doSTAT();
                break;
            case R.id.btSDZC:
                doSDZC();
                break;
            case R.id.btYHLX:
                doDDYHLX0();
                break;
        }
    }

   private void doConnect(){
    	YsDeviceAgent.getInstance().startWork(this);
    }
    
   private void doSDZC(){
   	// Status 1 sends MEAL and DDYHLX0 one after the other without waiting for either reply; each
   	// of those replies can then continue the chain on its own (see doMEAL and doDDYHLX0).
   	YsDeviceAgent.getInstance().doSDZC(new CommandListener() {
		
		@Override
		public void onReply(int status, YsCommand cmd) {
			Log.d(TAG, "status: "+status);
			if(status == 1){
				doMEAL();
				doDDYHLX0();
			}
		}
	});
   	
   }
   private void doHjjc(){
   	// The reply only logs; environment values are shown by responseEnvCommand when a TYPE_ENV
   	// frame is decoded.
   	YsDeviceAgent.getInstance().doHjjc(new CommandListener() {
		
		@Override
		public void onReply(int status, YsCommand cmd) {
			Log.d(TAG, "status: "+status);
		}
	});
   	
   }
   
   private void doSTAT(){
	   	// Status 1 shows "startTest"; the test steps themselves are shown by
	   	// responseStatusCommand.
	   	YsDeviceAgent.getInstance().doSTAT(new CommandListener() {
			
			@Override
			public void onReply(int status, YsCommand cmd) {
				Log.d(TAG, "status: "+status);
				if(status == 1){
					updateOnStart();
				}
			}
		});
	   	
   }
   
   private void doMEAL(){
       // Status 1 sends DDYHLX0, whose own status 1 then sends HJJC.
       YsDeviceAgent.getInstance().doMEAL(new CommandListener() {
	
	@Override
	public void onReply(int status, YsCommand cmd) {
		Log.d(TAG, "status: "+status);
		if(status == 1){
			doDDYHLX0();
		}
	}
});

}
   
   

   private void doDDYHLX0(){
       // Status 1 sends HJJC, the last command in the reply chain.
       YsDeviceAgent.getInstance().doDDYHLX0(new CommandListener() {
    	   
    		@Override
    		public void onReply(int status, YsCommand cmd) {
    			Log.d(TAG, "status: "+status);
    			if(status == 1){
    				doHjjc();
    			}
    		}
    	});
       
   }
   
   private void updateOnStart(){
	   mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				tvStatus.setText("startTest");				
			}
		});
   }
   
   private void updateTipFingler(){
	   mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				tvStatus.setText("insert your fingler");
				
			}
		});
   }
  
   /**
    * sMsg is final so the anonymous Runnable can capture it; the text is set later on the main
    * thread, not at the time of the call.
    */
   private void updateTestStatus(final String sMsg){
	   mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				tvStatus.setText(sMsg);
				
			}
		});
   }
	@Override
	public void onDecode(YsCommand cmd) {
		// Only result, environment and status frames are shown; TYPE_OK, TYPE_BATTERY and any
		// other type fall through the switch with no effect.
		switch(cmd.type){
		case YsCommand.TYPE_RESUlT:
			responseResultCommand(cmd);
			break;
		case YsCommand.TYPE_ENV:
			responseEnvCommand(cmd);
			break;
		case YsCommand.TYPE_SATUS:
			responseStatusCommand(cmd);
			break;
		}
		
	}
	
	private void  responseStatusCommand(YsCommand cmd){
		DevStatusCommand status = cmd.devStatusCommand;
		
		// Fields are checked in the order step, prepare, error, and only the first positive one is
		// shown; for "ERTT" the parser sets errCode 2 while testStep and finalPrepare stay 0, so
		// the error text appears. A step outside 1 to 5 would show an empty string.
		if(status.testStep >0 ){
			String sMsg = "";
			switch(status.testStep){
			case DevStatusCommand.STEP_FINGER:
				sMsg = "已插入手指,开始测试";
				break;
			case DevStatusCommand.STEP_SAVE_START:
			case DevStatusCommand.STEP_SAVE_FINISH:
			case DevStatusCommand.STEP_DATA_CAL:
				sMsg = "测试中...";
				break;
			case DevStatusCommand.STEP_FINISH:
				sMsg = "测试完成";
				break;
			}
			updateTestStatus(sMsg);
		}else if(status.finalPrepare > 0){
			updateTestStatus("自检");
		}else if(status.errCode > 0){
			updateTestStatus("测试过程发生异常");
		}
	}
	
	private void responseEnvCommand(YsCommand cmd){
		String env = cmd.envCommand.getEnvThDsc();
		String bat = cmd.envCommand.battery+"%";
		// Only ENV_CODE_NORMAL (0) starts STAT; any other code, including the unparsed default -1,
		// shows the cannot-test message with getEnvThDsc's text, which is empty for -1.
		if( cmd.envCommand.envCode == EnvCommand.ENV_CODE_NORMAL ){
			String sMsg = "环境:"+env+" 电量:"+bat+" 开始测试，放入手指";
			updateTestStatus(sMsg);
			doSTAT();
		}else{
			String sMsg = "环境:"+env+" 电量:"+bat+" 无法测试";
			updateTestStatus(sMsg);
		}
	}
	
	private void responseResultCommand(YsCommand cmd){
		YsResult result = cmd.ysResult;
		String sMsg = "glucose: "+result.glucose+" 心率:"+result.pulseRate +
				"  血氧:"+result.oxygen ;
		updateTestStatus(sMsg);
	}

	@Override
	public void prepareConnect() {
		updateTestStatus("prepareConnect");
	}

	@Override
	public void onDiable(int code) {
		updateTestStatus("onDiable");
	}

	@Override
	public void onScan(BluetoothDevice device) {
		updateTestStatus("onScan:"+device.getAddress());
	}

	@Override
	public void onScanFailure(int errorCode) {
		updateTestStatus("onScanFailure");
	}

	@Override
	public void onConnected(String address) {
		updateTestStatus("onConnected");
	}

	@Override
	public void onDisConnect(String address) {
		updateTestStatus("onDisConnect");
	}

	private void doRcvHjer(){
	}
    
}
