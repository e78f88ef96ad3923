/*
 * Stand-in for the YS glucose device's classic Bluetooth side: it answers the phone's discovery
 * and an RFCOMM (serial port) link to it carries the device's text protocol (YsDevice).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class YsClassicDevice {
    public static final String ADDRESS = "BC:14:EF:20:15:81";
    static final String NAME = "ITON-YS01";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    private volatile OutputStream toPhone;
    final YsDevice firmware = new YsDevice(this::sendText);

    YsClassicDevice() {
        shadowOf(device).setName(NAME);
        ShadowRfcommDevice.PEERS.put(ADDRESS, this::linked);
        answerDiscovery();
    }

    // while the phone runs a discovery, the device answers its inquiries
    private void answerDiscovery() {
        main.postDelayed(() -> {
            if (adapter.isDiscovering()) {
                // A real discovery's ACTION_FOUND broadcast always carries EXTRA_CLASS, but this
                // one carries only the device and its name, so code that reads the device class
                // finds none.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, NAME));
            }
            answerDiscovery();
        }, 1000);
    }

    private void linked(BluetoothSocket socket) {
        toPhone = shadowOf(socket).getInputStreamFeeder();
        final InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                for (int n = fromPhone.read(buf); n > 0; n = fromPhone.read(buf)) {
                    final String text = new String(buf, 0, n, StandardCharsets.US_ASCII);
                    main.post(() -> firmware.received(text));
                }
            } catch (IOException e) {
                // the link closed
            }
        }, "ys-classic-device");
        reader.setDaemon(true);
        reader.start();
    }

    private void sendText(String text) {
        try {
            if (toPhone != null) {
                toPhone.write(text.getBytes(StandardCharsets.US_ASCII));
                toPhone.flush();
            }
        } catch (IOException e) {
            toPhone = null;
        }
    }
}
