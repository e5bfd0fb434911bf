/*
 * Keeps the app-wide link to one BLE peripheral. It reconnects to a stored device or scans
 * advertisements, runs a two-step encrypted handshake over GATT, watches heartbeats, and turns
 * connects and disconnects into events, screens and notifications. Scan results flow through
 * analyzeScan, the DeviceIdResponse parser and onIParkFind into connectGatt. The shared
 * gattCallback then goes through service discovery, notification setup, the login write, the pair
 * write and the heartbeat stream. At most one BluetoothGatt is held in the gatt field, and the
 * token made in the login step must survive until the pair step. preState and curState track the
 * link; every state change dispatches an IParkEvent, except that a disconnect is not dispatched
 * while the Bluetooth adapter is off.
 */
package com.fenvara.iparkpro.app;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;


import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.iparkpro.R;
import com.fenvara.ble.BluetoothUtils;
import com.fenvara.ble.GattUtils;
import com.fenvara.ble.MacAddressUtils;
import com.fenvara.ble.UuidUtils;
import com.fenvara.util.ListUtils;
import com.fenvara.iparkpro.blcode.scan.BleScanWorker;
import com.fenvara.iparkpro.blcode.worker.WorkerListener;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.event.EventDispatcher;
import com.fenvara.iparkpro.response.DeviceIdResponse;
import com.fenvara.iparkpro.frame.AesCipher;
import com.fenvara.iparkpro.frame.LoginFrame;
import com.fenvara.iparkpro.frame.PairFrame;
import com.fenvara.iparkpro.frame.StatusFrame;
import com.fenvara.iparkpro.message.Packet;
import com.fenvara.iparkpro.message.PacketListener;
import com.fenvara.iparkpro.ui.MainActivity;
import com.fenvara.iparkpro.ui.event.IParkEvent;
import com.fenvara.iparkpro.util.AppLogger;
import com.fenvara.iparkpro.util.LogSwitch;
import com.fenvara.iparkpro.util.NotificationHelper;
import com.google.common.primitives.Bytes;
import com.orhanobut.logger.Logger;

