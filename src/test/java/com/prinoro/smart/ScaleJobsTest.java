package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.smart.activity.body_fat_scale.TZTestResultActivity;
import com.prinoro.smart.activity.body_fat_scale.TZUserEditActivity;
import com.prinoro.smart.activity.body_fat_scale.TzTestActivity;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScaleJobsTest extends AppTest {
    private void familyHead(String phoneNumber, String name) {
        cloud.addUser(phoneNumber, "pw", name);
        cloud.setBirthday(phoneNumber, "1986-03-15");
        cloud.addFamily(phoneNumber, name + "家");
        login(phoneNumber, "pw");
    }

    @Test
    public void aMemberStepsOnTheScaleAndTheMeasurementIsShown() {
        familyHead("13000000001", "冯一");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), TZUserEditActivity.class));
        phone.type("etBmiHeight", "172");
        phone.type("etBmiWeight", "68");
        device("scale 68.5 22.4 55.1 40.2");
        phone.tap("btSubmit");
        phone.waitForTop(TzTestActivity.class, 2000);
        phone.waitFor("the measurement", 15000, () -> phone.text("tvTzData").startsWith("体重68.5kg BMI23.2 体脂率22.4%"));
        assertEquals("", phone.text("tvTzError"));
    }

    @Test
    public void theResultPageShowsAndUploads() {
        familyHead("13000000002", "冯二");
        YsResult r = new YsResult();
        r.glucose = "5.4";
        r.oxygen = "98";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TZTestResultActivity.class)
                .putExtra("ysResultContent", r).putExtra("ysUidSel", UserManager.getInstance().uid).putExtra("ysResultTime", 0);
        phone.start(intent);
        assertEquals("5.4", phone.text("tvValueGlucose"));
        phone.waitFor("the upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报成功"));
    }
}
