/*
 * Implements every OnAppLifeListener callback as an empty method, so a listener can extend it and
 * override only the events it cares about; every other event is then silently ignored.
 */
package com.prinoro.smart.main;

import android.app.Activity;
import android.app.Application;

public class OnAppLifeListenerAdapter implements OnAppLifeListener {
    @Override
    public void onAppCreated(Application app) {

    }

    @Override
    public void onAppBecomingForground(Activity activity) {

    }

    @Override
    public void onAppBecommingBackground(Activity activity) {

    }

    @Override
    public void onAppTerminated(Application activity) {

    }

    @Override
    public void onAppBecomingActive(Activity activity) {

    }

    @Override
    public void onAppBecomingInactive(Activity activity) {

    }
}
