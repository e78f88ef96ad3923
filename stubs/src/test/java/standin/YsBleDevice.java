/*
 * Stand-in for the YS glucose device's Bluetooth LE side: a serial-port service with one
 * characteristic for the app's writes and the device's notifications (at most 20 bytes each). Once
 * the app has acknowledged a result it ends the link, so each test begins from a new connection.
 */
package standin;

import com.prinoro.smart.bussiness.ysdevice.BluetoothLeService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class YsBleDevice extends BleMeter {
    public static final String ADDRESS = "C8:FD:19:2A:33:10";
    final YsDevice device = new YsDevice(this::sendText);
    private boolean resultSent;

    YsBleDevice() {
        super(ADDRESS, "BDE_WEIXIN_TTM", BluetoothLeService.SERVICE_UUID, BluetoothLeService.DATA_UUID,
                BluetoothLeService.DATA_UUID);
    }

    private void sendText(String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < b.length; i += 20) {
            send(Arrays.copyOfRange(b, i, Math.min(b.length, i + 20)));
        }
        resultSent |= text.contains("DDCSZS");
    }

    @Override
    void received(byte[] frame) {
        String text = new String(frame, StandardCharsets.US_ASCII);
        if (resultSent && text.contains("CCJSOK")) {
            // the app took the result: the measurement is done and the device ends its link
            resultSent = false;
            main.post(this::disconnect);
        }
        device.received(text);
    }

    @Override
    public void use(String[] values) {
        device.use(values);
    }
}
