/*
 * Exercises the message centre and reminders end to end: meter readings sent through device()
 * become messages for the user whose meter it is, and the centre lists, deletes and clears them.
 * Other tests check that messages arriving while the list is open are added to it, newest first,
 * that a medicine plan set up on screen notifies once simulated time passes, that a meter-reading
 * notification opens the reading, and that the test panel's notification and alarm open their
 * screens. Time-driven steps pass a span in milliseconds to phone.elapse.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.activity.FamilyMemberMedcineSetActivity;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.MedcinePointEditActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.NotifiyMedcineActivity;
import com.prinoro.smart.activity.aiaole.AiGsrsBpActivity;
import com.prinoro.smart.test.TestNotificationAlarmActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class MessageJobsTest extends AppTest {
    /**
     * Opens the message centre from the main screen's message entry and waits for it to be on top.
     */
    private void openMessages() {
        phone.tap("llMsg");
        phone.waitForTop(MessageCenterActivity.class, 2000);
    }

    @Test
    public void messagesListedThenOneDeletedBySwipingThenAll() throws Exception {
        cloud.addUser("13700000001", "pw0001", "张三");
        cloud.bindMeter("13700000001", "BM0001");
        device("gprs BM0001 128 82 70");
        device("gprs BM0001 150 95 80");
        login("13700000001", "pw0001");
        phone.pump(1000); // the home tab's own message query answers; each answer redraws an open list
        openMessages();
        // Each message text is built from the meter line's three numbers: "128 82 70" shows as
        // pressure 128/82 and heart rate 70.
        phone.waitFor("both messages", 5000, () -> phone.shows("血压128/82mmHg，心率70次/分") && phone.shows("血压150/95mmHg，心率80次/分"));

        // A left swipe on the row reveals its delete button.
        phone.swipe("血压128/82mmHg，心率70次/分", "left");
        phone.tap("删除");
        phone.waitFor("one message left", 5000, () -> !phone.shows("血压128/82mmHg，心率70次/分"));
        phone.back();
        // Reopening gets the list again; the deleted message must stay gone, not just be hidden on
        // the closed screen.
        openMessages();
        phone.waitFor("the list from the server", 5000, () -> phone.shows("血压150/95mmHg，心率80次/分"));
        assertFalse(phone.shows("血压128/82mmHg，心率70次/分"));

        phone.tap("清除");
        phone.waitFor("no messages", 5000, () -> phone.shows("暂无消息"));
        phone.back();
        openMessages();
        // Pumping after reopening gives any late answer time to arrive; the list must still be
        // empty, so the clear was kept.
        phone.pump(1000);
        assertTrue(phone.shows("暂无消息"));

        device("gprs BM0001 135 88 76"); // pushed while the centre is open
        phone.waitFor("the pushed message", 5000, () -> phone.shows("血压135/88mmHg，心率76次/分"));
        phone.back();
        phone.waitForTop(MainActivity.class, 2000);
    }

    /**
     * Returns the on-screen y of the view showing the text, so a smaller value means higher on
     * screen.
     */
    private int top(String text) {
        int[] at = new int[2];
        phone.find(text).getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void theServiceBringsNewMessagesIntoTheOpenListNewestFirst() {
        cloud.addUser("13700000005", "pw0005", "孙七");
        cloud.sendMessage("13700000005", "第一条", "早上好");
        login("13700000005", "pw0005");
        openMessages();
        phone.waitFor("the first message", 5000, () -> phone.shows("早上好"));
        cloud.sendMessage("13700000005", "第二条", "下午好");
        // Seventy seconds pass before the second message is expected, and it must arrive in the
        // open list without reopening it.
        phone.elapse(70 * 1000);
        phone.waitFor("the new message", 5000, () -> phone.shows("下午好"));
        assertTrue("newest first", top("下午好") < top("早上好"));
    }

    @Test
    public void aPlanSavedOnThePlanScreenNotifiesAtItsTimeAndOpensFamilyCare() {
        cloud.addUser("13700000002", "pw0002", "李四");
        login("13700000002", "pw0002");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), FamilyMemberMedcineSetActivity.class));
        phone.type("etTitle", "降压药");
        phone.tap(" 新增用药提醒时间点");
        phone.waitForTop(MedcinePointEditActivity.class, 2000);
        Calendar at = Calendar.getInstance();
        // The reminder point is set two minutes ahead, entered into the picker as hour and minute.
        at.add(Calendar.MINUTE, 2);
        phone.tap("llTimePoint");
        phone.type("picker_hour", String.valueOf(at.get(Calendar.HOUR_OF_DAY)));
        phone.type("picker_minute", String.valueOf(at.get(Calendar.MINUTE)));
        phone.tap("picker_ok");
        phone.type("etContent", "阿莫西林两粒");
        phone.tap("保存");
        // The first save returns to the plan screen with the new point's content listed; the
        // second save stores the plan and goes back to the main screen.
        phone.waitForTop(FamilyMemberMedcineSetActivity.class, 2000);
        assertTrue(phone.shows("阿莫西林两粒"));
        phone.tap("保存");
        phone.waitForTop(MainActivity.class, 2000);

        // Four minutes covers the two-minute point; phone.dump() is the failure message if no
        // notification appears.
        phone.elapse(4 * 60 * 1000);
        assertTrue(phone.dump(), phone.notifies("阿莫西林两粒"));
        phone.tap("降压药");
        phone.waitForTop(FamilyCareActivity.class, 5000);
        // Tapping the notification opens family care and is expected to clear it.
        assertFalse(phone.notifies("降压药"));
    }

    @Test
    public void aPushedMeterReadingShowsOnHomeAndItsNotificationOpensTheReading() throws Exception {
        cloud.addUser("13700000003", "pw0003", "王五");
        cloud.bindMeter("13700000003", "BM0003");
        cloud.addUser("13700000004", "pw0004", "赵六");
        cloud.bindMeter("13700000004", "BM0004");
        login("13700000003", "pw0003");
        device("gprs BM0004 120 80 66"); // another user's meter: not for this phone
        device("gprs BM0003 135 88 72");
        // Only the user's own meter reading is expected to notify; it also sets the home tab's tip
        // line.
        phone.waitFor("the notification", 5000, () -> phone.notifies("血压计测量结果"));
        assertEquals("血压计测量结果", phone.text("tvHealthTip"));
        assertFalse(phone.notifies("血压120/80mmHg，心率66次/分"));
        phone.tap("血压135/88mmHg，心率72次/分");
        phone.waitForTop(AiGsrsBpActivity.class, 5000);
        // The tapped reading's values reach the detail screen with their unit added.
        assertEquals("135mmHg", phone.text("tvValueHeigh"));
        assertEquals("88mmHg", phone.text("tvValueLow"));
    }

    @Test
    public void testPanelNotifiesAndItsAlarmOpensTheReminder() {
        // The test panel is reached from the login screen, with no user logged in.
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), TestNotificationAlarmActivity.class));
        phone.tap("testNotification ");
        assertTrue(phone.notifies("地塞米松、阿莫西林"));
        phone.tap(" test setAlarm");
        // Seventy seconds after the alarm is set, the reminder screen is expected on top with the
        // alarm's message.
        phone.elapse(70 * 1000);
        phone.waitForTop(NotifiyMedcineActivity.class, 2000);
        assertEquals("吃点罗布麻吧", phone.text("tvNotifyMsg"));
        phone.back();
        // Tapping the earlier notification opens family care.
        phone.tap("用药提醒");
        phone.waitForTop(FamilyCareActivity.class, 5000);
    }
}
