/*
 * Runs a body-fat measurement over Bluetooth LE: it scans for a scale, connects, takes readings
 * and shows either the result or an error on screen. Control passes from onCreate to initBle,
 * sacnBle, connectBle and operateBle, which picks one of two protocols by device name. The
 * "VScale" path listens for notifications, writes the user profile once a non-zero weight arrives,
 * then turns the final packet into a result. The other path requests a larger MTU and enables
 * notifications, then writes the profile and joins multi-packet results into one frame before
 * parsing. Success and failure both end in disconnect, which hides the progress bar and drops the
 * connection.
 */
package com.prinoro.smart.activity.body_fat_scale;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bodivis.scalelib.BleManager;
import cn.com.bodivis.scalelib.bean.EvaluationResultBean;
import cn.com.bodivis.scalelib.bean.UserBean;
import cn.com.bodivis.scalelib.callback.BleGattCallback;
import cn.com.bodivis.scalelib.callback.BleMtuChangedCallback;
import cn.com.bodivis.scalelib.callback.BleNotifyCallback;
import cn.com.bodivis.scalelib.callback.BleScanCallback;
import cn.com.bodivis.scalelib.callback.BleWriteCallback;
import cn.com.bodivis.scalelib.data.BleDevice;
import cn.com.bodivis.scalelib.exception.BleException;
import cn.com.bodivis.scalelib.scale.M1ScalesUtil;
import cn.com.bodivis.scalelib.scale.N1ScalesUtil;
import cn.com.bodivis.scalelib.scale.ScalesUtils;
import cn.com.bodivis.scalelib.utils.HexUtil;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The fields hold state that the asynchronous BLE callbacks share. They are written from whichever
 * thread the BleManager callbacks run on.
 */
