package com.prinoro.smart;

import static org.junit.Assert.assertTrue;

import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.WelcomeActivity;
import com.prinoro.smart.main.OcuHealthApplication;
import com.prinoro.smart.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSplashThenLoginForm() {
        StandIns.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof OcuHealthApplication);
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof WelcomeActivity);
        phone.waitForTop(LoginActivity.class, 5000);
        assertTrue(phone.shows("etUsername") && phone.shows("etPassword") && phone.shows("btLogin"));
    }
}
