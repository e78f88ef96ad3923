/*
 * Manual test screen for XBDeviceAgent: each button calls one agent action, such as start,
 * teardown, hex requests or a local decode of a fixed frame. The activity also serves as the
 * agent's decode and connection listener and shows results in tvMsg. Decode callbacks are posted
 * to the main thread before touching the view, while connection callbacks set the text directly.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblavex.smartdevice.protocol.HexUtil2;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpErrCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpProcessCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBDecodeListener;

/**
 * test xinbiao ble
 */
public class XBTestActivity extends Activity implements View.OnClickListener, OnXBDecodeListener,
        XBDeviceAgent.ConnectListener {
    private final static String TAG = "XBTestActivity";
    TextView tvMsg;
    /**
     * Same singleton that the other handlers reach through getInstance; cached in onCreate.
     */
    XBDeviceAgent mXBDevice;

    /**
     * The blood-pressure address is passed to init in doTest1 as serialId. Scans then report only
     * that device, and it is connected as soon as it is seen.
     */
    String defaultMacBp = "44:A6:E5:07:95:39";
    String defaultMacGlucose = "44:A6:E5:04:C5:B3";
    String defaultName = "Bioland-BPM";

    /**
     * Hex frame that doTest4 feeds to the decoder so decoding can be exercised without a device.
     */
    String testReadCode = "550f000a00010000640000000000d5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();

        // Bound to the main looper so onDecode can update the view whatever thread delivers the
        // callback.
        mMainHandler = new Handler(getMainLooper());

        mXBDevice = XBDeviceAgent.getInstance();
    }


    /**
     * onResume and onPause do not forward to the agent. It starts only from btTest1 and is torn
     * down by btTest2 or when this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        XBDeviceAgent.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void initXBDeviceAgent() {
        // The activity itself is the context, which the agent needs as an Activity when it prompts
        // to enable Bluetooth. The blood-pressure address becomes the scan filter.
        XBDeviceAgent.getInstance().init(this, defaultMacBp);
        XBDeviceAgent.getInstance().setOnDecoderListener(this);
        XBDeviceAgent.getInstance().setConnectListener(this);
        // Listeners are set before startWork, so the first prepareConnect and scan reports already
        // reach this activity.
        XBDeviceAgent.getInstance().startWork();
    }

    private void initView() {
        tvMsg = (TextView) findViewById(R.id.tvMsg);

        Button bt1 = (Button) findViewById(R.id.btTest1);
        bt1.setOnClickListener(this);
        Button bt2 = (Button) findViewById(R.id.btTest2);
        bt2.setOnClickListener(this);
        Button bt3 = (Button) findViewById(R.id.btTest3);
        bt3.setOnClickListener(this);
        Button bt4 = (Button) findViewById(R.id.btTest4);
        bt4.setOnClickListener(this);
        Button bt5 = (Button) findViewById(R.id.btTest5);
        bt5.setOnClickListener(this);
        Button bt6 = (Button) findViewById(R.id.btTest6);
        bt6.setOnClickListener(this);
        Button bt7 = (Button) findViewById(R.id.btTest7);
        bt7.setOnClickListener(this);
        bt1.setText("startWork ");
        bt2.setText("endWork");
        bt3.setText(" reqGlucoseInfOld");
        bt4.setText("  decode sys Inf");
        bt5.setText("  requestInf");
        bt6.setText("  startTest");
        bt7.setText("  requestGlucoseDevInf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btTest1:
                doTest1();
                break;

            case R.id.btTest2:
                doTest2();
                break;

            case R.id.btTest3:
                doTest3();
                break;

            case R.id.btTest4:
                doTest4();
                break;
            case R.id.btTest5:
                doTest5();
                break;
            case R.id.btTest6:
                doTest6();
                break;
            case R.id.btTest7:
                doTest7();
                break;
        }

    }

    private void doTest1() {
        initXBDeviceAgent();
    }

    private void doTest2() {
        // Full teardown of the agent; btTest1 must be pressed again to re-init and rebind.
        XBDeviceAgent.getInstance().onDestory();
    }

    private void doTest3() {
        XBDeviceAgent.getInstance().doReqGlucoseInfOld();
    }

    private void doTest4() {
        byte[] data = HexUtil2.hexToBytes(testReadCode);
        // Goes straight to XBDecoder and skips Bluetooth entirely.
        XBDecoder.getInstance().importData(data);
    }

    private void doTest5() {
        mXBDevice.doReqInf();
    }

    private void doTest6() {
        // A false result means the agent did not send the command, shown as a not-connected toast.
        if (!mXBDevice.doStartTest()) {
            ToastUtils.showShortToast(this, "设备未连接");
        }
    }

    private void doTest7() {
        XBDeviceAgent.getInstance().doReqGlucoseInf();
    }


    Handler mMainHandler;

    @Override
    public void onDecode(final XBRevCommand command) {
        // Only the three measurement command types change the text; any other decoded command is
        // ignored.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (command instanceof XBpProcessCmd) {
                    XBpProcessCmd xbpProcessCmd = (XBpProcessCmd) command;
                    tvMsg.setText("pulse: " + xbpProcessCmd.hasHeartBeat + "  pressure: " + xbpProcessCmd.pressure);
                } else if (command instanceof XBpResultCmd) {
                    XBpResultCmd xBpResultCmd = (XBpResultCmd) command;
                    tvMsg.setText("heigh: " + xBpResultCmd.heigh + " low: " + xBpResultCmd.low + "  pulse: " + xBpResultCmd.pulse);
                } else if (command instanceof XBpErrCmd) {
                    XBpErrCmd xBpErrCmd = (XBpErrCmd) command;
                    tvMsg.setText("errCode: " + xBpErrCmd.errCode);
                }
            }
        });

    }

    @Override
    public void onScan(BluetoothDevice device) {
        // Only logged; connecting is left to the agent's own filter match.
        LogUtils.d(TAG, "scan a device: " + device.getAddress() + "  name: " + device.getName());
    }

    @Override
    public void onDiable(int type) {

    }

    @Override
    public void onScanFailure(int errorCode) {

    }

    @Override
    public void prepareConnect() {

    }

    @Override
    public void onConnected(String ssid) {
        // Replaces whatever the last decode wrote to tvMsg.
        tvMsg.setText("onConnected :" + ssid);
    }

    @Override
    public void onDisConnect(String ssid) {
        tvMsg.setText("onDisConnect :" + ssid);

    }
}
