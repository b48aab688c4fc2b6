package device.scan

import app.ble.ScanRecord
import app.ble.Scanner
import app.support.OverridableLazy
import y9.m_2

interface DeviceScanner {
    fun getScanResults(): m_2<Map<ScanRecord, Int>>

    /**
     * Defaults to a CachedDeviceScanner wrapping the shared Scanner.value.
     */
    companion object Holder: OverridableLazy<DeviceScanner>(
        { CachedDeviceScanner(Scanner.value) }
    )
}
