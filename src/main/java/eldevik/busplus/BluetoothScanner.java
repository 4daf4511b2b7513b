/*
 * Keeps one shared scanner object, made on first request, and at most one compat scan registered
 * at a time. start stops any running scan, then registers a new ScanCallback. That callback wraps
 * each ScanResult in a BluetoothDeviceWrapper and passes it to the given BluetoothCallback. stop
 * unregisters that same callback object.
 */
package eldevik.busplus;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * The app's one Bluetooth LE scan at a time, over the compat scanner (Android's BluetoothLeScanner
 * underneath): starting a scan stops the one running.
 */
public class BluetoothScanner {
    public static BluetoothScanner instance;

    /**
     * The callback of the scan now registered, or null when there is none; stopScan needs this
     * exact object to end the scan.
     */
    public ScanCallback running;

    /**
     * synchronized so that two first calls at the same moment still build a single instance.
     */
    public static synchronized BluetoothScanner getInstance() {
        if (instance == null) {
            instance = new BluetoothScanner();
        }
        return instance;
    }

    public void start(List<ScanFilter> filters, ScanSettings settings, final BluetoothCallback callback) {
        stop();
        running = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanResult(callbackType, new BluetoothDeviceWrapper(result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // One wrapper per result, kept in the results' order; an empty batch reaches the
                // callback as an empty list.
                List<BluetoothDeviceWrapper> devices = new ArrayList<>();
                for (ScanResult result : results) {
                    devices.add(new BluetoothDeviceWrapper(result));
                }
                callback.onBatchScanResults(devices);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, running);
    }

    public void stop() {
        if (running != null) {
            BluetoothLeScannerCompat.getScanner().stopScan(running);
            // Cleared so that a second stop does nothing.
            running = null;
        }
    }
}
