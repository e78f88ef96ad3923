/*
 * Every public action ends by pumping, and pump and waitFor both call step. Step advances the main
 * looper by the real time since the last step, fires due alarms, then turns activities the app
 * started or finished into changes of the stack of screens, repeating until neither happens. A
 * started activity is built by Robolectric with its caller paused before and stopped after. A
 * finished one is removed, its result handed to its caller, and the screen below resumed. Views
 * are looked up across WindowManagerGlobal's visible windows by id name, text or content
 * description, topmost window first.
 */
package com.prinoro.smart.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone that the app runs on under Robolectric: it keeps the app's task of activities the way
 * the system would (starts, results, finishing, the task flags), keeps the clock in step with real
 * time (alarms go off when it comes), and stands in for the screen and fingers: touches, typing,
 * the back key, the notifications, and a listing of what is shown.
 */
public class Phone {
    /**
     * One activity in the task. requestCode is -1 unless it was started for a result; caller is
     * the screen that was on top when it started, the one that receives its result.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        int requestCode;
        Screen caller;
    }

    /**
     * The task, bottom first; top() reads the last element.
     */
    private final List<Screen> stack = new ArrayList<>();
    /** What the app asked other apps to do (the installer, the dialer, a browser), oldest first. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Real time of the last step, so each step advances the main looper by exactly the time that
     * has passed since.
     */
    private long lastNanos = System.nanoTime();
    /**
     * Toasts already reported; dump mentions a toast only when the count has grown past this, so
     * toasts shown before this phone existed are skipped.
     */
    private int toastsSeen = ShadowToast.shownToastCount();
    // wall-clock time that elapse() skipped: the app reads the real clock, the alarms go by this one
    private long skippedMillis;