public class TzTestActivity extends BaseActivity {
    final static String tag = "TzTestActivity";
    /**
     * Set when a matching device is found so that later scan results do not start another
     * connection. onScanFinished also reads it to decide whether to log.
     */
    private boolean isScaned = false;
    private BleDevice mBleDevice;
    private ProgressBar mProgressBar;
    private TextView mDataTv;
    private TextView mErrorTv;
    private UserBean mUser;
    /**
     * One result object is reused: it goes to every getResultData call on both paths.
     */
    private EvaluationResultBean evaluationResultBean = new EvaluationResultBean();
    /**
     * Holds hex payloads from continuation packets until the mini scale sends its end packet.
     */
    private StringBuilder strBuilder = new StringBuilder();
    /**
     * Header fields of the most recent mini-scale packet, overwritten on each call to
     * parseMINI2Data.
     */
    private int packageOrder;
    private int infoNumber;
    private int message;
    private int isTestSuccess;
    private int nextData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_dev);
        mProgressBar = findViewById(R.id.pbTzTest);
        mDataTv = findViewById(R.id.tvTzData);
        mErrorTv = findViewById(R.id.tvTzError);
        // The user profile (age, height, sex) is required by both protocols to build the download
        // packet and to compute results.
        mUser = (UserBean) getIntent().getSerializableExtra("mUser");
        initBle();
    }

    private void initBle() {
        BleManager.getInstance().init(getApplication());
        // The 20000 ms timeout applies to the manager's scan, connect and write operations.
        BleManager.getInstance().enableLog(true).setMaxConnectCount(4).setOperateTimeout(20000);
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, "当前手机不支持该蓝牙4.0", Toast.LENGTH_SHORT).show();
        } else {
            sacnBle();
        }
    }

    private void sacnBle() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                LogUtils.d(tag,"开始搜索");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                LogUtils.d(tag, bleDevice.getName() + "     name");
                // Unnamed advertisements are skipped before any equals call on the name.
                if(TextUtils.isEmpty(bleDevice.getName())){return;}
                if (!isScaned && bleDevice.getName().equals("VScale")|bleDevice.getName().equals("BodyMini1")) {
                    isScaned = true;
                    // Scanning stops before connecting, and onConnectSuccess cancels it again.
                    BleManager.getInstance().cancelScan();
                   connectBle(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (scanResultList.isEmpty() || !isScaned) {
                    LogUtils.d(tag, "扫描结束" + scanResultList.toString());
                }
            }
        });
    }

    private void connectBle(BleDevice bleDevice){
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                LogUtils.d(tag, "开始连接");
            }

            @Override
            public void onConnectFail(BleException exception) {
                LogUtils.d(tag, "连接失败   " + exception.toString());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtils.d(tag, "连接成功,bleDeviceName = " + bleDevice.getName());
                BleManager.getInstance().cancelScan();
                mBleDevice = bleDevice;
                operateBle();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                LogUtils.d(tag, "连接中断");
                // Only a disconnect that this code did not request counts as a failed measurement;
                // disconnect() itself ends connections actively.
                if (!isActiveDisConnected) {
                    BleManager.getInstance().convertBleDevice(device.getDevice());
                    measureFailure("连接中断");
                }
            }
        });
    }
    private void operateBle() {
        if (mBleDevice == null) {
            LogUtils.d(tag, "mBleDevice == null ");
            measureFailure("蓝牙设备信息为空");
            return;
        }
        // The device name selects the protocol; any name other than "VScale" uses the mini-scale
        // path.
        if ("VScale".equals(mBleDevice.getName())) {
            notifyM1();
        } else {
            // The mini scale sends long packets, so a 512-byte MTU is requested. notifyN1 runs
            // whether the request succeeds or fails, so a failed MTU change does not stop the
            // measurement.
            BleManager.getInstance().setMtu(mBleDevice, 512, new BleMtuChangedCallback() {
                @Override
                public void onSetMTUFailure(BleException exception) {
                    notifyN1();
                    LogUtils.e(tag, exception.getDescription());
                }

                @Override
                public void onMtuChanged(int mtu) {
                    LogUtils.e(tag, "onMtuChanged " + mtu);
                    notifyN1();
                }
            });
        }
    }

    private void notifyM1() {

        BleManager.getInstance().notify(mBleDevice,
                 VScaleGattAttributes.BLE_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.d(tag, "onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtils.d(tag, "onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] srcData) {
                        LogUtils.d(tag, "大白读特征值获取数据成功");
                        // Parse errors are caught here so that a bad packet ends the measurement
                        // with an error message and does not crash the callback.
                        try {
                            parseOldScaleData(srcData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            measureFailure("解析大白数据有误2");
                        }
                    }
                });
    }

    public EvaluationResultBean parseOldScaleData(byte[] srcData) {
        if (srcData != null) {
            // A packet longer than 4 bytes with bytes 2 and 3 both zero is read as a live weight
            // packet; any other packet is read as the final result.
            if (srcData.length > 4 && srcData[2] == 0x00 && srcData[3] == 0x00) {
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                float weight = scalesUtils.parseWeight(srcData);
                // A zero weight means nobody is on the scale yet, so nothing is sent. Every
                // non-zero weight packet sends the profile again.
                if (weight == 0) {
                    LogUtils.d(tag, "weight == 0");
                } else {
                    //设置用户
                    writeValueToOldScale(mUser);
                }
            } else {
                //测试完成
                LogUtils.d(tag, Arrays.toString(srcData));
                ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
                // Returns null when the scale data cannot be turned into a result, and that case
                // is reported as a failure.
                EvaluationResultBean resultData = scalesUtils.getResultData(mUser, srcData, evaluationResultBean);
                if (resultData != null) {
                    measureSuccess(resultData);
                    return resultData;
                } else {
                    measureFailure("测试失败");
                }
            }
        }
        // Also returned for null input and for weight packets, so null does not mean failure.
        return null;
    }

    private void writeValueToOldScale(UserBean mUser) {
        LogUtils.d(tag, "age " + mUser.getAge() + "height" + mUser.getHeight() + "sex" + mUser.getSex());
        ScalesUtils scalesUtils = new ScalesUtils(new M1ScalesUtil());
        // The profile is encoded by the M1 utility, matching the VScale characteristic that it is
        // written to.
        byte[] M1downData = scalesUtils.packageDownData(mUser);
        BleManager.getInstance().write(mBleDevice,
                VScaleGattAttributes.BLE_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_SCALE_SET_USER_CHARACTERISTIC_UUID,
                M1downData,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(tag, "onWriteSuccess  ");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(tag, "onWriteFailure  " + exception.getDescription());
                    }
                });
    }

    private void notifyN1() {
        BleManager.getInstance().notify(mBleDevice,
                VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_TEST_RESULT_CHARACTERISTIC_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.d(tag, "onNotifySuccess mUser ");
                        LogUtils.d(tag, "age " + mUser.getAge() + "height" + mUser.getHeight() + "sex" + mUser.getSex());
                        ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
                        // The profile is written only after notifications are on, so the scale's
                        // reply cannot be missed.
                        byte[] downData = scalesUtils.packageDownData(mUser);
                        writeValueToMini1Scale(downData);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtils.e(tag, exception.getDescription());
                        measureFailure("小白写入数据失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] srcData) {
                        LogUtils.d(tag, "接收mini数据 srcData");
                        parseMINI2Data(srcData);
                    }
                });
    }


    public void parseMINI2Data(byte[] srcData) {
        LogUtils.d(tag, "接收MINI2数据 srcData长度" + srcData.length);
        if (srcData != null) {
            // Bytes 1 to 3 are the packet order, the info number and a flag byte. Reading them
            // needs at least 4 bytes.
            packageOrder = srcData[1];
            infoNumber = srcData[2];
            message = srcData[3];
            // Bit 0 of the flag byte means the test failed, and bit 1 means more packets follow.
            // For example, 0x02 gives isTestSuccess 0 and nextData 1, so the payload is buffered.
            // 0x03 is handled as a failure before the continuation bit is checked.
            isTestSuccess = (message & 0x01);
            nextData = (message & 0x02) >> 1;
            if (isTestSuccess == 1) {
                measureFailure("小白硬件返回测试失败");
                LogUtils.d(tag, "测试失败");
                return;
            }
            if (nextData == 1) {
                String string2 = bytesToHexString(srcData);
                // Each byte becomes two hex characters, so cutting 8 characters from each end
                // removes the 4-byte header and 4-byte trailer. A 20-byte packet gives 40
                // characters and keeps characters 8 to 31, which are the 12 payload bytes.
                String string1 = string2.substring(8, string2.length() - 8);
                strBuilder.append(string1);
                ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
                // Each continuation packet is acknowledged by writing the 0x8F code packet, and
                // the scale then sends the next part.
                byte[] byteArray = scalesUtils.conversionCodeData(0x8F);
                writeValueToMini1Scale(byteArray);
            } else if (nextData == 0) {
                //结束包
                if (infoNumber == 29 && packageOrder == 1) {
                    // When infoNumber is 29 and packageOrder is 1, the end packet is passed to the
                    // parser as it arrived, without reassembly.
                    showDataToUi(srcData);
                } else {
                    // Otherwise the buffered payloads plus this packet's payload are wrapped
                    // between a fixed 4-byte head and a fixed 4-byte foot. This builds one frame
                    // in the same layout as a single-packet result.
                    byte[] head = new byte[4];
                    byte[] foot = new byte[4];
                    head[0] = Integer.valueOf(0xBC).byteValue();
                    head[1] = Integer.valueOf(0x01).byteValue();
                    head[2] = Integer.valueOf(0x1D).byteValue();
                    head[3] = Integer.valueOf(0x04).byteValue();
                    foot[0] = Integer.valueOf(0xD4).byteValue();
                    foot[1] = Integer.valueOf(0xC6).byteValue();
                    foot[2] = Integer.valueOf(0xC8).byteValue();
                    foot[3] = Integer.valueOf(0xD4).byteValue();
                    String string2 = bytesToHexString(srcData);
                    String string1 = string2.substring(8, string2.length() - 8);
                    strBuilder.append(string1);
                    strBuilder.append(bytesToHexString(foot));
                    String string3 = bytesToHexString(head);
                    // The frame is built as a hex string and converted back to bytes in one step.
                    // Both parts have an even length, so no character is lost.
                    showDataToUi(hexStringToBytes(string3 + strBuilder.toString()));
                }
            }
        }
    }

    public void showDataToUi(byte[] dstData) {
        ScalesUtils scalesUtils = new ScalesUtils(new N1ScalesUtil());
        // Uses the N1 parser. Only the mini-scale path calls this method.
        EvaluationResultBean resultData = scalesUtils.getResultData(mUser, dstData, evaluationResultBean);
        if (resultData != null) {
            LogUtils.d(tag, "showDataToUiFailed");
            measureSuccess(resultData);
        } else {
            LogUtils.d(tag, "showDataToUiFailed");
            measureFailure("小白解析数据有误");
        }
    }


    private void writeValueToMini1Scale(byte[] downData) {
        BleManager.getInstance().write(mBleDevice,
                VScaleGattAttributes.BLE_MINI_SCALE_SERVICE_UUID,
                VScaleGattAttributes.BLE_MINI_SCALE_SET_USER_CHARACTERISTIC_UUID,
                downData,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(tag, "onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(tag, "onWriteFailure  " + exception.getDescription());
                        // A failed write, whether of the profile or of an acknowledgement, ends
                        // the measurement.
                        measureFailure("写入测试者信息失败");
                    }
                });
    }

    private void measureFailure(String info) {
        // The error is shown both as a toast and in the error text view before the connection is
        // closed.
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        mErrorTv.setText("错误信息:" + info);
        disconnect();
    }

    public void measureSuccess(EvaluationResultBean result) {
        // The connection is closed before the result is shown, because no more packets are needed.
        disconnect();
        LogUtils.d(tag, result.toString());
        mDataTv.setText(result.toString());
    }

    private void disconnect() {
        mProgressBar.setVisibility(View.GONE);
        // Without a connected device there are no callbacks to clear. The progress bar is still
        // hidden.
        if (mBleDevice != null) {
            BleManager.getInstance().clearCharacterCallback(mBleDevice);
            // This disconnects every device the manager holds, not only mBleDevice.
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    private void doOnClickConnect() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDataTv.setText("");
        mErrorTv.setText("");
        // The flag must be reset, or onScanning would ignore a VScale found in the new scan.
        isScaned = false;
        sacnBle();
    }

    @Override
    protected void onDestroy() {
        // Closes the connection when the screen goes away, so that callbacks do not touch views
        // that no longer exist.
        disconnect();
        super.onDestroy();
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder("");
        // Returns null, not an empty string, for null or empty input.
        if (src == null || src.length <= 0)
            return null;
        for (int i = 0; i < src.length; i++) {
            int v = src[i];
            // Masking removes sign extension: byte -1 becomes 255, which gives "ff".
            v = v & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values are padded, so 0x05 gives "05" and every byte produces exactly
            // two characters.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 字符串转byte数组
     */
    public static byte[] hexStringToBytes(String hex) {
        // Null or empty input gives null.
        if (hex == null || hex.equals(""))
            return null;
        // The string is upper-cased before HexUtil.charToByte reads each character, so "1f" and
        // "1F" both give 0x1F.
        hex = hex.toUpperCase();
        // An odd trailing character is dropped: "ABC" gives one byte, 0xAB.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble is shifted left 4 and ORed with the low nibble. For example, '1' and
            // 'F' give 0x10 | 0x0F = 0x1F.
            d[i] = (byte) (HexUtil.charToByte(hexChars[pos]) << 4 | HexUtil.charToByte(hexChars[pos + 1]));

        }
        return d;
    }
}
