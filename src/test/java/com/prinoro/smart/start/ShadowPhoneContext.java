/*
 * Makes Robolectric's bindService hand a real binder to the connection when an intent names a
 * service in the app's own package. On the first bind to that component, prepare builds and
 * creates the service, takes the binder from its onBind, and caches it per application. It then
 * registers the binder with the application's shadow, and the normal shadow bind follows. Later
 * binds to the same component reuse the cached binder, so they reach the same service instance.
 */
package com.prinoro.smart.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The phone's service manager: binding to one of the app's services creates it on first use, as
 * the system does, and hands its own binder to the connection (Robolectric alone hands none).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPhoneContext extends ShadowContextImpl {
    /**
     * Weakly keyed by the application context, so a new application in a later run starts with no
     * services; the inner map holds one binder per component.
     */
    private static final Map<Context, Map<ComponentName, IBinder>> RUNNING = new WeakHashMap<>();

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // This must run before super, so the shadow application already has the binder when it
        // answers the connection.
        prepare(intent);
        return super.bindService(intent, connection, flags);
    }

    private static synchronized void prepare(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName cn = intent.getComponent();
        // Implicit intents, and components of other packages, fall through to Robolectric's
        // default bind.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            return;
        }
        Map<ComponentName, IBinder> running = RUNNING.computeIfAbsent(app, k -> new java.util.HashMap<>());
        IBinder binder = running.get(cn);
        if (binder == null) {
            try {
                Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(cls, intent).create().get();
                binder = service.onBind(intent);
            } catch (ClassNotFoundException e) {
                // If the class can't be loaded, no binder is registered and super binds as
                // Robolectric normally would.
                return;
            }
            running.put(cn, binder);
        }
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(cn, binder);
    }
}
