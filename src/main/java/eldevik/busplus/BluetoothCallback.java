package eldevik.busplus;

import java.util.List;

/**
 * Results of a Bluetooth LE scan run through BluetoothScanner.
 */
public class BluetoothCallback {
    /**
     * callbackType is passed on unchanged from the scanner's ScanCallback.
     */
    public void onScanResult(int callbackType, BluetoothDeviceWrapper result) {
    }

    public void onBatchScanResults(List<BluetoothDeviceWrapper> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
