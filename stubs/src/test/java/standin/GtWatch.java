/*
 * Stand-in for the health watch that the watch SDK (com.oblavex.smartdevice) talks to: a bonded
 * BLE device named "W269-..." whose data characteristic takes the app's command frames (cmd, len,
 * time token, payload) and indicates reply frames (algorithm, len, device time, feature, data). It
 * acknowledges commands (FE ... <cmd> 00; a bind or unbind, C4, with FE ... D2 00), answers the
 * profile (71), system info (60/1) and step history (40/1, then 60/6), and a triggered measurement
 * with the values the person chooses: "bp SYS DIA HR" (05) or "hrv LF HF LF/HF SDNN HR" (04).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oblavex.smartdevice.core.BleUuids;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class GtWatch extends BleMeter {
    public static final String ADDRESS = "C3:07:05:EB:74:11";

    private final int[] profile = {30, 1, 170, 60, 70};
    private String[] nextBp;
    private String[] nextHrv;
    private int pending; // the measurement the app started and that waits for the person: 5 or 4

    GtWatch() {
        super(ADDRESS, "W269-74A1", UUID.fromString(BleUuids.DATA_SERVICE), UUID.fromString(BleUuids.DATA_CHARACTERISTIC),
                UUID.fromString(BleUuids.DATA_CHARACTERISTIC));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    @Override
    public void use(String[] values) {
        if ("hrv".equals(values[0])) {
            nextHrv = values;
        } else {
            nextBp = values;
        }
        measure();
    }

    @Override
    void received(byte[] f) {
        if (f.length < 6 || (f[1] & 0xFF) != f.length) {
            return;
        }
        int cmd = f[0] & 0xFF;
        switch (cmd) {
            case 0xC3: // trigger a measurement: type, on/off
                if (f[7] == 1) {
                    pending = f[6];
                    measure();
                }
                break;
            case 0xD0: // the wearer's profile
                for (int i = 0; i < 5; i++) {
                    profile[i] = f[6 + i] & 0xFF;
                }
                break;
            case 0xC5:
                send(frame(0x60, 1, 85, 3, 2)); // battery 85 %, firmware 2.3
                return;
            case 0xC7:
                if (f[6] == 1) {
                    send(frame(0x40, 1, 0x10, 0x0E, 0x10, 0x27, 0, 0, 0xE8, 0x03, 0, 0, 0x78, 0, 0x0A, 0, 0x90, 0x01, 0, 0));
                }
                send(frame(0x60, 6, 0xC7, f[6], 0));
                return;
            default:
                break;
        }
        send(frame(0xFE, 0, cmd == 0xC4 ? 0xD2 : cmd, 0)); // a bind or unbind is acknowledged as D2
        if (cmd == 0xD0) {
            send(frame(0x71, 0, profile[0], profile[1], profile[2], profile[3], profile[4]));
        }
    }

    private void measure() {
        if (pending == 5 && nextBp != null) {
            final String[] v = nextBp;
            nextBp = null;
            pending = 0;
            main.postDelayed(() -> send(frame(0x05, 0, Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), 40)), 1500);
        } else if (pending == 4 && nextHrv != null) {
            final String[] v = nextHrv;
            nextHrv = null;
            pending = 0;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = 1; i <= 4; i++) {
                int x = Integer.parseInt(v[i]);
                data.write(x);
                data.write(x >> 8);
                data.write(x >> 16);
                data.write(x >> 24);
            }
            data.write(Integer.parseInt(v[5]));
            byte[] d = data.toByteArray();
            int[] payload = new int[d.length];
            for (int i = 0; i < d.length; i++) {
                payload[i] = d[i] & 0xFF;
            }
            main.postDelayed(() -> send(frameData(0x04, 0, payload)), 1500);
        }
    }

    private static byte[] frame(int algorithm, int feature, int... data) {
        return frameData(algorithm, feature, data);
    }

    private static byte[] frameData(int algorithm, int feature, int[] data) {
        byte[] f = new byte[7 + data.length];
        f[0] = (byte) algorithm;
        f[1] = (byte) f.length;
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 4; i++) {
            f[2 + i] = (byte) (now >> (8 * i));
        }
        f[6] = (byte) feature;
        for (int i = 0; i < data.length; i++) {
            f[7 + i] = (byte) data[i];
        }
        return f;
    }
}
