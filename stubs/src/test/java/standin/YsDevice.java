/*
 * Stand-in for the YS non-invasive glucose device's firmware, the same over Bluetooth LE and over
 * a classic RFCOMM link: ASCII commands ending in '$'. It answers every command but CCJSOK with
 * DDJSOK, the battery check (CCDLJC) with DDDLZT<charge>, the environment check (CCHJJC) with
 * DDHJER<code>; after the start (CCSTAT) it waits for the finger, then reports the steps (CCFRSZ,
 * CCBCKS, CCBCJS, CCSJJS, CCSTOP) and the result frames (DDCSZY, DDCSZE, DDCSZS). The person's
 * finger brings the values: "GLUCOSE OXYGEN HEMOGLOBIN VELOCITY PULSE [AIR-TEMP AIR-HUMIDITY
 * BODY-TEMP BODY-HUMIDITY]", e.g. "5.6 98 145 210 72".
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.function.Consumer;

public class YsDevice {
    static final long STEP = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final StringBuilder in = new StringBuilder();
    private final Consumer<String> link;
    private String[] finger;
    private boolean started;
    int battery = 80;

    YsDevice(Consumer<String> link) {
        this.link = link;
    }

    /** Text that the app sent. */
    void received(String text) {
        in.append(text);
        for (int end = in.indexOf("$"); end >= 0; end = in.indexOf("$")) {
            String cmd = in.substring(0, end).trim();
            in.delete(0, end + 1);
            command(cmd);
        }
    }

    private void command(String cmd) {
        if (cmd.equals("CCJSOK")) {
            return;
        }
        link.accept("DDJSOK$");
        if (cmd.equals("CCDLJC")) {
            link.accept(String.format(Locale.US, "DDDLZT%03d$", battery));
        } else if (cmd.equals("CCHJJC")) {
            link.accept("DDHJER0$");
        } else if (cmd.equals("CCSTAT")) {
            started = true;
            if (finger != null) {
                measure();
            }
        }
    }

    /** Whether a started measurement waits for the finger. */
    boolean waiting() {
        return started;
    }

    public void use(String[] values) {
        finger = values;
        if (started) {
            measure();
        }
    }

    private void measure() {
        final String[] v = finger.length >= 9 ? finger
                : new String[]{finger[0], finger[1], finger[2], finger[3], finger[4], "25.0", "50.0", "36.5", "40.0"};
        finger = null;
        started = false;
        String[] steps = {"CCFRSZ$", "CCBCKS$", "CCBCJS$", "CCSJJS$", "CCSTOP$"};
        for (int i = 0; i < steps.length; i++) {
            final String step = steps[i];
            main.postDelayed(() -> link.accept(step), STEP * (i + 1));
        }
        main.postDelayed(() -> {
            link.accept(String.format(Locale.US, "DDCSZY%03d%02d%04d%03d$", tenths(v[0]), Integer.parseInt(v[1]), tenths(v[2]),
                    Integer.parseInt(v[3])) + String.format(Locale.US, "DDCSZE%03d%03d%03d%03d$", tenths(v[5]), tenths(v[6]),
                    tenths(v[7]), tenths(v[8])) + String.format(Locale.US, "DDCSZS%03d$", Integer.parseInt(v[4])));
        }, STEP * (steps.length + 1));
    }

    private static int tenths(String v) {
        return Math.round(Float.parseFloat(v) * 10);
    }
}
