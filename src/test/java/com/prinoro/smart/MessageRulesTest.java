/*
 * Checks MessageCenter and ScheduleManager rules directly on their singletons, plus two screen
 * flows, one for a pushed notification and one for a missing plan. listenedCenter() registers a
 * listener that copies each batch into heard, so a test can count how many batches reached
 * listeners and read their content, while message() builds a bean holding only an id. The plan
 * test saves through ScheduleManager, asks for the reminders due in a time window, then drops the
 * singletons and expects a fresh manager to still have what was saved.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.smart.activity.FamilyMemberMedcineSetActivity;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.message.beans.AiBpMeasureNotifyBean;
import com.prinoro.smart.bussiness.message.beans.MessageBean;
import com.prinoro.smart.bussiness.message.beans.MessageJPushNotifyBean;
import com.prinoro.smart.bussiness.message.beans.MessageNotifyBean;
import com.prinoro.smart.bussiness.schedule.ScheduleManager;
import com.prinoro.smart.bussiness.schedule.beans.ScheduldBean;
import com.prinoro.smart.bussiness.schedule.beans.ScheduleDay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.PushChannel;

public class MessageRulesTest extends AppTest {
    private static MessageBean message(long id) {
        MessageBean m = new MessageBean();
        m.user_word_id = id;
        return m;
    }

    /**
     * One entry per batch handed to the listener, in the order the batches came.
     */
    private final List<List<MessageBean>> heard = new ArrayList<>();

    private MessageCenter listenedCenter() {
        MessageCenter center = MessageCenter.getInstance();
        center.registOnMessageListener(batch -> {
            // The batch is copied so the record cannot change if the list passed in is modified
            // afterwards.
            heard.add(new ArrayList<>(batch));
            return null;
        });
        return center;
    }

    @Test
    public void batchesMergeNewestFirstWithoutDuplicatesAndResumeAfterTheNewest() {
        MessageCenter center = listenedCenter();
        // First batch ids 3 and 1, second 3 and 5: the merged list is expected as 5, 3, 1 with 3
        // kept once. The second call returns "5", the newest id, which the test name calls the
        // point to resume from.
        center.onNewMessageReceive(Arrays.asList(message(3), message(1)));
        assertEquals("5", center.onNewMessageReceive(Arrays.asList(message(3), message(5))));
        List<Long> ids = new ArrayList<>();
        for (MessageBean m : center.getMessage()) {
            ids.add(m.user_word_id);
        }
        assertEquals(Arrays.asList(5L, 3L, 1L), ids);
        // Two batches, two listener calls, even though one id was a duplicate.
        assertEquals(2, heard.size());
    }

    @Test
    public void pushPayloadsAreParsedForTheListenersOnly() {
        MessageCenter center = listenedCenter();
        // A JSON payload supplies title and uw_content; a plain-text payload becomes the content,
        // with the second argument as title; an empty payload reaches no listener. None of them
        // end up in getMessage().
        center.updateReceiveMsg("{\"title\":\"预警\",\"uw_content\":\"血压偏高\"}", "推送");
        center.updateReceiveMsg("今天记得测量", "提醒");
        center.updateReceiveMsg("", "空");
        assertEquals(2, heard.size());
        assertEquals("预警", heard.get(0).get(0).title);
        assertEquals("血压偏高", heard.get(0).get(0).uw_content);
        assertEquals("提醒", heard.get(1).get(0).title);
        assertEquals("今天记得测量", heard.get(1).get(0).uw_content);
        assertTrue(center.getMessage().isEmpty());

        MessageJPushNotifyBean reading = new MessageJPushNotifyBean();
        // An extra of type 5 is parsed into an AiBpMeasureNotifyBean, and its numeric values come
        // back as strings such as "134".
        reading.setExtra("{\"data\":{\"id\":\"1092\",\"value1\":134,\"value2\":85,\"value3\":75,"
                + "\"value4\":\"2018-08-09 15:11:01\"},\"time\":1533798661,\"type\":5}");
        AiBpMeasureNotifyBean bp = (AiBpMeasureNotifyBean) reading.eExtra.objData;
        assertEquals("134", bp.value1);
        assertEquals("85", bp.value2);
        assertEquals("2018-08-09 15:11:01", bp.value4);
        MessageJPushNotifyBean plan = new MessageJPushNotifyBean();
        // Type "3" is kept as given, but no data object is built for it.
        plan.setExtra("{\"type\":\"3\",\"time\":\"2016-08-25 11:55:03\",\"data\":{\"en_id\":400}}");
        assertEquals("3", plan.eExtra.type);
        assertNull(plan.eExtra.objData);
        MessageJPushNotifyBean broken = new MessageJPushNotifyBean();
        // Text that is not JSON leaves type null instead of throwing.
        broken.setExtra("not json");
        assertNull(broken.eExtra.type);
    }

    @Test
    public void aNotificationWithoutAReadingOpensTheMessageCentre() throws Exception {
        cloud.addUser("13700000011", "pw0011", "周八");
        login("13700000011", "pw0011");
        // The push goes to the alias the app registered for the logged-in user; an extra of type
        // "1" with empty data is expected to open the message centre when tapped.
        PushChannel.deliver(cn.jpush.android.api.JPushInterface.getAlias(), new JSONObject().put("title", "家庭通知")
                .put("alert", "家长更新了家庭信息").put("extra", "{\"type\":\"1\",\"time\":\"2026-12-17 10:00:00\",\"data\":{}}"));
        phone.waitFor("the notification", 5000, () -> phone.notifies("家长更新了家庭信息"));
        phone.tap("家长更新了家庭信息");
        phone.waitForTop(MessageCenterActivity.class, 5000);
    }

    @Test
    public void aPlanFiresInTheWindowOfItsTimeAndIsKeptOverARestart() throws Exception {
        ScheduleManager manager = ScheduleManager.getInstance();
        ScheduldBean plan = manager.getNewScheduleBean();
        plan.scheduleType = ScheduldBean.SCHEDULE_MEDCINE;
        plan.title = "降压药";
        ScheduleDay day = new ScheduleDay();
        day.hour = 8;
        day.minute = 30;
        day.content = "一粒";
        plan.addScheduleDay(day);
        manager.saveSchedule(plan.id, plan);
        // A second, empty plan is also saved under id 0; the checks below expect it neither due
        // nor listed among medicine plans.
        manager.saveSchedule(0, manager.getNewScheduleBean());

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 30);
        long at = c.getTimeInMillis();
        // The window runs from one second before the 8:30 moment to 59 seconds after, so it
        // contains the point and exactly that one plan is due.
        List<MessageNotifyBean> due = manager.checkScheduleOnTime(at - 1000, at + 59000);
        assertEquals(1, due.size());
        assertEquals("降压药", due.get(0).title);
        assertEquals("一粒", due.get(0).message);
        // A window starting one second after the moment is expected empty, so the point is due
        // only in a window whose start is at or before it.
        assertTrue(manager.checkScheduleOnTime(at + 1000, at + 61000).isEmpty());

        plan.title = "降压药（早）";
        // Saving again under the same id replaces the plan, so after the reload one plan with the
        // new title is expected.
        manager.saveSchedule(plan.id, plan);
        dropSingletons();
        List<ScheduldBean> kept = ScheduleManager.getInstance().getMedcineSchedules();
        assertEquals(1, kept.size());
        assertEquals("降压药（早）", kept.get(0).title);
    }

    @Test
    public void aPlanThatIsGoneClosesThePlanScreen() {
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberMedcineSetActivity.class);
        // No plan exists with id 99, so the screen is expected to close at once rather than stay
        // on top.
        phone.start(intent.putExtra("medcineId", 99L));
        assertFalse(phone.top() instanceof FamilyMemberMedcineSetActivity);
    }
}
