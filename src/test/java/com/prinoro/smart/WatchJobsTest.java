package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prinoro.smart.activity.oblavex.GtBloodTestActivity;
import com.prinoro.smart.activity.oblavex.GtDeviceActivity;
import com.prinoro.smart.activity.oblavex.GtDeviceScanActivity;
import com.prinoro.smart.activity.oblavex.GtEcgTestActivity;
import com.prinoro.smart.activity.oblavex.GtHeartRateTestActivity;
import com.prinoro.smart.activity.LoginActivity;
import com.oblavex.smartdevice.api.BleManager;
import com.oblavex.smartdevice.api.MessageManager;
import com.oblavex.smartdevice.interfaces.OnFotaCallbackListener;
import com.oblavex.smartdevice.interfaces.Progress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GtWatch;

public class WatchJobsTest extends AppTest {
    /**
     * The name is 褚 plus the number from index 9, for example 褚01 for 12900000001. Each test that
     * calls this begins with a bound watch.
     */
    private void boundWatch(String phoneNumber) {
        cloud.addUser(phoneNumber, "pw", "褚" + phoneNumber.substring(9));
        login(phoneNumber, "pw");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GtDeviceActivity.class));
        phone.tap("设备");
        phone.waitForTop(GtDeviceScanActivity.class, 2000);
        phone.waitFor("the watch", 5000, () -> phone.shows("W269-74A1"));
        phone.tap("W269-74A1");
        // Binding counts as done once the scan status contains 成功.
        phone.waitFor("the bound watch", 10000, () -> phone.text("tvScanStatus").contains("成功"));
        phone.back();
        phone.waitForTop(GtDeviceActivity.class, 2000);
        // Waiting for the working status makes the measurement taps that follow reach a ready
        // watch.
        phone.waitFor("the watch working", 10000, () -> "设备正常，欢迎使用".equals(phone.text("tvDeviceStatus")));
    }

    @Test
    public void bindTheWatchThenMeasureBloodPressure() {
        boundWatch("12900000001");
        phone.tap("血压测量");
        phone.waitForTop(GtBloodTestActivity.class, 2000);
        // A bp reading gives three numbers, which appear as high, low and pulse.
        device("watch bp 125 80 70");
        phone.tap("btStart");
        phone.waitFor("the result", 5000, () -> "125".equals(phone.text("tvHeightBlood")));
        assertEquals("80", phone.text("tvLowBlood"));
        assertEquals("70", phone.text("tvPulse"));
        phone.waitFor("the upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报"));
    }

    @Test
    public void ecgAndHeartRateTests() {
        boundWatch("12900000002");
        phone.tap("心电测量");
        phone.waitForTop(GtEcgTestActivity.class, 2000);
        // An hrv reading gives five numbers; the first two, 62 and 38, appear in the blood fields
        // of the ECG screen.
        device("watch hrv 62 38 163 45 72");
        phone.tap("btStart");
        phone.waitFor("the ECG result", 5000, () -> "ECG测量完成".equals(phone.text("tvStepTip")));
        assertEquals("62", phone.text("tvHeightBlood"));
        assertEquals("38", phone.text("tvLowBlood"));
        phone.waitFor("the upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报"));
        phone.back();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GtHeartRateTestActivity.class));
        // The heart-rate screen shows the third number of a bp reading, 66.
        device("watch bp 118 76 66");
        phone.tap("btStart");
        phone.waitFor("the heart rate", 5000, () -> "66".equals(phone.text("tvHeartrate")));
    }

    @Test
    public void theSdkConsoleSendsEachCommandAndShowsTheReplies() throws Exception {
        // The app is launched to the login screen before the console is started by intent.
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), com.prinoro.smart.activity.oblavex.test.MainActivity.class));
        phone.tap("btn_connect");
        phone.waitFor("the link", 5000, () -> phone.text("txt").contains("已连接上"));
        phone.tap("btn_synctime");
        // Each reply is printed as its order code and status; the test expects status 00 for C0,
        // D2 and D0.
        phone.waitFor("the time's answer", 5000, () -> phone.text("txt").contains("order = C0, status = 00"));
        phone.tap("btn_bind");
        phone.waitFor("the bind's answer", 5000, () -> phone.text("txt").contains("order = D2, status = 00"));
        phone.tap("btn_profile");
        phone.waitFor("the profile's answer", 5000, () -> phone.text("txt").contains("order = D0, status = 00"));
        // the SDK's firmware update goes through the wearable stack to the watch
        java.io.File firmware = java.io.File.createTempFile("watch", ".bin");
        // The firmware is a temporary file of 10,000 zero bytes.
        java.nio.file.Files.write(firmware.toPath(), new byte[10000]);
        java.util.List<Integer> progress = new java.util.ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the waiting lambda
        // reads.
        boolean[] done = new boolean[1];
        MessageManager.getInstance().setFotaListener(new OnFotaCallbackListener() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                // Any reported error is turned into an AssertionError.
                throw new AssertionError(e);
            }

            @Override
            public void onNext(Progress p) {
                progress.add(p.percent);
            }
        });
        MessageManager.getInstance().startFota(firmware, GtWatch.ADDRESS);
        phone.waitFor("the update", 5000, () -> done[0]);
        // The last progress report must reach 100 percent.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // the unbind's D2 answer ends the link
        phone.tap("btn_unbind");
        // The link's end is read from BleManager's status, not from the screen.
        phone.waitFor("the unbind", 5000, () -> BleManager.getInstance().getStatus() == BleManager.CONNECT_STATUS_DISCONNECT);
    }
}
