package eldevik.busplus;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * One advertisement seen by a scan: the device that sent it.
 */
public class BluetoothDeviceWrapper {
    /**
     * Kept whole so callers can still read signal strength and advertisement data.
     */
    public final ScanResult result;

    public BluetoothDeviceWrapper(ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }
}
