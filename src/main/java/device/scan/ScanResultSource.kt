package device.scan

import app.ble.ScanRecord
import app.support.OverridableLazy
import y9.m_2

interface ScanResultSource {
    fun scan(filter: (ScanRecord) -> Boolean): m_2<List<ScanRecord>>

    /**
     * Defaults to SortedScanResults over the shared DeviceScanner.value instance.
     */
    companion object Holder: OverridableLazy<ScanResultSource>(
        { SortedScanResults(DeviceScanner.value) }
    )
}
