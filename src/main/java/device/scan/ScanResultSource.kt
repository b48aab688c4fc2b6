/*
 * Declares a stream of matching ScanRecord lists, one list per batch, with an overridable lazy
 * default that wraps the shared DeviceScanner in SortedScanResults.
 */
package device.scan

import app.ble.ScanRecord
import app.support.OverridableLazy
import io.reactivex.Observable

interface ScanResultSource {
    fun scan(filter: (ScanRecord) -> Boolean): Observable<List<ScanRecord>>

    companion object Holder: OverridableLazy<ScanResultSource>(
        { SortedScanResults(DeviceScanner.value) }
    )
}
