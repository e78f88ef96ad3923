package com.prinoro.smart.start;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * The phone's keyboard: asked to hide, it answers whether it was showing and is now hidden, as the
 * system does (Robolectric alone always answers yes).
 */
@Implements(InputMethodManager.class)
public class ShadowPhoneKeyboard extends ShadowInputMethodManager {
    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        boolean shown = isSoftInputVisible();
        super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
        return shown;
    }
}
