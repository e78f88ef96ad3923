/*
 * Stand-in for the "VScale" body-fat scale (M1 packets of the scale SDK's replacement): once the
 * person steps on it ("WEIGHT FAT WATER MUSCLE", e.g. "68.5 22.4 55.1 40.2") it sends the settling
 * weight (AC 06 00 00 w w, tenths of a kg); the app answers with the person's data (FE sex age
 * height xor), and the scale then sends the result (CF 0C 01 00 weight fat water muscle, tenths).
 */
package standin;

import com.prinoro.smart.activity.body_fat_scale.VScaleGattAttributes;

import java.util.UUID;

public class BodyFatScale extends BleMeter {
    public static final String ADDRESS = "D0:4B:7A:10:20:30";

    private float[] next;
    private float[] onScale;

    BodyFatScale() {
        super(ADDRESS, "VScale", UUID.fromString(VScaleGattAttributes.BLE_SCALE_SERVICE_UUID),
                UUID.fromString(VScaleGattAttributes.BLE_SCALE_SET_USER_CHARACTERISTIC_UUID),
                UUID.fromString(VScaleGattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID));
    }

    @Override
    public void use(String[] values) {
        next = new float[]{Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]),
                Float.parseFloat(values[3])};
        if (isConnected()) {
            stepOn();
        }
    }

    @Override
    void connected() {
        if (next != null) {
            main.postDelayed(this::stepOn, 1000);
        }
    }

    private void stepOn() {
        if (next == null) {
            return;
        }
        onScale = next;
        next = null;
        for (int i = 1; i <= 3; i++) {
            final int tenths = Math.round(onScale[0] * 10 * i / 3);
            main.postDelayed(() -> send(new byte[]{(byte) 0xAC, 6, 0, 0, (byte) (tenths >> 8), (byte) tenths}), 300L * i);
        }
    }

    @Override
    void received(byte[] f) {
        boolean user = f.length == 5 && (f[0] & 0xFF) == 0xFE && f[4] == (byte) (f[1] ^ f[2] ^ f[3]);
        if (user && onScale != null) {
            final float[] m = onScale;
            onScale = null;
            main.postDelayed(() -> {
                byte[] r = new byte[12];
                r[0] = (byte) 0xCF;
                r[1] = 12;
                r[2] = 1;
                for (int i = 0; i < 4; i++) {
                    int t = Math.round(m[i] * 10);
                    r[4 + 2 * i] = (byte) (t >> 8);
                    r[5 + 2 * i] = (byte) t;
                }
                send(r);
            }, 1000);
        }
    }
}
