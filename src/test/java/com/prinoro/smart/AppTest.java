/*
 * Base class for the app-level tests. Before each test it starts StandIns, resets the Cloud it
 * serves and makes a new Phone. After each test it clears the static state of a fixed list of app
 * and library classes by reflection. Subclasses use the phone and cloud fields and the login,
 * device and picture helpers.
 */
package com.prinoro.smart;

import android.graphics.Color;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import standin.Cloud;
import standin.StandIns;

/**
 * A test of the app from its start: a fresh phone beside the cloud stand-in with its seed state.
 * The app's singletons outlive a test in Robolectric's sandbox, so they are dropped after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Fully qualified names loaded with Class.forName during teardown; a name that cannot be
     * loaded throws ClassNotFoundException and fails the test.
     */
    private static final String[] SINGLETONS = {
            "com.prinoro.smart.main.AppChannel", "com.prinoro.smart.main.BaseActivity",
            "com.prinoro.smart.bussiness.user.UserManager", "com.prinoro.smart.bussiness.family.FamilyManage",
            "com.prinoro.smart.bussiness.message.MessageCenter", "com.prinoro.smart.bussiness.schedule.ScheduleManager",
            "com.prinoro.smart.bussiness.consult.ConsultManager", "com.prinoro.smart.bussiness.system.SystemCloudAgent",
            "com.prinoro.smart.bussiness.appupgrade.UpdateAgent", "com.prinoro.smart.bussiness.gtdata.GTDataManager",
            "com.prinoro.common.SharePreferenceManager", "com.prinoro.common.utils.ToastUtils",
            "com.prinoro.core.net.frame.CloudAPI", "com.prinoro.smart.bussiness.ysdevice.BreastCommandDecoder",
            "com.prinoro.smart.bussiness.ysdevice.YsDevExAgent", "com.prinoro.smart.bussiness.ysdevice.YsBleDeviceOAgent",
            "com.prinoro.smart.bussiness.ysdevice.YsDeviceAgent", "com.prinoro.smart.bussiness.device.xinbiao.XBDeviceAgent",
            "com.prinoro.smart.bussiness.device.xinbiao.XBDeviceGlucoseAgent", "com.prinoro.smart.bussiness.device.xinbiao.XBDecoder",
            "com.prinoro.smart.bussiness.device.xinbiao.XBADecoder", "cn.jpush.android.api.JPushInterface",
            "com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent", "com.oblavex.smartdevice.bt.ble.BleDeviceManager",
            "com.oblavex.smartdevice.bt.ble.BleMessageManager", "com.oblavex.smartdevice.init.SmartDeviceManager",
            "com.oblavex.smartdevice.context.SmartDeviceContext", "cn.com.bodivis.scalelib.BleManager",
    };

    protected Cloud cloud;
    protected Phone phone;

    @Before
    public void freshPhone() {
        cloud = StandIns.start().cloud();
        // reset runs at every setup, so each test seeds its own users on top of the cloud's reset
        // state.
        cloud.reset();
        phone = new Phone();
    }

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Static non-final reference fields are set to null, which drops held instances.
                // Static finals are skipped because Field.set throws on them.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                } else if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    f.setBoolean(null, false);
                }
            }
        }
    }

    /** What a stand-in device measures next, as the start command's "device" line says it. */
    static void device(String line) {
        // Splits the line on single spaces, so "gprs BM0001 150 95 80" becomes five arguments for
        // StandIns.device.
        StandIns.device(line.split(" "));
    }

    /** A picture in the phone's gallery. */
    static void picture(String name) throws Exception {
        // Adds the picture through Phone.picture, filled with grey.
        Phone.picture(name, Color.GRAY);
    }

    /** Logs in through the login screen and waits for the main screen (the weekly version check done). */
    protected MainActivity login(String phoneNumber, String password) {
        // Stamping the last update as now keeps the version check away, so the login ends on
        // MainActivity, which is returned from waitForTop.
        SharePreferenceManager.getInstance().saveLastUpdate(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.type("etUsername", phoneNumber);
        phone.type("etPassword", password);
        phone.tap("btLogin");
        return phone.waitForTop(MainActivity.class, 10000);
    }
}
