/*
 * Runs the device flows through the screens, with readings queued by device(...). It binds a GPRS
 * meter by a scanned code and lists its readings newest first, measures with the Bluetooth blood
 * pressure and glucose meters and checks that the result is shown and uploaded, and drives the two
 * debug screens by their buttons. The measuring tests log in first so the upload has a session.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.aiaole.AiBloodTestActivity;
import com.prinoro.smart.activity.aiaole.AiGlucoseTestActivity;
import com.prinoro.smart.activity.aiaole.AiGprsBpBindActivity;
import com.prinoro.smart.activity.aiaole.AiGsrsBpActivity;
import com.prinoro.smart.bussiness.device.xinbiao.XBTestActivity;
import com.prinoro.smart.bussiness.device.xinbiao.XBTestV1Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceJobsTest extends AppTest {
    /**
     * Starts the screen with an explicit intent and returns it once it is the top activity,
     * waiting up to 2000.
     */
    private Activity open(Class<? extends Activity> screen) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return phone.waitForTop(screen, 2000);
    }

    @Test
    public void bindTheGprsMeterThenItsReadingsList() {
        cloud.addUser("13200000001", "pw0001", "钱爸");
        login("13200000001", "pw0001");
        phone.tap("tvDeviceArmBp");
        phone.waitForTop(AiGprsBpBindActivity.class, 2000);
        phone.tap("btScan");
        phone.waitForTop(CaptureActivity.class, 2000);
        // The meter code is typed into the capture screen's input field and confirmed with 确定.
        phone.type("input", "BM0001");
        phone.tap("确定");
        phone.waitForTop(AiGsrsBpActivity.class, 5000);
        phone.waitFor("no readings yet", 5000, () -> phone.shows("暂无测量记录"));

        // Readings are queued only after the empty list has shown, and the screen is then reopened
        // so it loads them.
        device("gprs BM0001 150 95 80");
        device("gprs BM0001 128 82 70");
        phone.back();
        phone.waitForTop(MainActivity.class, 2000);
        phone.tap("tvDeviceArmBp");
        phone.waitForTop(AiGsrsBpActivity.class, 2000);
        // The newer 128 reading must be on top, with the older 150 still listed.
        phone.waitFor("the newest reading on top", 5000, () -> "128mmHg".equals(phone.text("tvValueHeigh")));
        assertTrue(phone.shows("150"));
    }

    @Test
    public void theBiolandBpMeterMeasuresAndTheResultIsShownAndUploaded() {
        cloud.addUser("13200000003", "pw0003", "孙爸");
        login("13200000003", "pw0003");
        open(AiBloodTestActivity.class);
        phone.waitFor("the meter", 5000, () -> "设备已连接".equals(phone.text("tvStepTip")));
        device("bp 128 82 70");
        phone.tap("btStart");
        phone.waitFor("the result", 5000, () -> "128".equals(phone.text("tvHeightBlood")));
        assertEquals("82", phone.text("tvLowBlood"));
        assertEquals("70", phone.text("tvPulse"));
        assertEquals("血压测量完成", phone.text("tvStepTip"));
        phone.waitFor("the upload", 5000, () -> "数据上报成功，你可以在健康数据中查看".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBiolandGlucoseMeterIsAnsweredAndItsReadingShownAndUploaded() {
        cloud.addUser("13200000004", "pw0004", "孙妈");
        login("13200000004", "pw0004");
        open(AiGlucoseTestActivity.class);
        phone.waitFor("the meter", 5000, () -> "设备已连接".equals(phone.text("tvStepTip")));
        phone.pump(1000);
        device("glucose 6.2");
        phone.waitFor("the reading", 5000, () -> "6.2".equals(phone.text("tvHeightBlood")));
        assertEquals("血糖测量完成", phone.text("tvStepTip"));
        phone.waitFor("the upload", 5000, () -> "数据上报成功，你可以在健康数据中查看".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDebugScreensDoWhatTheirButtonsSay() {
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        open(XBTestActivity.class);
        // The button texts carry their spaces, "startWork " and "  startTest", and tap must be
        // given them exactly.
        phone.tap("startWork ");
        phone.waitFor("the BP meter", 5000, () -> "onConnected :44:A6:E5:07:95:39".equals(phone.text("tvMsg")));
        device("bp 118 76 66");
        phone.tap("  startTest");
        phone.waitFor("the result", 5000, () -> "heigh: 118 low: 76  pulse: 66".equals(phone.text("tvMsg")));
        phone.tap("endWork");
        phone.back();

        open(XBTestV1Activity.class);
        // Either the connect message or a decoded command starting "cmd: 0" counts as ready, since
        // the meter may have sent a frame already.
        phone.waitFor("the glucose meter", 5000, () -> "onConnected :44:A6:E5:04:C5:B3".equals(phone.text("tvMsg"))
                || phone.text("tvMsg").startsWith("cmd: 0"));
        phone.tap("  decoder_rpy");
        // The text is read without waiting, so decoder_rpy must update tvMsg at once.
        assertEquals("glucose: 2.8", phone.text("tvMsg"));
    }
}
