/*
 * Covers the body-fat scale screens. A user with a birthday enters height and weight, the scale
 * reply is set through device(...), and the screen's measurement line is checked. A second test
 * opens the result page from a YsResult and waits for its upload toast. The helpers log in first,
 * so the screens find a current user.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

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
    /**
     * Gives a user with a birthday and a family, then logs in; the result-page test starts from
     * here.
     */
    private void familyHead(String phoneNumber, String name) {
        cloud.addUser(phoneNumber, "pw", name);
        cloud.setBirthday(phoneNumber, "1986-03-15");
        cloud.addFamily(phoneNumber, name + "家");
        login(phoneNumber, "pw");
    }

    @Test
    public void aUserWithABirthdayAndNoFamilyStepsOnTheScaleTwice() {
        cloud.addUser("13000000001", "pw", "冯一");
        cloud.setBirthday("13000000001", "1986-03-15");
        login("13000000001", "pw");
        // Two sessions in a row, with back in between, show that a fresh edit screen still reads
        // the scale.
        stepOnTheScale("68.5 22.4 55.1 40.2", "体重68.5kg BMI23.2 体脂率22.4%");
        phone.back();
        stepOnTheScale("68.1 22.0 55.3 40.4", "体重68.1kg BMI23.0 体脂率22.0%");
    }

    private void stepOnTheScale(String values, String shown) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), TZUserEditActivity.class));
        phone.type("etBmiHeight", "172");
        phone.type("etBmiWeight", "68");
        // The scale reply is set before btSubmit opens the test screen that reads it.
        device("scale " + values);
        phone.tap("btSubmit");
        phone.waitForTop(TzTestActivity.class, 2000);
        // Only the start of the line is compared, with a 15 s limit for the measurement to arrive.
        phone.waitFor("the measurement", 15000, () -> phone.text("tvTzData").startsWith(shown));
        // An empty error line means no failure was reported during the measurement.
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
        // String.valueOf turns a missing toast into "null", so contains never hits a null pointer.
        phone.waitFor("the upload", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("上报成功"));
    }
}
