/*
 * Declares a search that yields one matching ScanRecord, with an overridable lazy default that
 * wraps the shared DeviceScanner in SignalFilteredScanner.
 */
package device.scan

import app.ble.ScanRecord
import app.support.OverridableLazy
import io.reactivex.Single

interface ScanRecordSource {
    fun scan(filter: (ScanRecord) -> Boolean): Single<ScanRecord>

    companion object Holder: OverridableLazy<ScanRecordSource>(
        { SignalFilteredScanner(DeviceScanner.value) }
        )
}
