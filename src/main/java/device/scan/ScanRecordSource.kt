package device.scan

import app.ble.ScanRecord
import app.support.OverridableLazy
import y9.t_2

interface ScanRecordSource {
    fun scan(filter: (ScanRecord) -> Boolean): t_2<ScanRecord>

    /**
     * Defaults to SignalFilteredScanner over the shared DeviceScanner.value instance.
     */
    companion object Holder: OverridableLazy<ScanRecordSource>(
        { SignalFilteredScanner(DeviceScanner.value) }
        )
}
