/*
 * Stand-in for the Bioland glucose meter (protocol "v1"): when the app's link comes up it sends
 * its information frame (cmd 0); the app answers with its reply frame (5A 0B 05 time c0 c1 c2, c =
 * sum of the bytes before, little-endian). A reading the person takes ("MMOL", e.g. "6.2") goes
 * out as the result frame (55 0E 03 time 00 mg/dL-low mg/dL-high cs 00 00, cs = sum mod 256, as the
 * app checks it) once the app has answered.
 */
package standin;

import com.prinoro.smart.bussiness.device.xinbiao.XBBluetoothLeService;

import java.util.Calendar;

public class BiolandGlucoseMeter extends BleMeter {
    public static final String ADDRESS = "44:A6:E5:04:C5:B3";

    private Integer nextMgDl;
    private boolean answered;

    BiolandGlucoseMeter() {
        super(ADDRESS, "Bioland-BPM", XBBluetoothLeService.SERVICE_UUID, XBBluetoothLeService.WRITE_UUID,
                XBBluetoothLeService.NOTIFY_UUID);
    }

    @Override
    void connected() {
        answered = false;
        main.postDelayed(() -> send(frame(0, 0x28, 0x03, 0x02, 0x08, 0x00, 0x0E, 0x06, 0x80, 0x00)), 100);
    }

    @Override
    public void use(String[] values) {
        nextMgDl = Math.round(Float.parseFloat(values[0]) * 18);
        sendReading();
    }

    @Override
    void received(byte[] f) {
        int cs = (f[f.length - 3] & 0xFF) | (f[f.length - 2] & 0xFF) << 8 | (f[f.length - 1] & 0xFF) << 16;
        if (f.length == 11 && (f[0] & 0xFF) == 0x5A && f[2] == 5 && cs == sum(f, 0, 8)) {
            answered = true;
            sendReading();
        }
    }

    private void sendReading() {
        if (!answered || nextMgDl == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        send(frame(3, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0, nextMgDl & 0xFF, nextMgDl >> 8));
        nextMgDl = null;
    }

    static byte[] frame(int cmd, int... data) {
        byte[] f = new byte[data.length + 6];
        f[0] = 0x55;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
        }
        f[f.length - 3] = (byte) (sum(f, 0, f.length - 3) % 256); // the app checks the sum mod 256
        return f;
    }
}
