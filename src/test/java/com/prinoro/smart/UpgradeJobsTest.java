/*
 * Exercises the app upgrade check. After login, if a check is due, the app asks the cloud for the
 * latest version and may show UpgradeActivity. The tests cover the optional offer, the manual
 * check from the More tab, handing the download to the installer, the seven-day interval, a forced
 * version, an unchanged version and a failed download. Two pieces of state shape each run: the
 * last-check time kept in SharePreferenceManager, and the versions the cloud publishes, which are
 * set before login or before the download.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.bussiness.appupgrade.UpdateAgent;
import com.prinoro.smart.bussiness.appupgrade.UpgradeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UpgradeJobsTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000; 6 and 8 days are 518,400,000 and 691,200,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Logs in with the last version check this long ago (0: never checked). */
    private void loginCheckedAgo(String phoneNumber, String password, long ago) {
        // With ago at 0 nothing is saved, so no earlier check is on record.
        if (ago > 0) {
            SharePreferenceManager.getInstance().saveLastUpdate(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - ago);
        }
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.type("etUsername", phoneNumber);
        phone.type("etPassword", password);
        phone.tap("btLogin");
        // Either screen may end up on top, depending on whether an upgrade is offered.
        phone.waitFor("the main screen", 10000, () -> phone.top() instanceof MainActivity || phone.top() instanceof UpgradeActivity);
        // The extra second lets an upgrade screen that has just started come up before callers
        // look.
        phone.pump(1000);
    }

    private UpgradeActivity upgradeScreen() {
        cloud.addUser("13300000001", "pw0001", "赵一");
        // A user who has never checked, against the default cloud, is offered version 1.1 by the
        // first test.
        loginCheckedAgo("13300000001", "pw0001", 0);
        return phone.waitForTop(UpgradeActivity.class, 5000);
    }

    @Test
    public void theFirstStartOffersTheNewerVersionWithItsNotes() {
        upgradeScreen();
        assertEquals("1.1", phone.text("show_upgrade_version"));
        assertTrue(phone.text("show_upgrade_log").contains("新增家人关爱提醒"));
        // The later button dismisses the offer back to the main screen.
        phone.tap("稍后更新");
        phone.waitForTop(MainActivity.class, 2000);
    }

    @Test
    public void theMoreTabsRowChecksAtOnceAndItsDialogOpensTheUpgrade() {
        cloud.addUser("13300000002", "pw0002", "赵二");
        login("13300000002", "pw0002");
        phone.pump(1000);
        // Checking that main is on top first shows that the dialog below comes from the manual
        // check.
        assertTrue(phone.top() instanceof MainActivity);
        phone.tap("tvMore");
        phone.tap("检查更新");
        phone.waitFor("the dialog", 5000, () -> phone.shows("发现新版本，是否现在更新？"));
        phone.tap("立即更新");
        phone.waitForTop(UpgradeActivity.class, 2000);
    }

    @Test
    public void theDownloadedPackageGoesToTheInstaller() {
        upgradeScreen();
        phone.tap("立即更新");
        // toOtherApps holds the intents sent outside the app; the first one is the install
        // request.
        phone.waitFor("the installer", 10000, () -> !phone.toOtherApps.isEmpty());
        Intent install = phone.toOtherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is the whole download: 64 × 1024 + 2 = 65,538 bytes.
        assertEquals(64 * 1024 + 2, apk.length());
        assertTrue(phone.shows("立即更新"));
    }

    // ---- the rules ----

    @Test
    public void theCheckIsDueSevenDaysAfterTheLastOne() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Six days ago is not yet due, while eight days ago is, so the limit lies between them.
        SharePreferenceManager.getInstance().saveLastUpdate(app, System.currentTimeMillis() - 6 * DAY);
        assertFalse(UpdateAgent.getInstance().isLongInterCheck(app));
        SharePreferenceManager.getInstance().saveLastUpdate(app, System.currentTimeMillis() - 8 * DAY);
        assertTrue(UpdateAgent.getInstance().isLongInterCheck(app));
    }

    @Test
    public void aForcedVersionCannotBeSkipped() throws Exception {
        cloud.publishVersion(3, "2.0", "2", "安全更新");
        cloud.addUser("13300000003", "pw0003", "赵三");
        // An eight-day-old check makes the check due at this login, with 2.0 published.
        loginCheckedAgo("13300000003", "pw0003", 8 * DAY);
        phone.waitForTop(UpgradeActivity.class, 5000);
        assertEquals("2.0", phone.text("show_upgrade_version"));
        // A forced offer hides the later button, shows the tips, and does not leave on back.
        assertFalse(phone.shows("稍后更新"));
        assertTrue(phone.shows("upgrade_tips"));
        phone.back();
        assertTrue(phone.top() instanceof UpgradeActivity);
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        // With no version newer than 1 left, a due check offers nothing and login stays on main.
        cloud.withdrawVersionsAfter(1);
        cloud.addUser("13300000004", "pw0004", "赵四");
        loginCheckedAgo("13300000004", "pw0004", 8 * DAY);
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        upgradeScreen();
        // The versions are withdrawn after the screen opened, so the download fails and no install
        // intent is sent.
        cloud.withdrawVersionsAfter(1);
        phone.tap("立即更新");
        phone.waitFor("the failure", 10000, () -> "新版本下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.toOtherApps.isEmpty());
    }
}
