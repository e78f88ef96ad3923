/*
 * Drives the logged-in main screen through the test base's phone and cloud helpers: each test
 * seeds a user and readings, logs in, then taps views by id or text and waits for the expected
 * screen or text. The first test checks the home tab's latest values, status line and the screen
 * each tile opens. The second checks the data tab's chart for each kind of reading, reading the
 * plotted points through reflection in plotted(). The third swaps fragments into MainActivity's
 * container with host() and checks what each shows or opens, returning to MainActivity before the
 * next one.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.datagraphview.frame.BaseCordinate;
import com.prinoro.common.customview.datagraphview.mutiview.AnnoDataGraphViewMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataReadMuti;
import com.prinoro.smart.activity.ArchieveListActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.HaoDfActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.aiaole.AiGprsBpBindActivity;
import com.prinoro.smart.activity.ystest.YsDevActivity;

import android.webkit.WebView;

import com.prinoro.smart.activity.ConsultActivity;
import com.prinoro.smart.activity.SpecialConsultActivity;
import com.prinoro.smart.activity.SpecialListActivity;
import com.prinoro.smart.activity.UserEditActivity;
import com.prinoro.smart.fragment.ConsultHdfFragment;
import com.prinoro.smart.activity.TripActivity;
import com.prinoro.smart.activity.oblavex.GtDeviceActivity;
import com.prinoro.smart.fragment.DataFragment;
import com.prinoro.smart.fragment.HomeFragment;
import com.prinoro.smart.fragment.HomeKxejFragment;
import com.prinoro.smart.fragment.DiagnosisFragment;
import com.prinoro.smart.fragment.GlucoseFragment;
import com.prinoro.smart.fragment.MarketFragment;
import com.prinoro.smart.fragment.OcuDataWithTableFragment;
import com.prinoro.smart.fragment.UserCenterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeDataJobsTest extends AppTest {
    /**
     * Goes back one screen, then waits up to three seconds for the given activity to be on top, so
     * the next tap finds its view on that screen and not on the one being closed.
     */
    private void back(Class<? extends Activity> to) {
        phone.back();
        phone.waitForTop(to, 3000);
    }

    @Test
    public void homeShowsLatestReadingsStatusMessageAndOpensEachTile() throws Exception {
        cloud.addUser("13500000001", "pw0001", "首页");
        // The kind-1 values start with 7.2, which the marquee is later expected to show; the
        // kind-2 values start with 118, which tvDataValue1 is expected to show.
        cloud.addReading("13500000001", "1", "7.2,76,140,320,98", "1");
        cloud.addReading("13500000001", "2", "118,76", "");
        login("13500000001", "pw0001");
        phone.waitFor("the status", 5000, () -> "血糖偏高".equals(phone.text("tvStatus")));
        assertEquals("118", phone.text("tvDataValue1"));
        // Longer wait than the others: the marquee has to turn round to the glucose value before
        // 7.2 is on screen.
        phone.waitFor("the marquee turning to glucose", 7000, () -> phone.shows("7.2"));
        // With no wristband on the account the tile only raises a toast, so the check reads the
        // latest toast instead of waiting for a screen.
        phone.tap("tvDeviceWB");
        assertEquals("您还未购买智能腕表", ShadowToast.getTextOfLatestToast());

        phone.tap("llMsg");
        phone.waitForTop(MessageCenterActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("tvArchieve");
        phone.waitForTop(ArchieveListActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("tvKnowledge");
        phone.waitForTop(GlucoseKnowledgeActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("tvConsult");
        phone.waitForTop(HaoDfActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("tvDeviceWC");
        phone.waitForTop(YsDevActivity.class, 3000);
        // This screen is closed by finishing it directly, and the test then waits for MainActivity
        // to be back on top.
        phone.top().finish();
        phone.waitForTop(MainActivity.class, 3000);
        phone.tap("tvDeviceArmBp"); // no meter bound: its bind screen
        phone.waitForTop(AiGprsBpBindActivity.class, 5000);
    }

    @Test
    public void dataTabDrawsEachKindFromTheServer() throws Exception {
        cloud.addUser("13500000002", "pw0002", "数据");
        login("13500000002", "pw0002");
        phone.tap("tvData");
        // A user with no readings first gets the empty view.
        phone.waitFor("the empty view", 5000, () -> phone.shows("暂无数据"));

        // Two pressure readings arrive through the bound meter and two kind-1 readings through the
        // cloud; the second kind-1 reading has only its first value set.
        cloud.bindMeter("13500000002", "BP000001");
        device("gprs BP000001 128 82 70");
        device("gprs BP000001 142 91 75");
        cloud.addReading("13500000002", "1", "5.4,70,138,310,97", "1"); // the YS device's reading
        cloud.addReading("13500000002", "1", "7.9,null,null,null,null", "1"); // a glucose meter's
        // Leaving the data tab and coming back makes it show the readings added after its first,
        // empty, load.
        phone.tap("tvHome");
        phone.tap("tvData");
        phone.waitFor("the pressure chart", 5000, () -> phone.shows("单位:mmHg"));
        assertEquals("收缩压", phone.text("tvColorA"));
        assertEquals("舒张压", phone.text("tvColorB"));
        // A width above zero shows the chart view has been laid out, not just created.
        assertTrue(phone.find("tvFigure").getWidth() > 0);

        phone.tap("tvSwitchGlucose");
        phone.waitFor("the glucose chart", 5000, () -> phone.shows("单位:mmol/L"));
        // The glucose chart has one series, so the second legend entry is expected to be gone.
        assertTrue(!phone.shows("tvColorB"));
        // The first value of each kind-1 reading, sorted: 5.4 and 7.9.
        assertEquals("[5.4, 7.9]", plotted());
        phone.tap("tvSwitchOxygen");
        phone.waitFor("the oxygen chart", 5000, () -> phone.shows("单位:%"));
        // Traced from the seeded rows: the meter's last field is null and is plotted as 0.0, while
        // the other reading's last field gives 97.0.
        assertEquals("[0.0, 97.0]", plotted()); // the meter measures no oxygen
        phone.tap("tvSwitchBloodVelocity");
        phone.waitFor("the velocity chart", 5000, () -> phone.shows("单位:ml/s"));
    }

    @Test
    public void otherFragmentsShowInTheMainContainerAndOpenTheirScreens() throws Exception {
        cloud.addUser("13500000003", "pw0003", "碎片");
        cloud.addReading("13500000003", "1", "6.3,70,138,310,97", "3");
        login("13500000003", "pw0003");

        host(new UserCenterFragment());
        assertEquals("碎片", phone.text("tvUserName"));
        phone.tap("llConsult");
        phone.waitForTop(ConsultActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("riUserHead");
        phone.waitForTop(UserEditActivity.class, 3000);
        back(MainActivity.class);

        host(new DiagnosisFragment());
        phone.tap("专家");
        phone.waitForTop(SpecialListActivity.class, 3000);
        back(MainActivity.class);
        // Taps the first row of the latest-messages list; the tap is expected to open the special
        // consult screen.
        phone.tap(((android.widget.ListView) phone.find("lvMsgLast")).getChildAt(0));
        phone.waitForTop(SpecialConsultActivity.class, 3000);
        back(MainActivity.class);

        host(new MarketFragment());
        WebView market = (WebView) phone.find("wvMarket");
        String url = shadowOf(market).getLastLoadedUrl();
        // The market page is expected under the cloud helper's address at /store, with both a uid
        // and a token in its query.
        assertTrue(url, url.startsWith(cloud.url() + "/store?") && url.contains("uid=") && url.contains("token="));

        host(new ConsultHdfFragment());
        // Unlike HaoDfActivity's page, this fragment's page address is expected with no user query
        // part.
        assertEquals("https://health.example/externalapi/Index/openHdf", shadowOf((WebView) phone.find("wvHdf")).getLastLoadedUrl());

        // A stored value of 7.04 is expected to show with one decimal as "7.0" and be rated high.
        SharePreferenceManager.getInstance().saveTestValue(RuntimeEnvironment.getApplication(), 7.04f);
        host(new GlucoseFragment());
        assertEquals("7.0", phone.text("tvGlucoseDataValue"));
        assertEquals("偏高", phone.text("tvGlucoseDataStatus"));

        host(new OcuDataWithTableFragment());
        phone.tap("tvSwitchGlucose");
        phone.waitFor("the glucose chart", 5000, () -> phone.shows("单位:mmol/L"));

        host(new HomeFragment());
        phone.tap("tvHealthKnowledge");
        phone.waitForTop(GlucoseKnowledgeActivity.class, 3000);
        back(MainActivity.class);
        // Inside this fragment the wristband tile opens GtDeviceActivity, whereas the main home
        // tab answered the same id with a toast.
        phone.tap("tvDeviceWB");
        phone.waitForTop(GtDeviceActivity.class, 3000);
        back(MainActivity.class);

        host(new HomeKxejFragment());
        phone.tap("tvHealthKnowledge");
        phone.waitForTop(GlucoseKnowledgeActivity.class, 3000);
        back(MainActivity.class);
        phone.tap("tvTrip");
        phone.waitForTop(TripActivity.class, 3000);
        back(MainActivity.class);

        host(new DataFragment());
        // The null check is needed because the chart view may not exist yet while the fragment is
        // still loading.
        phone.waitFor("the glucose history chart", 5000, () -> phone.find("tvFigure") != null && phone.find("tvFigure").getWidth() > 0);
    }

    /** The values the data tab's chart plots, in ascending order. */
    private String plotted() throws Exception {
        // mCordinate is private in the chart view, so it is read by reflection; each reading in
        // its readDataList contributes value[0]. Sorting makes the result independent of the order
        // readings arrived in, and List.toString gives the "[5.4, 7.9]" form the assertions
        // compare against.
        Field f = AnnoDataGraphViewMuti.class.getDeclaredField("mCordinate");
        f.setAccessible(true);
        List<Float> values = new ArrayList<>();
        for (OcuDataReadMuti r : ((BaseCordinate) f.get(phone.find("tvFigure"))).readDataList) {
            values.add(r.value[0]);
        }
        Collections.sort(values);
        return values.toString();
    }

    /**
     * Replaces whatever is in llFragmentContainer on the MainActivity currently on top.
     */
    private void host(Fragment f) {
        MainActivity main = phone.top(MainActivity.class);
        main.getFragmentManager().beginTransaction().replace(R.id.llFragmentContainer, f).commit();
        // commit() only schedules the transaction, so the phone is pumped for it to run and the
        // fragment's views to appear before the caller looks them up.
        phone.pump(200);
    }
}
