/*
 * The phone's Bluetooth devices as Robolectric shadows them, plus the one thing its shadow lacks
 * for a stand-in device: an RFCOMM socket that the app opens to a device reaches that device's
 * stand-in (registered here by address), which then reads what the app writes and answers.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
    static final Map<String, Consumer<BluetoothSocket>> PEERS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        Consumer<BluetoothSocket> peer = PEERS.get(device.getAddress());
        if (peer != null) {
            peer.accept(socket);
        }
        return socket;
    }
}
