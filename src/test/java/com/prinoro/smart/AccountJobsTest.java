/*
 * Drives the account flows end to end through the app's screens against AppTest's Cloud:
 * registering with an SMS code, logging in with a wrong and then a right password, automatic login
 * of a saved user, password reset, a revoked token sending the user back to login, and logout from
 * the profile. Each test seeds its users through cloud and then steers the UI by view id names or
 * by visible text.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.ReLoginActivity;
import com.prinoro.smart.activity.RegistActivity;
import com.prinoro.smart.activity.ResetActivity;
import com.prinoro.smart.activity.UserInfEditActivity;
import com.prinoro.smart.bussiness.appupgrade.UpgradeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTest {
    @Test
    public void registerWithSmsCodeThenLogIn() {
        // Storing now as the last update time keeps the version check out of the way, so
        // registering and logging in reach MainActivity directly.
        SharePreferenceManager.getInstance().saveLastUpdate(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.tap("注册");
        phone.waitForTop(RegistActivity.class, 2000);
        phone.type("etUsername", "张三");
        phone.type("etPhone", "13800000001");
        phone.type("etPassword", "secret1");
        phone.tap("btGetVerfy");
        phone.waitFor("the code", 5000, () -> cloud.lastCode("13800000001") != null);
        String code = cloud.lastCode("13800000001");
        // Types a code that differs from the issued one: "111111" when the cloud issued "000000",
        // otherwise "000000". The first attempt is therefore always wrong.
        phone.type("etVerifyCode", code.equals("000000") ? "111111" : "000000");
        phone.tap("btRegist");
        // The wrong code must be refused with the server's reason before the right one is tried on
        // the same form.
        phone.waitFor("the server's reason", 5000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        phone.type("etVerifyCode", code);
        phone.tap("btRegist");
        // A successful registration returns to LoginActivity instead of logging in, so the test
        // logs in by hand next.
        phone.waitForTop(LoginActivity.class, 5000);

        phone.type("etUsername", "13800000001");
        phone.type("etPassword", "secret1");
        phone.tap("btLogin");
        phone.waitForTop(MainActivity.class, 10000);
    }

    @Test
    public void loginShowsTabsAndWrongPasswordStays() {
        cloud.addUser("13800000002", "right1", "李四");
        SharePreferenceManager.getInstance().saveLastUpdate(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.type("etUsername", "13800000002");
        phone.type("etPassword", "wrong1");
        phone.tap("btLogin");
        phone.waitFor("the server's message", 5000, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave LoginActivity on top.
        assertTrue(phone.top() instanceof LoginActivity);

        phone.type("etPassword", "right1");
        phone.tap("btLogin");
        phone.waitForTop(MainActivity.class, 10000);
        // Opens every bottom tab once, ending on tvMore, where tvUsername is read.
        for (String tab : new String[]{"tvHome", "tvData", "tvFamily", "tvMore"}) {
            phone.tap(tab);
        }
        assertEquals("李四", phone.text("tvUsername"));
    }

    @Test
    public void savedUserLogsInAtNextStart() {
        cloud.addUser("13800000003", "pass33", "王五");
        login("13800000003", "pass33");
        // No new update stamp is written before this relaunch; the saved user must go straight to
        // MainActivity without the login form.
        phone.launch();
        phone.waitForTop(MainActivity.class, 10000);
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        cloud.addUser("13800000004", "old444", "赵六");
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.tap("tvForgetPassword");
        phone.waitForTop(ResetActivity.class, 2000);
        phone.type("etUsername", "13800000004");
        phone.tap("btGetVerfy");
        phone.waitFor("the code", 5000, () -> cloud.lastCode("13800000004") != null);
        phone.type("etVerifyCode", cloud.lastCode("13800000004"));
        phone.type("etPassword", "new444");
        phone.tap("btResetPassword");
        phone.waitFor("success", 5000, () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Back leaves ResetActivity; login then relaunches the app and must succeed with the new
        // password.
        phone.back();
        login("13800000004", "new444");
    }

    @Test
    public void revokedSessionReturnsToLaunchAndReLoginWorks() {
        cloud.addUser("13800000005", "pass55", "孙七");
        login("13800000005", "pass55");
        // After the token is revoked on the cloud, the request made by opening the data tab must
        // send the app back to LoginActivity.
        cloud.revokeToken("13800000005");
        phone.tap("tvData");
        phone.waitForTop(LoginActivity.class, 10000);
        // A null userName is compared as "", so the check passes whether the stored name was
        // cleared to null or to an empty string.
        assertEquals("", SharePreferenceManager.getInstance().getUserInf(RuntimeEnvironment.getApplication()).userName == null ? ""
                : SharePreferenceManager.getInstance().getUserInf(RuntimeEnvironment.getApplication()).userName);

        // ReLoginActivity is opened directly with an explicit intent.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ReLoginActivity.class));
        phone.type("etUsername", "13800000005");
        phone.type("etPassword", "pass55");
        phone.tap("btLogin");
        // the revoked session cleared the preferences, the last version check with them, so the
        // app checks again and offers 1.1
        phone.waitForTop(UpgradeActivity.class, 10000);
        // Dismissing the upgrade screen must land on MainActivity, which shows that the login
        // itself succeeded.
        phone.back();
        phone.waitForTop(MainActivity.class, 2000);
    }

    @Test
    public void logoutFromProfileLandsOnLogin() {
        cloud.addUser("13800000006", "pass66", "周八");
        login("13800000006", "pass66");
        phone.tap("tvMore");
        phone.tap("ciHead");
        phone.waitForTop(UserInfEditActivity.class, 3000);
        phone.tap("tvLogout");
        // "退出用户" is the text of the confirming button shown after tvLogout is tapped.
        phone.tap("退出用户");
        phone.waitForTop(LoginActivity.class, 5000);
        assertNotNull(phone.find("etUsername"));
        // The login form must come back with an empty username, not prefilled with the account
        // that logged out.
        assertEquals("", phone.text("etUsername"));
    }
}
