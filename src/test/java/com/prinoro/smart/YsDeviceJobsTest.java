package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.YsDeviceTestActivity;
import com.prinoro.smart.activity.ystest.YsBleDevActivity;
import com.prinoro.smart.activity.ystest.YsBleDeviceScanActivity;
import com.prinoro.smart.activity.ystest.YsBmiEditActivity;
import com.prinoro.smart.activity.ystest.YsDeviceActivity;
import com.prinoro.smart.activity.ystest.YsDeviceScanActivity;
import com.prinoro.smart.activity.ystest.YsDevActivity;
import com.prinoro.smart.activity.ystest.YsTestResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.YsBleDevice;
import standin.YsClassicDevice;

public class YsDeviceJobsTest extends AppTest {
    @Test
    public void aGlucoseTestFromTheHomeTileToTheUploadedResult() {
        cloud.addUser("13100000001", "pw0001", "吴一");
        login("13100000001", "pw0001");
        phone.tap("tvDeviceWC");
        phone.waitForTop(YsDevActivity.class, 2000);
        // The period chosen here appears on the result page as 餐后二小时.
        phone.tap("餐后2小时");
        phone.tap("llStartTest");
        phone.tap("搜索设备");
        phone.waitForTop(YsBleDeviceScanActivity.class, 2000);
        phone.waitFor("the device", 5000, () -> phone.shows(YsBleDevice.ADDRESS));
        phone.tap(YsBleDevice.ADDRESS);
        phone.waitForTop(YsDevActivity.class, 2000);
        // On the first run the height field starts empty.
        startOnTheCurrentScreen("");
        device("ys 5.6 98 145 210 72");
        phone.waitForTop(YsTestResultActivity.class, 10000);
        assertEquals("5.6", phone.text("tvValueGlucose"));
        assertEquals("98", phone.text("tvValueOxygen"));
        assertEquals("72", phone.text("tvValuePulse"));
        assertEquals("210", phone.text("tvValueBloodVelocity"));
        // Hemoglobin is shown with one decimal, so 145 becomes 145.0.
        assertEquals("145.0", phone.text("tvValueHemoglobin"));
        assertEquals("测量时段:餐后二小时", phone.text("tvTimeSect"));
        // The shown body temperature must match the one UserManager holds in its health data.
        assertEquals(phone.text("tvValueBodyT"), UserManager.getInstance().getHealthData().temperature);
        phone.waitFor("the upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报"));

        // a second measurement in a row
        ShadowToast.reset();
        phone.back();
        phone.waitForTop(YsDevActivity.class, 2000);
        startOnTheCurrentScreen("170"); // the height given last time
        device("ys 6.4 97 140 220 75");
        phone.waitForTop(YsTestResultActivity.class, 10000);
        assertEquals("6.4", phone.text("tvValueGlucose"));
        phone.waitFor("the second upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报"));
    }

    /**
     * Checks the prefilled height, enters 170 cm and 65 kg, and returns to the measuring screen to
     * wait for the finger prompt.
     */
    private void startOnTheCurrentScreen(String heightShown) {
        phone.tap("llStartTest");
        phone.waitForTop(YsBmiEditActivity.class, 2000);
        assertEquals(heightShown, phone.text("etBmiHeight"));
        phone.type("etBmiHeight", "170");
        phone.type("etBmiWeight", "65");
        phone.tap("btSubmit");
        phone.waitForTop(YsDevActivity.class, 2000);
        phone.waitFor("the finger prompt", 10000, () -> phone.text("tvTestTip").contains("秒内将手指放入"));
    }

    @Test
    public void theOlderLeScreenMeasuresToTheResultPage() {
        cloud.addUser("13100000002", "pw0002", "吴二");
        login("13100000002", "pw0002");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), YsBleDevActivity.class));
        phone.waitForTop(YsBleDevActivity.class, 2000);
        // This screen takes height and weight on itself, with no edit screen in between.
        phone.type("etHeigh", "170");
        phone.type("etWeigh", "65");
        phone.tap("确定");
        phone.tap("tv_titlebar_right");
        phone.waitForTop(YsBleDeviceScanActivity.class, 2000);
        phone.waitFor("the device", 5000, () -> phone.shows(YsBleDevice.ADDRESS));
        phone.tap(YsBleDevice.ADDRESS);
        phone.waitForTop(YsBleDevActivity.class, 2000);
        phone.pump(1000);
        // The third period shows as 餐后二小时 and the first as 清晨空腹, as the asserts below check.
        phone.tap("tvTimeThree");
        measureOnTheOlderScreen("6.1");
        assertEquals("测量时段:餐后二小时", phone.text("tvTimeSect"));
        phone.back();
        phone.waitForTop(YsBleDevActivity.class, 2000);
        phone.tap("tvTimeOne");
        measureOnTheOlderScreen("5.2");
        assertEquals("测量时段:清晨空腹", phone.text("tvTimeSect"));
    }

    private void measureOnTheOlderScreen(String glucose) {
        phone.tap("llStartTest");
        // Six seconds pass after start before the reading is set; the result may then take up to
        // 15 s.
        phone.pump(6000);
        device("ys " + glucose + " 97 138 205 80");
        phone.waitForTop(YsTestResultActivity.class, 15000);
        assertEquals(glucose, phone.text("tvValueGlucose"));
    }

    @Test
    public void theClassicScreenFindsTheDeviceAndMeasuresOverRfcomm() {
        cloud.addUser("13100000003", "pw0003", "吴三");
        login("13100000003", "pw0003");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), YsDeviceActivity.class));
        phone.tap("tv_titlebar_right");
        phone.waitForTop(YsDeviceScanActivity.class, 2000);
        phone.waitFor("the device", 8000, () -> phone.shows(YsClassicDevice.ADDRESS));
        phone.tap(YsClassicDevice.ADDRESS);
        phone.waitForTop(YsDeviceActivity.class, 2000);
        phone.elapse(26 * 1000); // the agent's next look for its device
        // The start button is shown once the link is up.
        phone.waitFor("the link", 5000, () -> phone.shows("llStartTest"));
        phone.tap("llStartTest");
        phone.pump(6000);
        device("ys 7.2 96 150 220 76");
        phone.waitForTop(YsTestResultActivity.class, 15000);
        assertEquals("7.2", phone.text("tvValueGlucose"));
    }

    @Test
    public void theTestScreensDoWhatTheirButtonsSay() {
        cloud.addUser("13100000004", "pw0004", "吴四");
        login("13100000004", "pw0004");
        // the classic picker remembers the device
        phone.start(new Intent(RuntimeEnvironment.getApplication(), YsDeviceActivity.class));
        phone.tap("tv_titlebar_right");
        phone.waitFor("the device", 8000, () -> phone.shows(YsClassicDevice.ADDRESS));
        phone.tap(YsClassicDevice.ADDRESS);
        phone.waitForTop(YsDeviceActivity.class, 2000);
        phone.back();

        // The test screen connects to the device picked just above.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), YsDeviceTestActivity.class));
        phone.tap("连接设备");
        phone.waitFor("the link", 8000, () -> "onConnected".equals(phone.text("tvDevStatus")));
        phone.tap("SDZC 唤醒");
        phone.waitFor("the started test", 5000, () -> "startTest".equals(phone.text("tvDevStatus")));
        device("ys 5.0 99 140 200 70");
        // The status line shows glucose, heart rate and oxygen from the reading.
        phone.waitFor("the result", 8000, () -> "glucose: 5.0 心率:70  血氧:99".equals(phone.text("tvDevStatus")));
    }
}
