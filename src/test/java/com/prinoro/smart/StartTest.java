/*
 * Checks app start. Launching shows the splash and then the login form with its three fields.
 * Pressing back on the splash leaves no activity on top, even after the splash's timer runs out.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.WelcomeActivity;
import com.prinoro.smart.main.OcuHealthApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsSplashThenLoginForm() {
        // Robolectric builds the app's own Application class, which the other tests rely on.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OcuHealthApplication);
        assertTrue(phone.launch() instanceof WelcomeActivity);
        phone.waitForTop(LoginActivity.class, 5000);
        assertTrue(phone.shows("etUsername") && phone.shows("etPassword") && phone.shows("btLogin"));
    }

    @Test
    public void backOnTheSplashLeavesTheAppForGood() {
        phone.launch();
        phone.back();
        phone.pump(2500); // past the splash's own timer
        // A null top means no activity is resumed, so the timer did not open login after back.
        assertNull(phone.top());
    }
}
