/*
 * Covers the knowledge and consultation screens: each test logs in a seeded user, reaches a screen
 * by a home tile or with open(), then checks a list, a web page address or sent messages. loaded()
 * reads the last address a WebView was asked to load from its Robolectric shadow, so the page
 * itself is not fetched. startingWith() finds a row by the start of its text, for rows whose full
 * text is not known in advance.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.prinoro.smart.activity.ConsultActivity;
import com.prinoro.smart.activity.DoctorAskActivity;
import com.prinoro.smart.activity.DoctorDetailActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeDetailActivity;
import com.prinoro.smart.activity.HaoDfActivity;
import com.prinoro.smart.activity.SpecialConsultActivity;
import com.prinoro.smart.activity.SpecialKindActivity;
import com.prinoro.smart.activity.SpecialListActivity;
import com.prinoro.smart.activity.TestEMActivity;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.start.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KnowledgeConsultJobsTest extends AppTest {
    /**
     * Starts the screen with an explicit intent and returns it once it is on top, waiting up to
     * two seconds.
     */
    private Activity open(Class<? extends Activity> screen) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        return phone.waitForTop(screen, 2000);
    }

    private String loaded(String webViewId) {
        return shadowOf((WebView) phone.find(webViewId)).getLastLoadedUrl();
    }

    // a department's row also shows its count of doctors, as "内分泌科（4）"
    private static android.view.View startingWith(android.view.View v, String prefix) {
        // Depth-first in child order: the view itself is tested first, then each child's subtree,
        // and the first match wins. A view that is neither a TextView nor a ViewGroup, or a tree
        // with no match, gives null.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(prefix)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = startingWith(((android.view.ViewGroup) v).getChildAt(i), prefix);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void knowledgeListOpensTheArticle() {
        cloud.addUser("13900000011", "pw0011", "孙一");
        login("13900000011", "pw0011");
        phone.tap("tvKnowledge");
        phone.waitForTop(GlucoseKnowledgeActivity.class, 2000);
        phone.waitFor("the articles", 5000, () -> phone.shows("家庭测量血压的正确方法"));
        phone.tap("家庭测量血压的正确方法");
        phone.waitForTop(GlucoseKnowledgeDetailActivity.class, 2000);
        // The article is expected at the cloud helper's address under /news/2.html.
        assertEquals(cloud.url() + "/news/2.html", loaded("wvKnowledge"));
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        cloud.addUser("13900000012", "pw0012", "孙二");
        login("13900000012", "pw0012");
        phone.tap("tvConsult");
        phone.waitForTop(HaoDfActivity.class, 2000);
        // The address ends with the uid UserManager holds after login, so it depends on login
        // having finished.
        assertEquals("https://service.example/externalapi/Index/openHdf?uid=" + UserManager.getInstance().uid, loaded("wvHdf"));
    }

    @Test
    public void consultChatSendsTwoMessagesAndListsBothWhenReopened() {
        cloud.addUser("13900000013", "pw0013", "孙三");
        login("13900000013", "pw0013");
        open(ConsultActivity.class);
        for (String msg : new String[]{"最近血压偏高怎么办", "早上起床头晕"}) {
            phone.type("etFeedMsg", msg);
            phone.tap("btSendMsg");
            // Waiting for both the message and an empty input field makes sure one send has
            // finished before the next message is typed.
            phone.waitFor("the sent message", 5000, () -> phone.shows(msg) && "".equals(phone.text("etFeedMsg")));
        }
        phone.back();
        // A freshly opened ConsultActivity must list both messages, so they are not only held by
        // the screen that was closed.
        open(ConsultActivity.class);
        phone.waitFor("both messages", 5000, () -> phone.shows("最近血压偏高怎么办") && phone.shows("早上起床头晕"));
        open(TestEMActivity.class);
        phone.waitFor("the same conversation", 5000, () -> phone.shows("最近血压偏高怎么办"));
    }

    @Test
    public void doctorsByDepartmentListDetailAndAFreeQuestion() {
        cloud.addUser("13900000014", "pw0014", "孙四");
        login("13900000014", "pw0014");
        open(SpecialKindActivity.class);
        phone.waitFor("the departments", 3000, () -> phone.shows("内科"));
        phone.tap("内科");
        // The department list opened by the tap is looked for in the last window in
        // Phone.windows().
        android.view.View child = startingWith(Phone.windows().get(Phone.windows().size() - 1), "内分泌科（");
        phone.tap(child);
        // Picking a department is expected to close the list, so the parent name is no longer on
        // screen.
        assertTrue(!phone.shows("内科"));

        open(SpecialListActivity.class);
        phone.waitFor("the doctors", 5000, () -> phone.find("tvSpecialName") != null);
        // The first doctor's name is read from the list, then tapped, and the detail screen must
        // show the same name.
        String name = phone.text("tvSpecialName");
        phone.tap(name);
        phone.waitForTop(DoctorDetailActivity.class, 2000);
        assertEquals(name, phone.text("tvName"));

        open(SpecialConsultActivity.class);
        assertTrue(loaded("wvSpecialConsult").startsWith("https://"));

        open(DoctorAskActivity.class);
        phone.type("etName", "孙四");
        phone.tap("女");
        phone.type("etAsk", "经常头晕是什么原因");
        phone.tap("提交");
        // The question screen closes itself on success; the toast is read only after it has gone.
        phone.waitFor("the answer", 5000, () -> !(phone.top() instanceof DoctorAskActivity));
        assertEquals("您的健康问题提交成功，即将返回", ShadowToast.getTextOfLatestToast());
    }
}