import io.dalvonex.alra.Alra;
import io.dalvonex.alra.config.AlraConfig;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MyApplication extends Application {
    /**
     * Wraps the Google and AMap providers; this is the object getLocationProvider returns for
     * position and GPS-quality reads.
     */
    private LocationProviderSwitch locationProvider;
    private GoogleLocationProvider googleLocationProvider;
    private AMapLocationProvider amapLocationProvider;
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;
    /**
     * Armed by the first heartbeat after a link comes up, pushed forward by each later heartbeat,
     * and cancelled in onIParkDisconnected.
     */
    private TimeoutHandler timeoutChecker;
    private BleScanWorker bleScanner;
    /**
     * Scan address of the last found device. When no device is bound yet, onIParkConnected stores
     * it and startCheckFirstRequest sends it.
     */
    private String scanAddress;
    /**
     * Set by connectBindDevice(true) and cleared once onIParkFind has started a connection to the
     * bound device's scan address.
     */
    private boolean forceScanMode;
    /**
     * True until the first heartbeat on the current link has been handled; see
     * onCharacteristicChanged.
     */
    private boolean pendingHeartbeatInit;
    /**
     * The single GATT client held by the app; connectGatt, the scanner's onStarted and unbondIPark
     * close it before dropping it.
     */
    private BluetoothGatt gatt;

    /**
     * A heartbeat timeout is handled like a link loss. Only the state changes here, and the
     * BluetoothGatt is not closed, so the next heartbeat on it marks the device connected again.
     */
    private void onTimeout(long timeout) {
        AppLogger.debug("onTimeout: timeout=%d", timeout);
        // Setting the flag lets the next heartbeat call onIParkConnected and rearm the timeout
        // from that frame.
        pendingHeartbeatInit = true;
        MyApplication.this.onIParkDisconnected();
    }

    /**
     * Passed to TimeoutHandler in initApp; it forwards the elapsed timeout value to onTimeout.
     */
    private TimeoutHandler.TimeoutListener timeoutCallback = t -> MyApplication.this.onTimeout(t);

    /**
     * Returns the new client, or null if connectGatt gives none. Callers then fall back to
     * bleScanner.step().
     */
    private BluetoothGatt connectGatt(BluetoothDevice device) {
        // Any earlier client is disconnected and closed first. Otherwise two links would report
        // into the same gattCallback.
        if (this.gatt != null) {
            this.gatt.disconnect();
            try {
                this.gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(e, "connectGatt: 2004");
            }
            this.gatt = null;
        }
        // autoConnect is true, so the stack keeps trying to reach the device instead of failing
        // after one attempt.
        this.gatt = device.connectGatt(this, true, gattCallback);
        return this.gatt;
    }

    /**
     * scanAddress is the address parsed from the advertisement payload, not the device's BLE
     * address; stored devices keep both and are matched by scanAddress.
     */
    private void onIParkFind(BluetoothDevice device, String scanAddress, int rssi) {
        DeviceIPark bindDevice = DeviceRepository.getInstance().getDevice();

        // In force-scan mode only the bound device's scan address leads here. On success the mode
        // ends; on failure the scanner takes another step.
        if (forceScanMode && bindDevice != null && scanAddress.equals(bindDevice.getScanAddress())) {
            AppLogger.debug("onIParkFind: IsForceScanMode scanAddress=%s", scanAddress);
            bleScanner.stop();
            setScanAddress(scanAddress);
            if (this.connectGatt(device) == null) {
                bleScanner.step();
            } else {
                forceScanMode = false;
            }
            return;
        }

        // Another unit's advertisement is ignored while a device is bound, and the scan goes on.
        if (bindDevice != null && !scanAddress.equals(bindDevice.getScanAddress())) {
            return;
        }

        // Reached for any device while none is bound, or for the bound one outside force-scan
        // mode.
        bleScanner.stop();

        // If a client is already held, the scan still stops but no new connection is made. The
        // scanner's onStarted hook clears the client when a scan begins, so a fresh scan meets
        // this branch with gatt null.
        if (this.gatt == null) {
            AppLogger.tag("IParkFind").debug("onIParkFind: deviceMac=%s, scanAddress=%s, rssi=%4d," +
                    "deviceName=|%s|", device, scanAddress, rssi, device.getName());
            setScanAddress(scanAddress);
            if (this.connectGatt(device) == null) {
                bleScanner.step();
            }
        }
    }

    /**
     * Parses the joined manufacturer bytes and reports a recognised advertisement to
     * deviceSignListener as a Packet.
     */
    private final DeviceIdResponse deviceScanAnalyzer = new DeviceIdResponse();

    /**
     * Results without a scan record, a device or manufacturer data are dropped. Only the first
     * manufacturer entry, index 0, is used.
     */
    private void analyzeScan(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        if (scanRecord == null) {
            return;
        }
        if (device == null) {
            return;
        }
        if (scanRecord.getManufacturerSpecificData() == null) {
            return;
        }
        if (scanRecord.getManufacturerSpecificData().size() == 0) {
            return;
        }
        byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData().valueAt(0);
        int manufacturerId = scanRecord.getManufacturerSpecificData().keyAt(0);
        // Prepend the manufacturer id (little endian) to the manufacturer data
        byte[] data = Bytes.concat(new byte[]{(byte) (manufacturerId & 0xFF), (byte) (((manufacturerId >> 8) & 0xFF))}, manufacturerSpecificData);

        // The parse can reach onIParkFind, and so start a connection, before the log line below
        // runs.
        this.deviceScanAnalyzer.parse(device, rssi, data, this.deviceSignListener);

        AppLogger.info("analyzeScan: deviceMac=%s,rssi=%4d,scanRecord=%s,deviceName=|%s|", device.getAddress(), rssi, ConvertUtils.bytes2HexString(data), device.getName());
    }

    /**
     * Bridges parsed advertisements from DeviceIdResponse into onDeviceSignRun.
     */
    private final PacketListener deviceSignListener = p -> {
        MyApplication.this.onDeviceSignRun(p);
    };

    private void onDeviceSignRun(Packet p) {
        BluetoothDevice device = p.getDevice();
        if (device == null) {
            return;
        }
        // The Packet's MAC string is passed on as the scan address, and its RSSI is passed with
        // it.
        onIParkFind(device, p.getMacString(), p.getRssi());

        AppLogger.tag("DeviceSignRun").info("onRun: address=%s,rssi=%4d,scanRecord=%s,deviceName=|%s|",
                p.getMacString(), p.getRssi(), ConvertUtils.bytes2HexString(p.getPayload()), device.getName());

    }

    /**
     * Must run before initApp, because AppUtils calls rely on Utils.init and the logger listener
     * should be attached before anything logs.
     */
    private void initUtils() {
        Utils.init(this);
        initLog();
    }

    /**
     * Starts crash-log handling through Alra, then attaches a listener that forwards AppLogger
     * output to Logger.
     */
    private void initLog() {
        // 日志设置
        Alra.init(this, false, new AlraConfig("crash-log@mailbox.example", "crash-log@mailbox.example",
                "smtp.qq.com", 465, "crash-log@mailbox.example", "YOUR_SMTP_PASSWORD",
                getPackageName().replace(".", "_"), "日志文件"));

        LogSwitch.setEnabled(false);
        AppLogger.addListener(new AppLogger.Listener() {
            @Override
            protected void onLog(int priority, String tag, String msg, Throwable tr) {
                // Only INFO and higher priorities reach Logger; VERBOSE and DEBUG stay with
                // AppLogger.
                if (priority != Log.VERBOSE && priority != Log.DEBUG) {
                    Logger.log(priority, tag, msg, tr);
                }
            }
        });
    }

    /**
     * Builds the location providers, then the scanner (which may already start a connection), then
     * the heartbeat timeout checker.
     */
    private void initApp() {
        AppLogger.info("initApp");
        googleLocationProvider = new GoogleLocationProvider(this);
        amapLocationProvider = new AMapLocationProvider(this);

        // The switch receives both providers before start so it can choose between them.
        locationProvider = new LocationProviderSwitch();
        locationProvider.setAmapProvider(amapLocationProvider);
        locationProvider.setGoogleProvider(googleLocationProvider);
        locationProvider.start();

        initScan();

        timeoutChecker = new TimeoutHandler(timeoutCallback);
    }

    /**
     * Scan results go straight to analyzeScan. Starting a scan drops any held client, and the last
     * step reconnects to a bound device or begins scanning.
     */
    private void initScan() {
        bleScanner = new BleScanWorker(this) {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                analyzeScan(result);
            }
        };
        bleScanner.setListener(new WorkerListener() {
            @Override
            public void onStarted() {
                // Clearing the client here lets onIParkFind connect to whatever device this scan
                // finds, since it only connects when gatt is null.
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onAborted() {
            }
        });
        reconnectBindDevice();
    }

    public void setScanAddress(String scanAddress) {
        this.scanAddress = scanAddress;
    }

    /**
     * Without a bound device, or with scanFirst set, this ends in bleScanner.step(). With a bound
     * device and scanFirst, forceScanMode makes the next find of its scan address connect.
     */
    public void connectBindDevice(boolean scanFirst) {
        DeviceIPark bindDevice = DeviceRepository.getInstance().getDevice();
        if (bindDevice != null) {
            if (!scanFirst) {
                // Connects straight by the stored BLE address, without scanning; the scan address
                // is not used here.
                BluetoothDevice device = BluetoothUtils.getBluetoothAdapter(this).getRemoteDevice(bindDevice.getAddress());
                BluetoothGatt gatt = this.connectGatt(device);
                if (gatt == null) {
                    AppLogger.warn("connectBindDevice: gatt=null");
                }
                return;
            }
            forceScanMode = true;
        }
        bleScanner.step();
    }

    public String getScanAddress() {
        return scanAddress;
    }

    /**
     * Random bytes made for each login frame and reused in the pair frame. resetFlags clears them
     * on every new connection.
     */
    private byte[] token;
    /**
     * True between a successful login write request and its write callback; it only controls a
     * single log line there.
     */
    private boolean firstRequestOk = false;
    /**
     * preState holds the state from before the latest change, and both values travel in each
     * IParkEvent.
     */
    private IParkEvent.IParkState preState = IParkEvent.IParkState.DISCONNECTED;
    private IParkEvent.IParkState curState = IParkEvent.IParkState.DISCONNECTED;

    public void reconnectBindDevice() {
        this.connectBindDevice(false);
    }

    public boolean isDisconnected() {
        return curState == IParkEvent.IParkState.DISCONNECTED;
    }

    public IParkEvent.IParkState getPreState() {
        return preState;
    }

    public IParkEvent.IParkState getCurState() {
        return curState;
    }

    /**
     * Forgets the bound device. If a client is open, it also closes the link, reports the
     * disconnect and restarts discovery; with no device stored that ends in a scan.
     */
    public void unbondIPark() {
        if (DeviceRepository.getInstance().getDevice() != null) {
            AppLogger.info("unbondIPark: %s", DeviceRepository.getInstance().getDevice());
            DeviceRepository.getInstance().setDevice(null);
            // When no client is held, only the stored device is cleared and the state is left
            // alone.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
                onIParkDisconnected();
                reconnectBindDevice();
            }
        }
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public GoogleLocationProvider getGoogleLocationProvider() {
        return googleLocationProvider;
    }

    /**
     * Second handshake step: writes a PairFrame built from the device id and the token from the
     * login step. It returns false if the characteristic is missing or the write cannot be queued.
     */
    private boolean startCheckSecondRequest(BluetoothGatt gatt, byte[] deviceId) {
        BluetoothGattCharacteristic mainChara = GattUtils.findCharacteristic(gatt, 26364);
        if (mainChara != null) {
            PairFrame frame = new PairFrame(deviceId, token);
            byte[] cmd = frame.toBytes();
            // The frame is encrypted before writing, the same way as the login frame.
            mainChara.setValue(AesCipher.encrypt(cmd));
            return gatt.writeCharacteristic(mainChara);
        } else {
            AppLogger.warn("startCheckSecondRequest: getGattCharacteristic()=null");
        }
        return false;
    }

    /**
     * Records the drop, stops the heartbeat timeout and dispatches the change. Only a drop from a
     * CONNECTED link goes on to save the parking position.
     */
    public void onIParkDisconnected() {
        preState = curState;
        curState = IParkEvent.IParkState.DISCONNECTED;

        boolean isAppForeground = AppUtils.isAppForeground();
        AppLogger.tag("IParkConnectState").info("onIParkDisconnected: isAppForeground=%b", isAppForeground);

        timeoutChecker.cancel();

        // With Bluetooth switched off, no IParkEvent is sent for this drop, though the state still
        // changes.
        if (BluetoothUtils.getBluetoothAdapter(this).isEnabled()) {
            EventDispatcher.getInstance().dispatch(new IParkEvent(preState, curState));
        }

        // A drop while still DISCONNECTED or CONNECTING, such as a failed handshake or a duplicate
        // report, ends here without position handling.
        if (preState == IParkEvent.IParkState.DISCONNECTED || preState == IParkEvent.IParkState.CONNECTING) {
            AppLogger.warn("onIParkDisconnected: Is not normal disconnected! mPreState=%s mCurState=%s", preState, curState);
            return;
        }
        // In the foreground, the current coordinates are stored as the device's last position, and
        // the save-position screen opens at once.
        if (isAppForeground) {
            DeviceIPark d = DeviceRepository.getInstance().getDevice();
            if (d != null) {
                d.newLastPosInfo().setNewPosition(getLocationProvider().getLatitude(), getLocationProvider().getLongitude());
                DeviceRepository.getInstance().setDevice(d);
            }
            Class<?> cls = MapHelper.getSavePosClass();
            Intent intent = new Intent().setClass(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With weak GPS the screen opens in edit mode and gets GPS_BAD, so the user can
            // correct the point; otherwise it saves a new position.
            if (getLocationProvider().isGpsWeak()) {
                intent.putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION")
                        .putExtra("GPS_BAD", getLocationProvider().isGpsWeak());
            } else {
                intent.putExtra("START_MODE_KEY", "START_MODE_VALUE_NEW_POSITION");
            }
            startActivity(intent);
        } else if (SettingsStore.getInstance().getSettings().isAbleLocationNotification()) {
            Class<?> cls = MapHelper.getSavePosClass();
            Intent intent = new Intent().setClass(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getLocationProvider().isGpsWeak()) {
                intent.putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION")
                        .putExtra("GPS_BAD", getLocationProvider().isGpsWeak());
            } else {
                intent.putExtra("START_MODE_KEY", "START_MODE_VALUE_NEW_POSITION");
            }
            NotificationHelper.showNotification(this, 1002, intent, "IPARK PRO", getResources().getString(R.string.device_disconnected_notification_prompt));
        }
    }

    public void onIParkConnecting() {
        preState = curState;
        curState = IParkEvent.IParkState.CONNECTING;
        AppLogger.info("onIParkConnecting:");
        EventDispatcher.getInstance().dispatch(new IParkEvent(preState, curState));
    }

    /**
     * Runs on the first heartbeat of a link. It rewrites the stored device from the live client,
     * so the BLE address and name stay current.
     */
    public void onIParkConnected() {
        preState = curState;
        curState = IParkEvent.IParkState.CONNECTED;
        boolean isAppForeground = AppUtils.isAppForeground();

        AppLogger.tag("IParkConnectState").info("onIParkConnected: isAppForeground=%b", isAppForeground);

        String scanAddress = getScanAddress();
        AppLogger.debug("onIParkConnected: bindDevice=%s, scanAddress=%s", DeviceRepository.getInstance().getDevice(), scanAddress);
        DeviceIPark deviceIPark = DeviceRepository.getInstance().getDevice();
        // A bound device keeps its stored scan address. A new device takes the address recorded
        // when it was found by scanning.
        if (deviceIPark != null) {
            DeviceRepository.getInstance().setDevice(new DeviceIPark(gatt.getDevice().getAddress(), gatt.getDevice().getName(), deviceIPark.getScanAddress()));
        } else {
            DeviceRepository.getInstance().setDevice(new DeviceIPark(gatt.getDevice().getAddress(), gatt.getDevice().getName(), scanAddress));
        }

        EventDispatcher.getInstance().dispatch(new IParkEvent(preState, curState));

        // Foreground brings MainActivity forward; background shows a notification with the same id
        // 1002 as the disconnect one, if enabled.
        if (isAppForeground) {
            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (SettingsStore.getInstance().getSettings().isAbleLocationNotification()) {
            Intent intent = new Intent(this, MainActivity.class);
            NotificationHelper.showNotification(this, 1002, intent, "IPARK PRO", getResources().getString(R.string.device_connected_notification_prompt));
        }
    }


    /**
     * First handshake step: sends an encrypted LoginFrame holding a six-byte-style MAC and a fresh
     * token to the characteristic found by id 26364. A false result makes onDescriptorWrite
     * disconnect.
     */
    private boolean startCheckFirstRequest(BluetoothGatt gatt) {
        BluetoothGattCharacteristic mainChara = GattUtils.findCharacteristic(gatt, 26364);
        boolean res;
        if (mainChara != null) {
            byte[] scanMac;
            DeviceIPark bindDevice = DeviceRepository.getInstance().getDevice();
            // For a bound device the stored scan address is used, falling back to the link's own
            // BLE address when none was stored.
            if (bindDevice != null) {
                String scanAddress = bindDevice.getScanAddress();
                if (scanAddress == null) {
                    scanMac = MacAddressUtils.parse(gatt.getDevice().getAddress());
                } else {
                    scanMac = MacAddressUtils.parse(scanAddress);
                }
                AppLogger.debug("startCheckFirstRequest: A bindDevice=%s, scanAddress=%s, deviceMac=%s", bindDevice, scanAddress, ConvertUtils.bytes2HexString(scanMac));
            } else {
                // With no bound device, the scan address set in onIParkFind is required; without
                // it the step fails.
                String tmpScanAddress = getScanAddress();
                if (tmpScanAddress == null) {
                    AppLogger.warn("startCheckFirstRequest: %s", "tmpScanAddress is null!");
                    return false;
                }
                scanMac = MacAddressUtils.parse(tmpScanAddress);
                AppLogger.debug("startCheckFirstRequest: B %s", ConvertUtils.bytes2HexString(scanMac));
            }
            // A new token is made for every login, and startCheckSecondRequest sends it back in
            // the pair frame.
            this.token = AesCipher.randomBytes();
            LoginFrame frame = new LoginFrame(scanMac, this.token);
            byte[] cmd = frame.toBytes();
            mainChara.setValue(AesCipher.encrypt(cmd));
            res = gatt.writeCharacteristic(mainChara);
            AppLogger.debug("startCheckFirstRequest(): cmd=%s, gattMac=%s, scanMac=%s",
                    ConvertUtils.bytes2HexString(cmd), gatt.getDevice().getAddress(), ConvertUtils.bytes2HexString(scanMac));
        } else {
            AppLogger.warn("startCheckFirstRequest: getGattCharacteristic()=null");
            res = false;
        }
        AppLogger.info("startCheckFirstRequest()=%b", res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restarts location updates after a configuration change.
        getLocationProvider().start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step so code reached from initApp can use getInstance.
        instance = this;
        initUtils();
        initApp();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Called on each STATE_CONNECTED so no token or login flag from an earlier link carries over,
     * and the next heartbeat counts as the first.
     */
    private void resetFlags() {
        pendingHeartbeatInit = true;
        this.token = null;
        this.firstRequestOk = false;
    }

    /**
     * One callback shared by every client connectGatt creates. It drives discovery, notification
     * setup, login, pair and heartbeat handling in that order.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String shortId = UuidUtils.getShortIdHex(characteristic.getUuid());
            byte[] value = characteristic.getValue();
            // Only the first 16 bytes are decrypted; a shorter value is zero-padded to 16 by
            // copyOfRange, and a longer one is cut.
            byte[] bytes = AesCipher.decrypt(value.length != 16 ? Arrays.copyOfRange(value, 0, 16) : value);
            // A frame starting 0x33 0x30 answers the login. The pair write is posted to the main
            // looper 500 ms later, using the client that delivered the frame.
            if (bytes[0] == 0x33 && bytes[1] == 0x30) {
                new Handler(MyApplication.this.getMainLooper())
                        .postDelayed(() -> checkSecondRequest(gatt, bytes), 500);
            }

            // A frame starting 0x33 0x31 is a heartbeat that carries its serial, interval and
            // timeout.
            if (bytes[0] == 0x33 && bytes[1] == 0x31) {
                StatusFrame frame = new StatusFrame(bytes);
                // The handshake counts as finished only at the first heartbeat after a link comes
                // up. It marks the device connected and arms the timeout from that frame.
                // resetFlags sets this flag again on every STATE_CONNECTED, and onTimeout after a
                // heartbeat timeout, so each new link or resumed heartbeat repeats this once.
                if (pendingHeartbeatInit) {
                    onIParkConnected();
                    timeoutChecker.start(frame.readTimeoutMillis());
                    pendingHeartbeatInit = false;
                }
                // Every heartbeat, the first included, moves the timeout's start to now, so the
                // timeout counts from the latest frame.
                timeoutChecker.resetStartTime();

                AppLogger.tag("Heartbeat").info("onCharacteristicChanged: Heartbeat -> number=%4d,interval=%d,timeout=%d",
                        frame.readSerial(), frame.readIntervalMillis(), frame.readTimeoutMillis());
            }

        }

        // Takes the device id from the login reply and sends the pair frame. If that cannot be
        // queued, the whole connection is started again.
        private void checkSecondRequest(BluetoothGatt gatt, byte[] bytes) {
            // Bytes at index 3 to 8 inclusive, six bytes, form the device id.
            byte[] deviceId = Arrays.copyOfRange(bytes, 3, 9);
            boolean res = startCheckSecondRequest(gatt, deviceId);
            if (!res) {
                AppLogger.warn("startCheckSecondRequest: %s", res);
                // Reconnecting closes the current client in connectGatt; with no bound device it
                // scans instead.
                reconnectBindDevice();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            AppLogger.info("onCharacteristicRead: chara=%s,status=%s", UuidUtils.getShortIdHex(characteristic.getUuid()), GattUtils.statusName(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String charaShortUuid = UuidUtils.getShortIdHex(characteristic.getUuid());
            AppLogger.info("onCharacteristicRead: chara=%s,status=%s", charaShortUuid, GattUtils.statusName(status));
            // Failed writes are only logged. The login flag is cleared after its first successful
            // write report.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (firstRequestOk) {
                    AppLogger.info("onCharacteristicWrite: chara=%s,mIsCallStartCheckFirstRequestOk=true -> value=%s,token=%s",
                            charaShortUuid, ConvertUtils.bytes2HexString(characteristic.getValue()), ConvertUtils.bytes2HexString(token));
                    firstRequestOk = false;
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            AppLogger.info("onConnectionStateChange: status=%s,newState=%s,thread=%d,,isMainThread=%b", GattUtils.statusName(status), GattUtils.stateName(newState), Thread.currentThread().getId(), ThreadUtils.isMainThread());
            // Connecting or disconnecting states are only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The flags are reset before discovery starts, so callbacks on this link see a
                // clean token and the pending-heartbeat flag set.
                resetFlags();
                // Discovery runs on the callback's argument, the gatt that connected.
                boolean discoverServicesRes = gatt.discoverServices();
                onIParkConnecting();
                AppLogger.info("onConnectionStateChange: STATE_CONNECTED -> discoverServices()=%b", discoverServicesRes);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Drops are reported for every link, including ones that never passed the
                // handshake; onIParkDisconnected filters those by preState.
                onIParkDisconnected();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            AppLogger.info("onDescriptorWrite: descriptorShortUuid=%s,status=%s,descriptorValue=%s",
                    UuidUtils.getShortIdHex(descriptor.getUuid()), GattUtils.statusName(status), ConvertUtils.bytes2HexString(descriptor.getValue()));
            // A completed notification-descriptor write is what starts the login. A failed write
            // leaves the handshake unstarted.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                boolean checkFirstRequestSuccess = startCheckFirstRequest(gatt);
                if (checkFirstRequestSuccess) {
                    firstRequestOk = true;
                } else {
                    // A failed login send closes the link; the later STATE_DISCONNECTED callback
                    // then records the drop.
                    gatt.disconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            AppLogger.info("onServicesDiscovered: status=%s", GattUtils.statusName(status));
            // On any other status nothing more is set up, so no notifications arrive and the
            // handshake never starts.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                if (services == null || services.isEmpty()) {
                    AppLogger.warn("onServicesDiscovered: GATT_SUCCESS -> services is empty!");
                } else {
                    AppLogger.info("onServicesDiscovered: GATT_SUCCESS -> services=[%s]",
                            ListUtils.join(ListUtils.map(services, s -> getServiceUuid(s)), ","));
                    for (BluetoothGattService service : services) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        String characteristicUuids = ListUtils.join(ListUtils.map(characteristics, c -> getCharacteristicUuid(c)), ",");
                        AppLogger.info("onServicesDiscovered: GATT_SUCCESS -> service=%s,characteristics[%s]",
                                UuidUtils.getShortIdHex(service.getUuid()), characteristicUuids);
                    }
                    // The characteristic with id 26367 is the one whose notifications carry the
                    // login reply and heartbeats.
                    BluetoothGattCharacteristic characteristic = GattUtils.findCharacteristic(gatt, 26367);
                    if (characteristic != null) {
                        // This only turns on local delivery; the descriptor write below asks the
                        // peripheral to send notifications.
                        gatt.setCharacteristicNotification(characteristic, true);
                        AppLogger.info("onServicesDiscovered: GATT_SUCCESS -> descriptorsInfo=%s",
                                ListUtils.join(ListUtils.map(characteristic.getDescriptors(), d -> getDescriptorUuid(d)), ","));
                        // Client characteristic configuration descriptor
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Success here only queues the write. The result arrives in
                        // onDescriptorWrite, which sends the login frame.
                        boolean writeDescriptor = gatt.writeDescriptor(descriptor);
                        if (writeDescriptor) {
                            AppLogger.info("onServicesDiscovered: GATT_SUCCESS -> writeDescriptor()=true");
                        } else {
                            AppLogger.warn("onServicesDiscovered: GATT_SUCCESS -> writeDescriptor()=false");
                        }
                    } else {
                        AppLogger.warn("onServicesDiscovered: GATT_SUCCESS -> getGattCharacteristic()=null!");
                    }
                }
            }
        }

        // These three helpers give full UUID strings for the discovery log lines.
        private String getCharacteristicUuid(BluetoothGattCharacteristic c) {
            return c.getUuid().toString();
        }

        private String getServiceUuid(BluetoothGattService s) {
            return s.getUuid().toString();
        }

        private String getDescriptorUuid(BluetoothGattDescriptor d) {
            return d.getUuid().toString();
        }
    };
}
