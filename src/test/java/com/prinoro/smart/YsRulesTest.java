/*
 * Tests the device frame decoder and the measurement-info screen. The decoder tests feed ASCII
 * text to the shared decoder singleton and collect every command its listener reports into got.
 * This shows how '$'-ended frames are joined across feeds, split within one feed, and merged into
 * one growing result. The last test drives the screen through the test phone and reads the stored
 * BMI.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.smart.activity.ystest.YsBmiEditActivity;
import com.prinoro.smart.bussiness.ysdevice.BreastCommandDecoder;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class YsRulesTest extends AppTest {
    /**
     * Filled by the listener each decoder test installs; JUnit builds a new test object per test,
     * so each test starts with it empty.
     */
    private final List<YsCommand> got = new ArrayList<>();

    private void feed(String text) {
        BreastCommandDecoder.getInstance().importData(text.getBytes(StandardCharsets.US_ASCII));
    }

    private YsCommand last() {
        return got.get(got.size() - 1);
    }

    @Test
    public void framesAreJoinedAndSplitAndTheResultGrowsUntilReset() {
        BreastCommandDecoder.getInstance().setOnDecodeListener(got::add);
        // A frame with no closing '$' yet produces no command; the next feed completes it, so
        // "DDGLU" then "S050$" decode as one frame with glucose "5.0".
        feed("DDGLU");
        assertTrue(got.isEmpty());
        feed("S050$");
        assertEquals("5.0", last().ysResult.glucose);
        // Two frames in one feed give two commands, at indexes 1 and 2 after the glucose one.
        feed("DDDLZT080$DDHJER3$");
        assertEquals(YsCommand.TYPE_BATTERY, got.get(1).type);
        assertEquals(80, got.get(1).batteryCommand.battery);
        assertEquals(YsCommand.TYPE_ENV, got.get(2).type);
        assertEquals(3, got.get(2).envCommand.envCode);
        feed("DDCSZY0569801452 10$".replace(" ", "") + "DDCSZE250500365400$DDXYBH97$DDXHDB1380$DDXLSD190$"
                + "DDHJWD251$DDHJSD480$DDTBWD366$DDTBSD410$DDXTMB075$DDCSZS072$");
        // The last command's result holds readings from every frame of the batch, not only from
        // the last frame.
        YsResult r = last().ysResult;
        assertEquals("5.6", r.glucose);
        assertEquals("97", r.oxygen);
        assertEquals("138.0", r.hemoglobin);
        assertEquals("190", r.bloodVelocity);
        assertEquals("25.1", r.ambientTemperature);
        assertEquals("48.0", r.ambientHumidity);
        assertEquals("36.6", r.bodyTemperature);
        assertEquals("41.0", r.bodyHumidity);
        assertEquals("72", r.pulseRate);
        assertTrue(r.isFinish);
        // After resetCommand the next result starts empty: glucose, set before, reads null while
        // the new oxygen value is present.
        BreastCommandDecoder.getInstance().resetCommand();
        feed("DDXYBH95$");
        assertNull(last().ysResult.glucose);
        assertEquals("95", last().ysResult.oxygen);
    }

    @Test
    public void errorFramesCarryTheirCodes() {
        BreastCommandDecoder.getInstance().setOnDecodeListener(got::add);
        // Five frames give four commands: the unknown XXNOPE frame is expected to produce none.
        feed("CCERRO$CCERDY$DDCWHM05$CCJSOK$XXNOPE$");
        assertEquals(4, got.size());
        assertEquals(1, got.get(0).devStatusCommand.errCode);
        assertEquals(5, got.get(1).devStatusCommand.errCode);
        assertEquals(5, got.get(2).ysResult.errCode);
        assertEquals(YsCommand.TYPE_OK, got.get(3).type);
    }

    @Test
    public void theMeasurementInfoNeedsAHeightFrom30cmAndAWeightFrom2kg() {
        cloud.addUser("13100000011", "pw0011", "郑一");
        login("13100000011", "pw0011");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), YsBmiEditActivity.class));
        // A 25 cm height is refused with the height prompt, even with a valid weight.
        phone.type("etBmiHeight", "25");
        phone.type("etBmiWeight", "65");
        phone.tap("btSubmit");
        assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
        phone.type("etBmiHeight", "170");
        // With the height valid, a 1 kg weight brings the weight prompt, and the screen stays
        // open.
        phone.type("etBmiWeight", "1");
        phone.tap("btSubmit");
        assertEquals("请输入体重", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof YsBmiEditActivity);
        phone.type("etBmiWeight", "65");
        phone.tap("btSubmit");
        assertFalse(phone.top() instanceof YsBmiEditActivity);
        // 65 kg / (1.70 m)² = 65 / 2.89 ≈ 22.49, the BMI the screen stored on a valid submit.
        assertEquals(22.49f, SharePreferenceManager.getInstance().getBMI(RuntimeEnvironment.getApplication()), 0.01f);
    }
}
