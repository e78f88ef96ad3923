/*
 * Stand-in for the Bioland blood-pressure meter (protocol "v2"): on the app's start frame
 * (5A 0A 01 time cs, cs = sum + 2) it inflates, sending process frames (55 len 02 pulse power
 * pressure cs), then the result (55 0E 03 time 00 systolic diastolic pulse cs) and the finish
 * frame, or an error frame (cmd 0xEE). Frames it sends end with (sum of the bytes before + 2).
 * The person chooses the next measurement: "SYS DIA PULSE" or "error CODE".
 */
package standin;

import com.prinoro.smart.bussiness.device.xinbiao.XBBluetoothLeService;

import java.util.Calendar;

public class BiolandBpMeter extends BleMeter {
    public static final String ADDRESS = "44:A6:E5:07:95:39";
    static final long STEP = 200;

    private int[] next; // systolic, diastolic, pulse; or {-1, error code}
    private boolean waiting;

    BiolandBpMeter() {
        super(ADDRESS, "Bioland-BPM", XBBluetoothLeService.SERVICE_UUID, XBBluetoothLeService.WRITE_UUID,
                XBBluetoothLeService.NOTIFY_UUID);
    }

    @Override
    public void use(String[] values) {
        next = "error".equals(values[0]) ? new int[]{-1, Integer.parseInt(values[1])}
                : new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2])};
        if (waiting) {
            measure();
        }
    }

    @Override
    void received(byte[] f) {
        boolean valid = f.length == 10 && (f[0] & 0xFF) == 0x5A && (f[1] & 0xFF) == 10
                && ((sum(f, 0, 9) + 2) & 0xFF) == (f[9] & 0xFF);
        if (valid && f[2] == 1) {
            waiting = true;
            if (next != null) {
                measure();
            }
        }
    }

    private void measure() {
        final int[] m = next;
        next = null;
        waiting = false;
        int top = m[0] < 0 ? 180 : m[0] + 30;
        for (int i = 1; i <= 5; i++) {
            final int pressure = top * i / 5;
            main.postDelayed(() -> send(frame(2, 1, 90, pressure & 0xFF, pressure >> 8)), STEP * i);
        }
        main.postDelayed(() -> {
            if (m[0] < 0) {
                send(frame(0xEE, m[1]));
                return;
            }
            Calendar c = Calendar.getInstance();
            send(frame(3, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0, m[0] & 0xFF, m[0] >> 8, m[1], m[2]));
            send(frame(5));
        }, STEP * 6);
    }

    static byte[] frame(int cmd, int... data) {
        byte[] f = new byte[data.length + 4];
        f[0] = 0x55;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
        }
        f[f.length - 1] = (byte) (sum(f, 0, f.length - 1) + 2);
        return f;
    }
}
