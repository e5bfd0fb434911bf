/*
 * Plays a car tag against the running application. setUp builds the tag's GATT service, and
 * advertise puts its manufacturer data into the shadow LE scanner. gatt hands the service to each
 * link the app opens, while notifyApp and written carry AesCipher-encrypted 16-byte frames in
 * either direction. connectAndBind drives the usual sequence of scan, connect, login frame, tag
 * answer, pair frame and first heartbeat, after which the app reports CONNECTED; other tests start
 * instead from a tag stored by TagBoundApp. idle advances the main looper's clock, and the scan
 * windows, delays and heartbeat timeout all run against it.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.blcode.callback.CallbackListener;
import com.fenvara.iparkpro.blcode.scan.BleScanWorker;
import com.fenvara.iparkpro.blcode.worker.WorkerListener;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.LastPosInfo;
import com.fenvara.iparkpro.frame.AesCipher;
import com.fenvara.iparkpro.frame.LoginFrame;
import com.fenvara.iparkpro.frame.StatusFrame;
import com.fenvara.iparkpro.ui.MainActivity;
import com.fenvara.iparkpro.ui.SavePosGoogleActivity;
import com.fenvara.iparkpro.ui.event.IParkEvent.IParkState;
import com.google.gson.Gson;
import com.iparkpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The car tag's jobs through the application as the manifest starts it. The tag is played
 * through Robolectric's Bluetooth shadows: its advertisement sits in the LE scanner, it accepts
 * the GATT link, offers its service, reads what the app writes and notifies its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /** The address the tag is connected with. */
    private static final String TAG_MAC = "C0:11:22:33:44:55";
    /** The address the tag advertises, which differs from TAG_MAC. */
    private static final String TAG_SCAN_ADDRESS = "A1:B2:C3:D4:E5:F6";
    /**
     * These are the bytes of TAG_SCAN_ADDRESS in the same order; the advertisement carries them,
     * and the login frame has to repeat them at bytes 3 to 8.
     */
    private static final byte[] TAG_SCAN_BYTES = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};
    /**
     * The tag answers the login with this id at bytes 3 to 8 and expects it back at the same place
     * in the pair frame.
     */
    private static final byte[] TAG_ID = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15};
    private static final int TAG_MANUFACTURER_ID = 0x0A1B;

    private MyApplication app;
    private BluetoothAdapter adapter;
    private BluetoothDevice tag;
    private BluetoothGattService service;
    /**
     * Kept so notifyApp can set the value on the characteristic it notifies through.
     */
    private BluetoothGattCharacteristic notifyChara;

    /**
     * A tag bound by an earlier run, as that run left it in the app's storage.
     */
    public static class TagBoundApp extends MyApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the stored device is in place before super.onCreate
            // reads the repository.
            getSharedPreferences("device_repository", Context.MODE_PRIVATE).edit()
                    .putString("bind_device", new Gson().toJson(new DeviceIPark(TAG_MAC, "IPARK", TAG_SCAN_ADDRESS))).commit();
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        MapScreenSupport.resetSharedState();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        tag = adapter.getRemoteDevice(TAG_MAC);
        shadowOf(tag).setName("IPARK");
        // Service 0x66F0 holds a notify characteristic 0x66FF and a write characteristic 0x66FC
        // for the app's frames. The 0x2902 descriptor on 0x66FF is the standard one for turning
        // notifications on.
        service = new BluetoothGattService(shortUuid(0x66F0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChara = new BluetoothGattCharacteristic(shortUuid(0x66FF), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChara.addDescriptor(new BluetoothGattDescriptor(shortUuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChara);
        service.addCharacteristic(new BluetoothGattCharacteristic(shortUuid(0x66FC), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    @Test
    public void tagIsFoundConnectedLoggedInPairedAndBound() {
        // Runs the whole handshake up to the first heartbeat.
        BluetoothGatt gatt = connectAndBind();

        assertEquals(IParkState.CONNECTED, app.getCurState());
        DeviceIPark bound = DeviceRepository.getInstance().getDevice();
        assertEquals(TAG_MAC, bound.getAddress());
        assertEquals(TAG_SCAN_ADDRESS, bound.getScanAddress());
        // Binding opens the main screen from the application context.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(gatt).isConnected());
    }

    @Test
    @Config(application = TagBoundApp.class)
    public void boundTagIsConnectedAtStartAndByForcedScanWhenBluetoothReturns() {
        // Connected directly at start, without a scan; the login carries the stored scan address.
        assertEquals(1, shadowOf(tag).getBluetoothGatts().size());
        // This is the link opened at start; the tag's service is added to it before the connection
        // is notified.
        BluetoothGatt first = gatt(0);
        shadowOf(first).notifyConnection(TAG_MAC);
        // Bytes 3 to 8 of the login carry the stored scan address, since no advertisement has been
        // seen on this run.
        assertArrayEquals(TAG_SCAN_BYTES, Arrays.copyOfRange(written(first), 3, 9));

        // A main screen is open while Bluetooth comes back.
        Robolectric.buildActivity(MainActivity.class).setup();
        bluetoothReady();
        // Another unit of the same kind is seen first and left alone; the scan goes on.
        BluetoothDevice stranger = adapter.getRemoteDevice("C0:11:22:33:44:66");
        // The stranger has the same manufacturer id and the same first five address bytes as the
        // tag, with only the last byte different, so matching uses all six bytes.
        advertise(stranger, TAG_MANUFACTURER_ID, new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0x07});
        // The broadcast of Bluetooth turning on is what starts the forced scan here.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(Duration.ZERO);
        assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());
        advertise(tag, TAG_MANUFACTURER_ID, TAG_SCAN_BYTES);
        // This gives a scan window long enough to see the tag's advertisement.
        idle(Duration.ofSeconds(8));

        // The forced scan drops the old link and connects the next advertisement of the address.
        assertTrue(shadowOf(first).isClosed());
        assertEquals(2, shadowOf(tag).getBluetoothGatts().size());
    }

    @Test
    public void linkLostInForegroundStoresPositionAndOpensSavePosition() {
        BluetoothGatt gatt = connectAndBind();
        // Clears the main-screen start from the binding, so the next start checked is the one the
        // drop causes.
        shadowOf(app).clearNextStartedActivities();
        // The fix has to arrive before the drop to be stored with it.
        gpsFix(48.8584, 2.2945);

        shadowOf(gatt).notifyDisconnection(TAG_MAC);

        assertEquals(IParkState.DISCONNECTED, app.getCurState());
        LastPosInfo pos = DeviceRepository.getInstance().getDevice().getLastPosInfo();
        // The WGS-84 fix is stored as it came, checked to 1e-9.
        assertEquals(48.8584, pos.getLastLatitude(), 1e-9);
        assertEquals(2.2945, pos.getLastLongitude(), 1e-9);
        Intent save = shadowOf(app).getNextStartedActivity();
        // Under the default locale the position screen opened is SavePosGoogleActivity, in new
        // mode.
        assertEquals(SavePosGoogleActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("START_MODE_VALUE_NEW_POSITION", save.getStringExtra("START_MODE_KEY"));
    }

    // AMap's location service gives GCJ-02 in China, which Gaode takes as it is
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseFixIsStoredAndHandedToGaodeInGcj02() throws Exception {
        BluetoothGatt gatt = connectAndBind();
        // The disconnect that follows stores this fix.
        gpsFix(31.2304, 121.4737);
        shadowOf(gatt).notifyDisconnection(TAG_MAC);
        // Gaode is installed so the map button has an app to hand the position to.
        MainScreenTest.installApp("com.autonavi.minimap", "androidamap");
        // Drops the save-position start caused by the disconnect, so the next started activity is
        // the map intent.
        shadowOf(app).clearNextStartedActivities();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.click(main, R.id.iv_map);

        Matcher gaode = Pattern.compile("lat=([-\\d.]+)&lon=([-\\d.]+)&dev=0").matcher(shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(gaode.find());
        // The stored fix converted to GCJ-02: 31.2304 − 0.001942 = 31.228458 and 121.4737 +
        // 0.004523 = 121.478223.
        assertEquals(31.228458, Double.parseDouble(gaode.group(1)), 1e-5);
        assertEquals(121.478223, Double.parseDouble(gaode.group(2)), 1e-5);
    }

    @Test
    @Config(application = TagBoundApp.class)
    public void dropBeforeFirstHeartbeatStoresNothing() {
        BluetoothGatt gatt = gatt(0);
        shadowOf(gatt).notifyConnection(TAG_MAC);
        // The link is up but no heartbeat has arrived, so the state is still CONNECTING.
        assertEquals(IParkState.CONNECTING, app.getCurState());

        shadowOf(gatt).notifyDisconnection(TAG_MAC);

        assertEquals(IParkState.DISCONNECTED, app.getCurState());
        // A link that never got a heartbeat leaves no position and opens no screen when it drops.
        assertNull(DeviceRepository.getInstance().getDevice().getLastPosInfo());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(application = TagBoundApp.class)
    public void forgetDeviceClearsStoreClosesLinkAndScansAgain() {
        bluetoothReady();
        BluetoothGatt gatt = gatt(0);

        // Forgets the tag through the application.
        app.unbondIPark();

        assertNull(DeviceRepository.getInstance().getDevice());
        assertTrue(shadowOf(gatt).isClosed());
        // The new scan starts on the main looper, so it is only active after the looper has run.
        idle(Duration.ZERO);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void framesSurviveTheCipherAndHeartbeatsAreRead() {
        byte[] login = new LoginFrame(TAG_SCAN_BYTES, TAG_ID).toBytes();
        byte[] sent = AesCipher.encrypt(login);
        // A 16-byte frame comes out of the cipher as one 16-byte block.
        assertEquals(16, sent.length);
        assertFalse(Arrays.equals(login, sent));
        assertArrayEquals(login, AesCipher.decrypt(sent));

        StatusFrame heartbeat = new StatusFrame(heartbeat(0x0102, 25, 3));
        // Serial bytes 0x01 0x02 read as 258, an interval of 25 tenths is 2500 ms, and a timeout
        // of 3 s is 3000 ms.
        assertEquals(258, heartbeat.readSerial());
        assertEquals(2500, heartbeat.readIntervalMillis());
        assertEquals(3000, heartbeat.readTimeoutMillis());
    }

    @Test
    public void foreignAdvertisementsAreIgnored() {
        bluetoothReady();
        BluetoothDevice phone = adapter.getRemoteDevice("D0:00:00:00:00:01");
        BluetoothDevice other = adapter.getRemoteDevice("D0:00:00:00:00:02");
        // The right data under another manufacturer id.
        advertise(phone, 0x004C, TAG_SCAN_BYTES);
        // The right id, but only four data bytes.
        advertise(other, TAG_MANUFACTURER_ID, Arrays.copyOf(TAG_SCAN_BYTES, 4));
        // Covers a full scan window and its pause, time enough for any match to be connected.
        idle(Duration.ofSeconds(8));

        assertTrue(shadowOf(phone).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals(IParkState.DISCONNECTED, app.getCurState());
    }

    @Test
    public void scanRunsSevenSecondsThenPausesOneSecond() {
        bluetoothReady();
        idle(Duration.ZERO);
        // Scanning starts once the looper runs; it stops after 7 s and starts again 1 s later.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        idle(Duration.ofSeconds(7));
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        idle(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void workerReportsReadinessErrorsAndItsStates() {
        List<String> calls = new ArrayList<>();
        BleScanWorker worker = new BleScanWorker(app);
        worker.setListener(new WorkerListener() {
            @Override
            public void onStarted() {
                calls.add("started");
            }

            @Override
            public void onResult(boolean isComplete) {
                calls.add("result " + isComplete);
            }

            @Override
            public void onStopped() {
                calls.add("stopped");
            }

            @Override
            public void onAborted() {
                calls.add("aborted");
            }
        });
        // Bluetooth stays off, GPS and network are off, and only the fine location permission is
        // granted, so the worker finds three reasons not to scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        worker.step();
        // The worker aborts and reports an incomplete result instead of starting.
        assertEquals(Arrays.asList("aborted", "result false"), calls);
        // One message per missing requirement, in this order; the permission message appears even
        // though the fine permission is granted, because the coarse one is not.
        assertEquals(Arrays.asList("ERROR_BLUETOOTH_DISABLE", "ERROR_GPS_DISABLE", "ERROR_NOT_LOCATION_PERMISSION"), worker.getMessages());

        calls.clear();
        bluetoothReady();
        // The network provider alone is enough.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        advertise(tag, TAG_MANUFACTURER_ID, TAG_SCAN_BYTES);
        List<ScanResult> found = new ArrayList<>();
        // A registered callback receives each scan result as progress detail.
        worker.addCallback(new CallbackListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onProgressDetail(int total, int progress, int phase, Object data, Object extra) {
                found.add((ScanResult) data);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public boolean isExpired() {
                return false;
            }
        });
        worker.step();
        // Lets the started scan deliver the advertisement to the callback.
        idle(Duration.ZERO);
        worker.stop();
        // A full run reports started, a complete result and, on stop, stopped.
        assertEquals(Arrays.asList("started", "result true", "stopped"), calls);
        assertEquals(TAG_MAC, found.get(0).getDevice().getAddress());
        // The messages from the earlier failed step are gone after a step that succeeded.
        assertTrue(worker.getMessages().isEmpty());
    }

    /**
     * TimeoutHandler measures with System.currentTimeMillis, which follows Robolectric's clock only
     * in instrumented classes.
     */
    @Test
    @Config(instrumentedPackages = "com.fenvara.iparkpro.app")
    public void missingHeartbeatsTimeOutTheLink() {
        BluetoothGatt gatt = connectAndBind();
        // Heartbeats every 2.5 s keep the 3 s timeout from firing.
        for (int serial = 2; serial <= 4; serial++) {
            idle(Duration.ofMillis(2500));
            // Serials 2, 3 and 4 follow serial 1, the first heartbeat sent by connectAndBind.
            notifyApp(gatt, heartbeat(serial, 25, 3));
        }
        assertEquals(IParkState.CONNECTED, app.getCurState());

        // 5 s without a heartbeat exceeds the 3 s timeout.
        idle(Duration.ofSeconds(5));
        assertEquals(IParkState.DISCONNECTED, app.getCurState());

        // Heartbeats that come back on the same link connect it again and re-arm the timeout.
        notifyApp(gatt, heartbeat(5, 25, 3));
        assertEquals(IParkState.CONNECTED, app.getCurState());
        // 7 s of silence times out the re-armed link again.
        idle(Duration.ofSeconds(7));
        assertEquals(IParkState.DISCONNECTED, app.getCurState());
    }

    // ---- the tag and the phone ----

    /**
     * Bluetooth on, BLE present, GPS on and both location permissions granted.
     */
    private void bluetoothReady() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only GPS is switched on; the network provider is left as it is.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix (WGS-84) through Android's location service. */
    private void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // One second on the main looper lets the location listeners receive the fix.
        idle(Duration.ofSeconds(1));
    }

    /**
     * The phone's scanner sees this advertisement from now on: manufacturer specific data with
     * the given id and bytes.
     */
    private void advertise(BluetoothDevice device, int manufacturerId, byte[] data) {
        // For example, six data bytes give a 10-byte record that starts 9, 0xFF, then the id's low
        // byte.
        byte[] record = new byte[4 + data.length];
        // The length byte counts the type byte, the two id bytes and the data.
        record[0] = (byte) (3 + data.length);
        // 0xFF is the advertising data type for manufacturer specific data.
        record[1] = (byte) 0xFF;
        // The id is written little-endian, so 0x0A1B goes in as 0x1B, 0x0A.
        record[2] = (byte) manufacturerId;
        record[3] = (byte) (manufacturerId >> 8);
        System.arraycopy(data, 0, record, 4, data.length);
        // Signal strength −60 and timestamp 0; the shadow scanner reports this result to every
        // scan from now on.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));
    }

    /**
     * The app finds the advertising tag and the tag plays the handshake up to its first
     * heartbeat, checking the login and pair frames it receives.
     */
    private BluetoothGatt connectAndBind() {
        bluetoothReady();
        advertise(tag, TAG_MANUFACTURER_ID, TAG_SCAN_BYTES);
        // One 7-second scan window fits in 8 s, so the advertisement is seen and the link opened.
        idle(Duration.ofSeconds(8));
        assertEquals(1, shadowOf(tag).getBluetoothGatts().size());
        BluetoothGatt gatt = gatt(0);

        // Once connected, the app writes its login frame, which is read back decrypted.
        shadowOf(gatt).notifyConnection(TAG_MAC);
        byte[] login = written(gatt);
        // Login frames start with 0x33, 0x30; the tag's answer starts the same way, and the pair
        // frame starts with 0x33, 0x32.
        assertEquals(0x33, login[0]);
        assertEquals(0x30, login[1]);
        assertArrayEquals(TAG_SCAN_BYTES, Arrays.copyOfRange(login, 3, 9));
        assertEquals(IParkState.CONNECTING, app.getCurState());

        // The tag's answer: the same header as the login, TAG_ID at bytes 3 to 8, and all other
        // bytes zero.
        byte[] answer = new byte[16];
        answer[0] = 0x33;
        answer[1] = 0x30;
        System.arraycopy(TAG_ID, 0, answer, 3, 6);
        notifyApp(gatt, answer);
        // The pair frame is written only after 500 ms have passed on the main looper.
        idle(Duration.ofMillis(500));
        byte[] pair = written(gatt);
        assertEquals(0x33, pair[0]);
        assertEquals(0x32, pair[1]);
        assertArrayEquals(TAG_ID, Arrays.copyOfRange(pair, 3, 9));
        // Bytes 9 to 14 of the login are sent again, unchanged, in the pair frame.
        assertArrayEquals(Arrays.copyOfRange(login, 9, 15), Arrays.copyOfRange(pair, 9, 15));

        // The first heartbeat completes the binding and moves the state to CONNECTED.
        notifyApp(gatt, heartbeat(1, 25, 3));
        return gatt;
    }

    /** The index-th link the app opened to the tag, which offers the tag's service. */
    private BluetoothGatt gatt(int index) {
        BluetoothGatt gatt = shadowOf(tag).getBluetoothGatts().get(index);
        // The tag's service is added to the link so the app's service discovery finds it there.
        shadowOf(gatt).addDiscoverableService(service);
        return gatt;
    }

    /** The last frame the app wrote to the tag, decrypted. */
    private static byte[] written(BluetoothGatt gatt) {
        // Frames travel encrypted, so the last one is decrypted before its bytes are checked.
        return AesCipher.decrypt(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** The tag notifies an encrypted frame on 0x66FF. */
    private void notifyApp(BluetoothGatt gatt, byte[] frame) {
        byte[] value = AesCipher.encrypt(frame);
        // The value is also set on the characteristic, for callbacks that read it from there
        // rather than from the argument.
        notifyChara.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChara, value);
    }

    private static byte[] heartbeat(int serial, int interval100ms, int timeoutSeconds) {
        // The header is 0x33, 0x31; the serial goes big-endian at bytes 3 and 4, the interval in
        // 100 ms units at byte 5 and the timeout in seconds at byte 6, with all other bytes zero.
        byte[] frame = new byte[16];
        frame[0] = 0x33;
        frame[1] = 0x31;
        // For example, serial 258 gives 0x01 and 0x02.
        frame[3] = (byte) (serial >> 8);
        frame[4] = (byte) serial;
        frame[5] = (byte) interval100ms;
        frame[6] = (byte) timeoutSeconds;
        return frame;
    }

    private static UUID shortUuid(int id) {
        // Puts the 16-bit id into the Bluetooth base UUID; for example, 0x66F0 gives
        // 000066f0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
