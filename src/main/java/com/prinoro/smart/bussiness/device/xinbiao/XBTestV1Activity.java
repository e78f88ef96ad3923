/*
 * A manual test screen that drives the glucose device agent singleton and its decoder from seven
 * buttons. onCreate builds the views, creates a main-looper handler, fetches the agent and runs
 * initXBDeviceAgent. That method initialises the agent with the glucose address, registers this
 * activity for decode and connection callbacks, then starts work. onResume and onPause forward to
 * the agent, and onDestroy detaches both listeners before calling onDestory. Decoded commands are
 * posted to the main handler and shown in tvMsg, while buttons five and six push fixed hex frames
 * straight into the decoder singleton.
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
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBAGlucoseResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBADecodeListener;

public class XBTestV1Activity extends Activity implements View.OnClickListener,OnXBADecodeListener, XBDeviceGlucoseAgent.ConnectListener {

    private static final String TAG = "XBTestActivity";
    XBDeviceGlucoseAgent mXBDevice;
    String defaultMacBp = "44:A6:E5:07:95:39";
    String defaultMacGlucose = "44:A6:E5:04:C5:B3";
    String defaultName = "Bioland-BPM";
    XBDeviceGlucoseAgent mDevice ;
    Handler mMainHandler;
    TextView tvMsg;
    String testReadCode = "550f000a00010000640000000000d5";
    String hexCmdRpyEncoder = "5a0b05110b020f2fc80000";
    /**
     * doTest5 converts this string to bytes and imports it into the decoder, and doTest6 does the
     * same with testDecodeRpyCmd below.
     */
    String testDecodeDevInfCmd = "55100028030208000e0680003f2e013f";
    String testDecodeRpyCmd = "550e03110b021206003200ce0000";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
        // onDecode posts its view updates through this handler, so it must exist before
        // initXBDeviceAgent registers this activity as the decode listener.
        mMainHandler = new Handler(getMainLooper());
        mXBDevice = XBDeviceGlucoseAgent.getInstance();
        initXBDeviceAgent();
    }

    @Override
    protected void onDestroy() {
        // Both listeners are set to null before onDestory runs, the reverse of the registration
        // order in initXBDeviceAgent.
        mXBDevice.setOnDecoderListener(null);
        mXBDevice.setConnectListener(null);
        mXBDevice.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mXBDevice.onResume();
    }

    @Override
    protected void onPause() {
        mXBDevice.onPause();
        super.onPause();
    }

    /**
     * Called from onCreate and again by button one, so each press re-initialises the same
     * singleton. startWork comes last so that both listeners are registered before any work
     * begins.
     */
    private void initXBDeviceAgent(){
        mXBDevice.init(this,defaultMacGlucose);
        mXBDevice.setOnDecoderListener(this);
        mXBDevice.setConnectListener(this);
        mXBDevice.startWork();
    }

    private void initView(){
        tvMsg = (TextView)findViewById(R.id.tvMsg);
        Button btTest1 = (Button)findViewById(R.id.btTest1);btTest1.setOnClickListener(this);
        Button btTest2 = (Button)findViewById(R.id.btTest2);btTest2.setOnClickListener(this);
        Button btTest3 = (Button)findViewById(R.id.btTest3);btTest3.setOnClickListener(this);
        Button btTest4 = (Button)findViewById(R.id.btTest4);btTest4.setOnClickListener(this);
        Button btTest5 = (Button)findViewById(R.id.btTest5);btTest5.setOnClickListener(this);
        Button btTest6 = (Button)findViewById(R.id.btTest6);btTest6.setOnClickListener(this);
        Button btTest7 = (Button)findViewById(R.id.btTest7);btTest7.setOnClickListener(this);

        btTest1.setText("startWork ");
        btTest2.setText("endWork");
        btTest3.setText(" reqGlucoseInfOldWithString");
        btTest4.setText(" reqGlucoseInfOldByCmd");
        btTest5.setText("  decoder_sysInf");
        btTest6.setText("  decoder_rpy");
        btTest7.setText("  testEncodeRpy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btTest1 :doTest1();break;
            case R.id.btTest2 : doTest2();break;
            case R.id.btTest3 :doTest3();break;
            case R.id.btTest4 :doTest4();break;
            case R.id.btTest5 : doTest5();break;
            case R.id.btTest6 : doTest6();break;
            case R.id.btTest7 :doTest7();break;
        }
    }

    private void doTest1(){
        initXBDeviceAgent();
    }

    private void doTest2(){
        // Acts on the same singleton as mXBDevice but, unlike onDestroy, leaves both listeners
        // registered.
        XBDeviceGlucoseAgent.getInstance().onDestory();
    }

    //重新请求血糖资料
    private void doTest3(){
        mXBDevice.doReqGlucoseInfOld();
    }
    //回复设备
    private void doTest4(){
        mXBDevice.doRply();
    }
    private void doTest5(){
        byte[] code = HexUtil2.hexToBytes(testDecodeDevInfCmd);
        XBADecoder.getInstance().importData(code);
    }
    private void doTest6(){
        byte[] code = HexUtil2.hexToBytes(testDecodeRpyCmd);
        XBADecoder.getInstance().importData(code);
    }
    private void doTest7(){
        XBDeviceGlucoseAgent.getInstance().doRpyCmdHex();

    }

    @Override
    public void onDecode(XBARevCommand rev) {
        // The runnable runs on the main looper because tvMsg may only be changed there; rev is
        // captured as an effectively final parameter.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A glucose result shows its value, and any other decoded command shows only its
                // cmd code.
                if (rev instanceof XBAGlucoseResultCmd) {
                    XBAGlucoseResultCmd result = (XBAGlucoseResultCmd) rev;
                    tvMsg.setText("glucose: " + result.glucose);
                }else{
                    tvMsg.setText("cmd: " + rev.cmd+" time: " );
                }
            }
        });
    }

    @Override
    public void onScan(BluetoothDevice device) {
        LogUtils.d(TAG,"scan a device: "+device.getAddress() +"  name: "+ device.getName());
    }

    @Override
    public void onScanFailure(int code) {

    }

    @Override
    public void prepareConnect() {

    }

    @Override
    public void onConnected(String mac) {
        tvMsg.setText("onConnected :"+mac);
    }

    @Override
    public void onDiable(int code) {
    }

    @Override
    public void onDisConnect(String mac) {
        tvMsg.setText("onDisConnect :"+mac);
    }
}
