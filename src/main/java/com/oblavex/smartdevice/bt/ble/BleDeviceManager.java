/*
 * Connects the app to one BLE device, scans for advertisers and writes bytes to a data
 * characteristic, as a single shared instance. connect tears down any earlier session and bonds
 * the device first if it is unbonded. It then binds BluetoothLeService and registers a receiver
 * for the GATT actions that service broadcasts. Those broadcasts drive the status field through
 * updateStatus: service discovery picks the data characteristic and enables its notifications, and
 * the later connected broadcast makes write usable. A 30-second timer armed by connect ends the
 * session unless the connected status arrives first.
 */
package com.oblavex.smartdevice.bt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.oblavex.smartdevice.core.BleUuids;
import com.oblavex.smartdevice.context.SmartDeviceContext;
import com.oblavex.smartdevice.api.BleManager;
import com.oblavex.smartdevice.api.bean.BLEDevice;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnConnectListener;
import com.oblavex.smartdevice.interfaces.OnScannerListener;
import com.oblavex.smartdevice.protocol.AdvertisementParser;
import com.oblavex.smartdevice.protocol.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class BleDeviceManager extends BleManager {

    private static final String TAG = "[" + BleDeviceManager.class.getSimpleName() + "]";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BleDeviceManager sInstance = null;
    /**
     * Data characteristic found during service discovery; write refuses to send until it is set,
     * and disconnect does not clear it.
     */
    private BluetoothGattCharacteristic txCharacteristic;
    /**
     * Set when the bound service connects, cleared if the service goes away; null until the first
     * bind completes.
     */
    private BluetoothLeService bluetoothService;
    private ServiceConnection serviceConnection;
    private BroadcastReceiver gattReceiver;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * The no-argument Handler constructor ties this handler and timeoutHandler to the Looper of
     * the thread that creates the manager, so the first getInstance call must run on a thread that
     * has one.
     */
    private Handler mainHandler = new Handler();
    /**
     * Last status passed to updateStatus, read by getStatus and write; starts at the int default
     * of 0.
     */
    private int status;
    private OnConnectListener connectListener = null;
    private OnCallbackListener<Integer> statusListener = null;
    /**
     * True once bindService succeeds; disconnect unbinds only when this flag and serviceConnection
     * are both set.
     */
    private boolean bound = false;
    /**
     * Set when the connected status is reached, so the GATT receiver can report a drop after a
     * live link as auto-disconnect and any other drop as a plain disconnect.
     */
    private boolean connected = false;
    /**
     * Address of the device being bonded, so bondStateReceiver ignores bond changes of other
     * devices.
     */
    private String bondAddress;
    private Runnable scanTimeoutRunnable;
    /**
     * Handles message 19 (0x13), posted by startTimeout: if the connected status has not removed
     * it within 30 seconds, the session is torn down and the connect listener hears onTimeout.
     */
    private Handler timeoutHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x13:
                    // disconnect sets the disconnected status before onTimeout runs, so a status
                    // listener hears the drop first.
                    BleDeviceManager.this.disconnect();
                    if (connectListener != null)
                        connectListener.onTimeout();
                    break;
            }
        }
    };

    /**
     * Throws if the shared context was never set; otherwise creates the instance on the first call
     * and returns it afterwards, and synchronization keeps two racing first calls from creating
     * two.
     */
    public static synchronized BleDeviceManager getInstance() {
        if (SmartDeviceContext.getInstance().getContext() == null) {
            Logger.logDebugWithTag(TAG, "SmartDeviceManager has not call the init method!");
            throw new NullPointerException("SmartDeviceManager Context is null");
        }
        if (sInstance == null) {
            sInstance = new BleDeviceManager();
        }
        return sInstance;
    }

    /**
     * 更新连接状态
     */
    private void updateStatus(int status) {
        // The listener hears only real changes: a repeated status does not call it again, but the
        // steps below still run.
        if (status != this.status) {
            this.status = status;
            if (statusListener != null) {
                statusListener.onCallback(this.status);
            }
        }

        // Reaching connected cancels the connect timeout armed by startTimeout.
        if (status == CONNECT_STATUS_CONNECTED) {
            connected = true;
            timeoutHandler.removeMessages(19);
        }
        // Both disconnect kinds clear the flag, so the next drop is not counted as an
        // auto-disconnect unless a connect succeeds first.
        if (status == CONNECT_STATUS_DISCONNECT || status == CONNECT_STATUS_AUTO_DISCONNECT) {
            connected = false;
        }
    }

    /**
     * Arms the 30-second (30000 ms) connect timeout; 19 is the message timeoutHandler acts on and
     * the one updateStatus and disconnect remove.
     */
    private void startTimeout() {
        this.timeoutHandler.sendEmptyMessageDelayed(19, 30000L);
    }

    /**
     * 服务绑定
     */
    private void bindServiceAndReceiver() {
        // Needs serviceConnection and gattReceiver already built by connect, since both are used
        // here; reached directly from connect or from bondStateReceiver once bonding succeeds.
        Intent bindIntent = new Intent(SmartDeviceContext.getInstance().getContext(), BluetoothLeService.class);
        bindIntent.addFlags(268435456);

        // BIND_AUTO_CREATE starts the service if needed; the result is kept so disconnect unbinds
        // only a binding that exists.
        bound = SmartDeviceContext.getInstance().getContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        SmartDeviceContext.getInstance().getContext().registerReceiver(gattReceiver, createGattIntentFilter());
    }

    /**
     * 操作事件过滤
     */
    private IntentFilter createGattIntentFilter() {
        // Matches the actions BluetoothLeService broadcasts for connect, disconnect and service
        // discovery, plus a reconnect action whose branch is empty; ACTION_DATA_AVAILABLE is not
        // listed, so this receiver never sees notification data.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.RECONNECT_MISS");
        return filter;
    }

    /**
     * Sets the disconnected status and closes the service's GATT client, but unlike disconnect it
     * leaves the binding, the receivers and any pending timeout in place.
     */
    @Override
    public void colse() {
        updateStatus(CONNECT_STATUS_DISCONNECT);
        if (bluetoothService != null)
            bluetoothService.close();
    }

    /**
     * Order matters: the listener is stored before disconnect so a timeout reaches the new caller,
     * the old session's receivers and binding are released, and the status becomes connecting
     * before the 30-second timer starts.
     */
    @Override
    public void connect(final String address, final OnConnectListener listener) {
        if (SmartDeviceContext.getInstance().getContext() == null) {
            Logger.logDebugWithTag(TAG, "SmartDeviceManager has not call the init method!");
            throw new NullPointerException("SmartDeviceManager Context is null");
        }
        connectListener = listener;
        disconnect();
        updateStatus(CONNECT_STATUS_CONNECTING);
        startTimeout();

        // Built fresh on each connect; disconnect nulls it after unbinding, so an old one is never
        // reused.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
                // If the service cannot get an adapter, the session ends and the caller gets a
                // failure at once instead of waiting for the timeout.
                if (!bluetoothService.initialize()) {
                    Logger.logInfoWithTag(TAG, "Unable to initialize Bluetooth");
                    disconnect();
                    if (listener != null)
                        listener.onFailure(new Throwable("Unable to initialize Bluetooth"));
                    return;
                }
                //bluetooth mac address
                bluetoothService.connect(address.toUpperCase());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Runs when the service is lost unexpectedly; the disconnected status set below
                // makes write refuse further data.
                bluetoothService = null;
                if (listener != null)
                    listener.onFailure(new Throwable("onServiceDisconnected"));
                updateStatus(CONNECT_STATUS_DISCONNECT);
            }
        };
        // Reacts to the service's broadcasts; the service sends the connected action only after
        // the notification descriptor write, so onSuccess comes once the data characteristic is
        // set up.
        gattReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    if (listener != null)
                        listener.onSuccess();
                    // This status also cancels the connect timeout in updateStatus.
                    BleDeviceManager.this.updateStatus(CONNECT_STATUS_CONNECTED);
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // The failure callback fires on every disconnect broadcast, including a drop
                    // after a successful connect.
                    if (listener != null)
                        listener.onFailure(new Throwable(""));
                    if (connected)
                        BleDeviceManager.this.updateStatus(CONNECT_STATUS_AUTO_DISCONNECT);
                    else
                        BleDeviceManager.this.updateStatus(CONNECT_STATUS_DISCONNECT);
                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // The service UUID is matched ignoring case but the characteristic UUID
                    // exactly; if nothing matches, no descriptor is written, the connected action
                    // never comes and the 30-second timeout ends the attempt.
                    List<BluetoothGattService> gattServices = bluetoothService.getServices();
                    if (gattServices != null)
                        for (BluetoothGattService gattService : gattServices) {
                            if (gattService.getUuid().toString().equalsIgnoreCase(BleUuids.DATA_SERVICE)) {
                                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                    if (gattCharacteristic.getUuid().toString().equals(BleUuids.DATA_CHARACTERISTIC)) {
                                        txCharacteristic = gattCharacteristic;
                                        bluetoothService.setCharacteristicNotification(gattCharacteristic, true);
                                    }
                                }
                            }
                        }
                } else if ("com.example.bluetooth.le.RECONNECT_MISS".equals(action)) {

                }
            }
        };
        // Android accepts only upper-case hex in a device address, so the address is upper-cased
        // here and again in onServiceConnected.
        bluetoothAdapter = ((BluetoothManager) SmartDeviceContext.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
        // An unbonded device is paired first and binding waits for bondStateReceiver to see the
        // bonded state; a bonded or bonding device binds at once.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            //绑定广播
            try {
                bondAddress = device.getAddress();
                IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                SmartDeviceContext.getInstance().getContext().registerReceiver(bondStateReceiver, intent);
                //创建绑定
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    device.createBond();
                } else {
                    // Older releases reach createBond through reflection.
                    Method createBond = BluetoothDevice.class.getMethod("createBond");
                    createBond.invoke(device);
                }
            } catch (Exception e) {
                // Any failure while registering the receiver or starting the bond ends the session
                // and is passed to the caller.
                disconnect();
                if (listener != null)
                    listener.onFailure(e);
            }
        } else {
            bindServiceAndReceiver();
        }
    }

    /**
     * Tolerates a call with nothing connected: each receiver unregister ignores the not-registered
     * error, and unbinding happens only if a binding exists. It ends by setting the disconnected
     * status, which the listener hears only if the status changed.
     */
    @Override
    public void disconnect() {
        if (SmartDeviceContext.getInstance().getContext() == null) {
            Logger.logDebugWithTag(TAG, "SmartDeviceManager has not call the init method!");
            throw new NullPointerException("SmartDeviceManager Context is null");
        }
        Logger.logInfoWithTag(TAG, "app disconnect");
        connected = false;
        // Cancels a pending connect timeout so it cannot fire after this teardown.
        timeoutHandler.removeMessages(19);
        try {
            // bondStateReceiver may be unregistered already, by its own bonded or failed branch or
            // by never being registered, so that error is ignored.
            SmartDeviceContext.getInstance().getContext().unregisterReceiver(bondStateReceiver);
        } catch (IllegalArgumentException e) {
        }
        if ((serviceConnection != null) && (bound)) {
            SmartDeviceContext.getInstance().getContext().unbindService(serviceConnection);
            serviceConnection = null;
            bound = false;
        }
        // Asks the GATT link to drop; the service reference is kept, so colse can still close the
        // client later.
        if (bluetoothService != null)
            bluetoothService.disconnect();

        if (gattReceiver != null) {
            try {
                SmartDeviceContext.getInstance().getContext().unregisterReceiver(gattReceiver);
                gattReceiver = null;
            } catch (IllegalArgumentException e) {
                // Only the not-registered error is swallowed; any other illegal-argument error
                // reaches the caller.
                if (!e.getMessage().contains("Receiver not registered")) {
                    throw e;
                }
            }
        }
        updateStatus(CONNECT_STATUS_DISCONNECT);
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    /**
     * Only one scan runs at a time: the previous callback is stopped and replaced, and a pending
     * timeout from an earlier scan is removed so it cannot end this one early.
     */
    @Override
    public void scan(final int timeout, final OnScannerListener listener) {
        if (SmartDeviceContext.getInstance().getContext() == null) {
            Logger.logDebugWithTag(TAG, "SmartDeviceManager has not call the init method!");
            throw new NullPointerException("SmartDeviceManager Context is null");
        }
        try {
            bluetoothAdapter = ((BluetoothManager) SmartDeviceContext.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            bluetoothAdapter.stopLeScan(scanCallback);
            scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                    // AdvertisementParser splits the raw advertisement into two strings, which
                    // become the BLEDevice fields.
                    String[] datas = AdvertisementParser.parseAdvertisement(bytes);
                    listener.onNext(new BLEDevice(bluetoothDevice, datas[0], datas[1]));
                }
            };
            bluetoothAdapter.startLeScan(scanCallback);
            this.mainHandler.removeCallbacks(scanTimeoutRunnable);
            scanTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopScan();
                    listener.onComplete();
                }
            };
            // The delay is at least 30 seconds: timeout 10000 gives 30000 ms, timeout 45000 gives
            // 45000 ms.
            this.mainHandler.postDelayed(scanTimeoutRunnable, 30000 > timeout ? 30000L : timeout);
        } catch (Exception e) {
            // Failures such as a missing Bluetooth service or adapter are passed to onError
            // instead of thrown.
            listener.onError(e);
        }
    }

    @Override
    public void setBleConnectionListener(OnCallbackListener<Integer> listener) {
        this.statusListener = listener;
    }

    /**
     * Does nothing before scan or connect has fetched the adapter, and it does not remove the scan
     * timeout, so onComplete can still follow.
     */
    @Override
    public void stopScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanCallback = null;
        }
    }

    /**
     * Returns false for null data, for any status other than connected, or before discovery found
     * the data characteristic; otherwise returns whether the service's GATT client accepted the
     * write.
     */
    @Override
    public boolean write(byte[] bytes) {
        if (bytes != null && getStatus() == CONNECT_STATUS_CONNECTED && txCharacteristic != null) {
            txCharacteristic.setValue(bytes);
            return bluetoothService.writeCharacteristic(txCharacteristic);
        }
        return false;
    }

    /**
     * Registered by connect only while bonding an unbonded device; it acts on that device's bond
     * changes alone, comparing addresses without regard to case.
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(actionName)) {
                return;
            }
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (!btDevice.getAddress().equalsIgnoreCase(bondAddress)) {
                return;
            }
            switch (btDevice.getBondState()) {
                // A failed or cancelled bond only stops listening; the connect listener is not
                // told here, so the 30-second timeout reports it.
                case BluetoothDevice.BOND_NONE:
                    //放弃绑定，取消绑定、配对失败
                    SmartDeviceContext.getInstance().getContext().unregisterReceiver(bondStateReceiver);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    //正在配对
                    break;
                case BluetoothDevice.BOND_BONDED:
                    //已绑定，配对成功
                    Logger.logInfoWithTag(TAG, "ble比配成功");
                    // Bonding is done, so the service is bound and opens the GATT connection.
                    bindServiceAndReceiver();
                    SmartDeviceContext.getInstance().getContext().unregisterReceiver(bondStateReceiver);
                    break;
            }
        }
    };
}
