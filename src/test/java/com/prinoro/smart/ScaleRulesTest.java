/*
 * Feeds raw packets straight into the measuring screen's two parse methods and checks the data and
 * error lines they write. measuring() launches the app to the login screen before starting
 * TzTestActivity, with a fixed UserBean (age 40, height 170, sex 1). The BMI shown depends on that
 * height.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.body_fat_scale.TzTestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.bodivis.scalelib.bean.UserBean;

public class ScaleRulesTest extends AppTest {
    private TzTestActivity measuring() {
        UserBean user = new UserBean();
        user.setAge(40);
        user.setHeight(170);
        user.setSex(1);
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), TzTestActivity.class).putExtra("mUser", user));
        return phone.top(TzTestActivity.class);
    }

    /**
     * Casts each int to a byte, so values above 0x7F such as 0xAC can be written plainly and wrap
     * to negative bytes.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void m1WeightPacketsWaitAndOnlyAResultPacketGivesTheMeasurement() {
        TzTestActivity test = measuring();
        test.parseOldScaleData(bytes(0xAC, 6, 0, 0, 0x02, 0xAD));
        // This packet alone leaves the data line empty.
        assertEquals("", phone.text("tvTzData"));
        test.parseOldScaleData(bytes(0xCF, 12, 1, 0, 0x02, 0xB2, 0x00, 0xE1, 0x02, 0x26, 0x01, 0x90));
        // BMI follows from the user's height: 69.0 / (1.70 × 1.70) = 23.88, shown as 23.9.
        assertEquals("体重69.0kg BMI23.9 体脂率22.5% 水分55.0% 肌肉40.0%", phone.text("tvTzData"));
        test.parseOldScaleData(bytes(0xAA, 4, 1, 1));
        // After a result has been shown, a later packet can still set the error line.
        assertEquals("错误信息:测试失败", phone.text("tvTzError"));
    }

    @Test
    public void n1PacketsFailOnTheirFlagOrGiveTheMeasurementFromASingleEndPacket() {
        TzTestActivity test = measuring();
        test.parseMINI2Data(bytes(0xBC, 1, 0x1D, 0x01, 0xD4, 0xC6, 0xC8, 0xD4));
        // This packet produces only the error line; the next one, with more bytes, gives the full
        // measurement.
        assertEquals("错误信息:小白硬件返回测试失败", phone.text("tvTzError"));
        test.parseMINI2Data(bytes(0xBC, 1, 0x1D, 0x00, 0x02, 0xB2, 0x00, 0xE1, 0x02, 0x26, 0x01, 0x90, 0xD4, 0xC6, 0xC8, 0xD4));
        assertEquals("体重69.0kg BMI23.9 体脂率22.5% 水分55.0% 肌肉40.0%", phone.text("tvTzData"));
    }
}
