/*
 * Debug screen that feeds fixed command strings into the BreastCommandDecoder singleton and reacts
 * to what it decodes. Each button sends its string as UTF-8 bytes through importData, and the
 * decoder calls back onDecode, which routes result, live-data and status commands by type. The
 * activity registers itself as the decoder's listener in onCreate and clears that in onDestroy.
 * Only status commands change the on-screen text; results are logged, and live data is read but
 * not shown.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.ysdevice.BreastCommandDecoder;
import com.prinoro.smart.bussiness.ysdevice.command.DevStatusCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;
import com.prinoro.smart.main.BaseActivity;

import java.io.UnsupportedEncodingException;

public class TestCommandDecodeActivity extends BaseActivity implements View.OnClickListener,OnDecodeListener {

    private static final String TAG = "TestCommandDecodeActivity";

    TextView tvMsg;
    Button btTest1;
    Button btTest2;
    Button btTest3;
    Button btTest4;
    Button btTest5;
    Button btTest6;
    Button btTest7;
    Button btTest8;
    Button btTest9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();

        // Registered after initView, so tvMsg is already bound when the first decode callback
        // arrives.
        BreastCommandDecoder.getInstance().setOnDecodeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the singleton stops calling into this activity's views
        // once the screen is gone.
        BreastCommandDecoder.getInstance().setOnDecodeListener(null);
        super.onDestroy();
    }

    private void initView(){
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        btTest1 = (Button) findViewById(R.id.btTest1);
        btTest1.setOnClickListener(this);
        btTest2 = (Button) findViewById(R.id.btTest2);
        btTest2.setOnClickListener(this);
        btTest3 = (Button) findViewById(R.id.btTest3);
        btTest3.setOnClickListener(this);
        btTest4 = (Button) findViewById(R.id.btTest4);
        btTest4.setOnClickListener(this);
        btTest5 = (Button) findViewById(R.id.btTest5);
        btTest5.setOnClickListener(this);
        btTest6 = (Button) findViewById(R.id.btTest6);
        btTest6.setOnClickListener(this);
        btTest7 = (Button) findViewById(R.id.btTest7);
        btTest7.setOnClickListener(this);

        // Each button's label is the exact string its click handler sends, so the screen shows
        // what will be fed to the decoder.
        btTest1.setText("DDSZER0$");
        btTest2.setText("DDCWHM05$");
        btTest3.setText("DDGLU");
        btTest4.setText("S050$");
        btTest5.setText("DDXYBH98$");
        btTest6.setText("DDXHDB1645$");
        // Holds two '$'-terminated chunks in one string, which are fed to the decoder in a single
        // call.
        String fix = "DDDLZT080$DDHJER0$";
        btTest7.setText(fix);
    }

    private void doTest1(){
        importData("DDSZER0$");
    }

    private void doTest2(){
        importData("DDCWHM05$");
    }

    private void doTest3(){
        // Unlike the other test strings, this one has no trailing '$'.
        importData("DDGLU");
    }

    private void doTest4(){
        importData("S050$");
    }

    private void doTest5(){
        importData("DDXYBH98$");
    }

    private void doTest6(){
        importData("DDXHDB1645$");
    }

    private void doTest7(){
        String fix = "DDDLZT080$DDHJER0$";
        importData(fix);
    }

    private void importData(String msg){
        byte[] bytes;
        try {
            // Java platforms must support UTF-8, so the catch branch is not expected to run for
            // these strings.
            bytes = msg.getBytes("UTF-8");
            BreastCommandDecoder.getInstance().importData(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
            default:
                break;
        }
    }

    @Override
    public void onDecode(YsCommand command) {
        // Only types 4, 5 and 6 are handled; any other decoded type is ignored.
        switch (command.type){
            case 4:
                //结果命令字
                responseResultCommand(command);
                break;
            case 5:
                //实时数据命令字
                responseEnvCommand(command);
                break;
            case 6:
                //提示信息命令字
                responseStatusCommand(command);
                break;
            default:
                break;
        }
    }

    private void responseStatusCommand(YsCommand command) {
        DevStatusCommand statusCommand = command.devStatusCommand;
        // testStep takes priority. finalPrepare and errCode are checked only when testStep is 0 or
        // negative, and neither of those branches changes the UI.
        if(statusCommand.testStep>0){
            /**
             * 测试阶段
             */
            String msg = "";
            // Steps 1 to 4 also call updateTesting, but step 5 does not. A step above 5 leaves msg
            // empty, which clears tvMsg.
            switch (statusCommand.testStep){
                case  1:
                    msg = "已插入手指,开始测量";
                    updateTesting();
                    break;
                case  2:
                    msg = "测量中...";
                    updateTesting();
                    break;
                case  3:
                    msg = "测量中...";
                    updateTesting();
                    break;
                case  4:
                    msg = "测量中...";
                    updateTesting();
                    break;
                case  5:
                    msg = "测量完成";
                    break;
                default:
                    break;
            }
            tvMsg.setText(msg);
        }else if(statusCommand.finalPrepare >0){
            //准备阶段
        }else{
            int errorState = statusCommand.errCode;
            //错误阶段
        }
    }

    private void updateTesting() {
    }

    private void responseEnvCommand(YsCommand command) {
        // Reads the environment description, the battery level with a percent sign appended (80
        // becomes "80%") and the env code into locals; none of these reach the UI.
        String envCodes = command.envCommand.getEnvThDsc();
        String batteryStr = command.envCommand.battery +"%";
        int envCode = command.envCommand.envCode;
    }

    private void responseResultCommand(YsCommand command) {
        // Result commands are only written to the log through their toString.
        LogUtils.d("TestCommandDecodeActivity",command.toString());
    }
}