    public Phone() {
        // the phone's clock shows the date, as the app's own reads of the wall clock do
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a phone with Bluetooth LE
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Taps the launcher icon: the app's launcher activity starts in a new task. */
    public Activity launch() {
        // The launch intent comes from the manifest's launcher entry; NEW_TASK with CLEAR_TASK
        // makes open() destroy every screen before the new one is built.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
        // The pump lets step() turn the started intent into a screen before top() is read.
        pump(100);
        return top();
    }

    /** What `am start` does: the activity starts on top of the task. */
    public Activity start(Intent intent) {
        // NEW_TASK alone clears nothing, so the new screen goes on top of whatever is open, with
        // the old top as its caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        pump(100);
        return top();
    }

    public Activity top() {
        // Null when no screen is open.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        // Fails the test rather than returning null or a wrong type, naming what is on top.
        if (!cls.isInstance(a)) {
            throw new AssertionError("top is " + (a == null ? "nothing" : a.getClass().getName()) + ", not " + cls.getName());
        }
        return (T) a;
    }

    /** Runs the phone for a while of real time. */
    public void pump(long millis) {
        // A do-while, so even pump(0) runs one step; the final step after the deadline handles
        // work that the last sleep let pile up.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** The phone is left alone for a while: its clock runs that far on at once, second by second. */
    public void elapse(long millis) {
        // Chunks of at most one second: 2500 ms runs as 1000, 1000 and 500, each advancing the
        // looper and the alarm clock by the same amount, then a short pump so that second's alarms
        // and activity changes are handled before the next.
        for (long left = millis; left > 0; left -= 1000) {
            skippedMillis += Math.min(1000, left);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
            pump(5);
        }
    }

    /** Runs the phone until the condition holds; fails after the timeout. */
    public void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        // The condition is checked after every step, so it is seen as soon as the app reaches it;
        // on timeout the failure carries the screen dump.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + dump());
            }
            sleep(10);
        }
    }

    public <T extends Activity> T waitForTop(Class<T> cls, long timeoutMillis) {
        waitFor(cls.getSimpleName() + " on top", timeoutMillis, () -> cls.isInstance(top()));
        return top(cls);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void step() {
        // At most 50 rounds, so an app that keeps starting or finishing activities cannot hold one
        // step forever.
        for (int round = 0; round < 50; round++) {
            long now = System.nanoTime();
            // Clamped at zero so a clock read that goes back never asks the looper to idle a
            // negative time.
            long delta = Math.max(0, now - lastNanos);
            lastNanos = now;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(delta));
            fireAlarms();
            for (Screen sc : stack) {
                // Robolectric's activity answers getCurrentFocus only with what it was told
                shadowOf(sc.activity).setCurrentFocus(sc.activity.getWindow().getDecorView().findFocus());
            }
            // A round that started or finished an activity may have queued more work, so the loop
            // goes round again; a quiet round ends the step.
            if (!handleStarts() && !handleFinishes()) {
                return;
            }
        }
    }

    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // RTC alarms use wall-clock trigger times, so they are compared with the real clock
            // plus what elapse() skipped; the other types are compared with
            // SystemClock.elapsedRealtime().
            boolean rtc = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            if (a.getTriggerAtMs() <= (rtc ? System.currentTimeMillis() + skippedMillis : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(a);
            }
        }
    }

    private boolean handleStarts() {
        boolean any = false;
        Intent intent;
        // Each activity the app started since the last step is opened, in the order started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
            // -1 marks a plain start: handleFinishes only delivers a result when requestCode is 0
            // or more.
            int requestCode = forResult == null ? -1 : forResult.requestCode;
            open(intent, requestCode);
            any = true;
        }
        return any;
    }

    private void open(Intent intent, int requestCode) {
        // An implicit intent is given the first matching activity's class; with no match it is
        // recorded in toOtherApps and nothing opens.
        if (intent.getComponent() == null) {
            List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("(no activity handles " + intent + ")");
                toOtherApps.add(intent);
                return;
            }
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        try {
            // as the system does, a screen that the manifest does not declare cannot start
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new android.content.ActivityNotFoundException("not declared in the manifest: " + intent.getComponent());
        }
        Class<? extends Activity> cls;
        // A declared class that cannot be loaded here is only logged, and the stack stays as it
        // was.
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(not in this app: " + intent + ")");
            return;
        }
        // By default the new screen's caller is the current top.
        Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // CLEAR_TASK counts only together with NEW_TASK: the whole stack is destroyed top first
        // and the new screen has no caller.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
            caller = null;
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP finds the topmost screen of the same class and destroys it and everything
            // above; the new screen is then built fresh, its caller the screen left under it. With
            // no match nothing is cleared.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.getClass() == cls) {
                    while (stack.size() > i) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    break;
                }
            }
        }
        // A finishing caller is left to handleFinishes, which pauses and destroys it.
        if (caller != null && !caller.activity.isFinishing()) {
            // The caller pauses before the new screen is created and stops only after setup has
            // resumed the new one, the order a device uses.
            caller.controller.pause();
        }
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity(cls, intent);
        s.activity = s.controller.get();
        s.requestCode = requestCode;
        s.caller = caller;
        stack.add(s);
        // setup() takes the new activity through create, start, post-create, resume and visible.
        s.controller.setup();
        if (caller != null && !caller.activity.isFinishing()) {
            caller.controller.stop();
            // as the system does, a stopped activity's window is hidden
            caller.activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    private boolean handleFinishes() {
        boolean any = false;
        // From the top down, so removing an element leaves the indexes still to visit unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isFinishing() && !s.activity.isDestroyed()) {
                continue;
            }
            any = true;
            // Read before the removal; only losing the top screen brings the one under it back.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            Screen under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // A finishing top screen is still resumed and must pause before the one under it
            // restarts.
            if (wasTop && !s.activity.isDestroyed()) {
                s.controller.pause();
            }
            if (wasTop && under != null) {
                under.controller.restart();
            }
            // A result goes back only to a screen that asked for one and is still in the task,
            // after its restart and before its resume, the order in which onActivityResult arrives
            // on a device.
            if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
                ShadowActivity shadow = shadowOf(s.activity);
                shadowOf(s.caller.activity).callOnActivityResult(s.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && under != null) {
                // Shown again, undoing the INVISIBLE set when it stopped, so windows() and find()
                // see it once more.
                under.activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
                under.controller.resume().visible().topActivityResumed(true);
            }
            // Destroyed last so that the finished activity's result code and intent were still
            // readable above.
            destroy(s);
        }
        return any;
    }

    private static void destroy(Screen s) {
        // handleFinishes also passes screens the app already destroyed; for those nothing is left
        // to do.
        if (s.activity.isDestroyed()) {
            return;
        }
        try {
            s.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // a screen that is already stopped: only the destroy remains
            s.controller.destroy();
        }
    }

    // ---- the screen ----

    /** Every window on screen, the topmost last (activities, dialogs, popups). */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            // Reads the platform's private list of root views by reflection, in the order they
            // were added, so the last one is the topmost window.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> out = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                // Stopped activities have their decor set INVISIBLE in open(), so their windows
                // drop out here.
                if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
                    out.add(v);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idName(View v) {
        // Views with no id, or with a non-positive one, have no name.
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // on screen, or in a scrolling view that a finger can bring it into
    private static boolean shown(View v) {
        if (!v.isShown()) {
            return false;
        }
        if (v.getWidth() == 0 && v.getHeight() == 0) {
            // Robolectric's web view has no size of its own; it still shows its page
            return v instanceof TextView || v instanceof android.webkit.WebView;
        }
        // Partly on screen is enough.
        if (v.getGlobalVisibleRect(new Rect())) {
            return true;
        }
        // Off screen: the nearest scrolling ancestor decides, and the view counts as shown when
        // that scroller itself is visible.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.ScrollView || p instanceof android.widget.HorizontalScrollView) {
                return ((View) p).getGlobalVisibleRect(new Rect());
            }
        }
        return false;
    }

    /** The shown view with this id name or this text, in the topmost window that has one. */
    public View find(String target) {
        List<View> ws = windows();
        // Topmost window first, so a dialog's matching view wins over one on the activity under
        // it.
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), target);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String target) {
        // A hidden view hides its whole subtree from the search.
        if (!shown(v)) {
            return null;
        }
        // Checked as id name, then TextView text, then content description; the first view in
        // depth-first order that matches any of them is returned.
        if (target.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && target.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (target.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), target);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        View v = find(target);
        if (v == null) {
            throw new AssertionError("nothing shown is called \"" + target + "\"\n" + dump());
        }
        return v;
    }

    /** A finger taps the view with this id name or text, or else a notification showing the text. */
    public void tap(String target) {
        // A notification is only tried when nothing on screen matches.
        if (find(target) == null && openNotification(target)) {
            return;
        }
        tap(need(target));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The texts that a notification shows: its title and text, or those of its own layout. */
    private List<String> texts(Notification n) {
        List<String> out = new ArrayList<>();
        // An empty title or text is left out.
        for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            CharSequence t = n.extras.getCharSequence(key);
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (out.isEmpty() && n.contentView != null) {
            // Only when there is no title or text, the custom layout is inflated into a throwaway
            // parent and its non-empty TextViews collected in tree order.
            collectTexts(n.contentView.apply(app, new FrameLayout(app)), out);
        }
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private boolean openNotification(String text) {
        for (StatusBarNotification sbn : notifications().getActiveNotifications()) {
            Notification n = sbn.getNotification();
            // Matches whole texts only, not parts of them.
            if (!texts(n).contains(text)) {
                continue;
            }
            // An auto-cancel notification goes away before its intent is sent, as the status bar
            // does.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                notifications().cancel(sbn.getTag(), sbn.getId());
            }
            try {
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            // Lets what the intent started be handled before returning.
            pump(100);
            return true;
        }
        return false;
    }

    public void tap(View v) {
        // Scrolls parents so the view comes on screen, then a step applies the new layout before
        // its position is read.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        step();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view: at (100, 200) with size 80×40 the finger lands at (140, 220).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        // Touches go to the root so normal dispatch decides who gets them, including whatever
        // covers the view; a zero-width view or a centre outside the window falls back to click().
        if (v.getWidth() > 0 && x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight()) {
            long t = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
            root.dispatchTouchEvent(down);
            root.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
            // a list item's click runs after the pressed state has shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
        } else {
            click(v);
        }
        pump(50);
    }

    // a view that is not laid out on screen is clicked the way its list or its own listener would
    private static void click(View v) {
        // Walks from the view up through its parents; at each level, being an item of an
        // AdapterView wins over having a click listener.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        // No listener anywhere up the tree: the view's own performClick still runs.
        v.performClick();
    }

    /** A finger swipes across the view: left, right, up (drag upwards) or down. */
    public void swipe(String target, String direction) {
        View v = need(target);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        float dx = 0;
        float dy = 0;
        // At least 150 px, else 150 dp: at density 2 the finger moves 300 px, at 0.75 still 150
        // px.
        float d = Math.max(150, v.getResources().getDisplayMetrics().density * 150);
        switch (direction) {
            case "left": dx = -d; break;
            case "right": dx = d; break;
            case "up": dy = -d; break;
            case "down": dy = d; break;
            default: throw new IllegalArgumentException("swipe left, right, up or down");
        }
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a tenth further along, then the lift at 120 ms.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // the frames after the finger lifts, where scrolling views settle (computeScroll runs as they draw)
        for (int frame = 0; frame < 40; frame++) {
            // Forty 16 ms frames, about 640 ms in all, with computeScroll on every view of every
            // window after each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View w : windows()) {
                computeScroll(w);
            }
        }
        pump(50);
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Types into the field with this id name (or sets a number wheel). */
    public void type(String target, String text) {
        View v = need(target);
        // NumberPicker.setValue does not notify its listener, so notifyPicker calls it with the
        // old and new value; a non-numeric text throws NumberFormatException.
        if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            int old = p.getValue();
            p.setValue(Integer.parseInt(text.trim()));
            notifyPicker(p, old);
        } else if (v instanceof EditText) {
            // Focus first, so the field is the focused view that step() passes to its activity.
            v.requestFocus();
            ((EditText) v).setText(text);
            ((EditText) v).setSelection(text.length());
        } else {
            throw new AssertionError(target + " is not a text field");
        }
        pump(50);
    }

    private static void notifyPicker(NumberPicker p, int old) {
        try {
            // The listener is read from the private field, since NumberPicker offers no getter for
            // it.
            Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            NumberPicker.OnValueChangeListener l = (NumberPicker.OnValueChangeListener) f.get(p);
            if (l != null) {
                l.onValueChange(p, old, p.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The back key. */
    public void back() {
        // The key goes to the topmost window, so an open dialog or popup gets it before the
        // activity; with no window the key is dropped.
        List<View> ws = windows();
        View root = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        if (root == null) {
            return;
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(50);
    }

    /** The text shown in the view with this id name. */
    public String text(String target) {
        View v = need(target);
        // A view that is not a TextView gives an empty string.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    public boolean shows(String target) {
        return find(target) != null;
    }

    /** Whether a notification shows this text. */
    public boolean notifies(String text) {
        for (StatusBarNotification sbn : notifications().getActiveNotifications()) {
            // Whole-text match, as in tap.
            if (texts(sbn.getNotification()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The screen as text: the top activity, then each window's shown views with id and text. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getName()).append('\n');
        for (View w : windows()) {
            sb.append("-- window ").append(w.getClass().getSimpleName()).append('\n');
            dump(w, sb, 1);
        }
        for (StatusBarNotification sbn : notifications().getActiveNotifications()) {
            sb.append("notification:");
            for (String t : texts(sbn.getNotification())) {
                sb.append(" \"").append(t).append('"');
            }
            sb.append('\n');
        }
        // Only the latest toast's text is written, even if several were shown since the previous
        // dump.
        int n = ShadowToast.shownToastCount();
        if (n > toastsSeen) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = n;
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, int depth) {
        if (!shown(v)) {
            return;
        }
        String id = idName(v);
        // TextViews show their text, other views their content description.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        boolean leaf = !(v instanceof ViewGroup);
        // A view is listed when it has an id name or text, or is a leaf image or a leaf with a
        // click listener; unlisted groups are still descended.
        if (id != null || (text != null && text.length() > 0) || (leaf && (v instanceof ImageView || v.hasOnClickListeners()))) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                // Line breaks are escaped so each view stays on one line.
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                sb.append(" hint \"").append(((EditText) v).getHint()).append('"');
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                sb.append(" [checked]");
            }
            if (v instanceof NumberPicker) {
                sb.append(" value ").append(((NumberPicker) v).getValue());
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            if (v instanceof android.webkit.WebView) {
                // Robolectric's web view draws nothing: the address it loaded tells the page
                sb.append(" page ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            }
            sb.append('\n');
        }
        // A NumberPicker's inner views are skipped; its value line stands for them.
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth + 1);
            }
        }
    }

    /** A picture in the phone's gallery (its Pictures folder), of one solid colour. */
    public static void picture(String name, int color) throws IOException {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 64×64 bitmap filled with the colour and saved as PNG under the given file name,
        // overwriting a file of that name.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws every window into one picture (real pixels only where graphics are native). */
    public void screenshot(File file) throws IOException {
        List<View> ws = windows();
        if (ws.isEmpty()) {
            return;
        }
        // The bottom window sets the size, at least 1×1, since Bitmap.createBitmap rejects a zero
        // size.
        View base = ws.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Drawn bottom first, each at its place on screen, so dialogs and popups land over the
        // activity.
        for (View w : ws) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
