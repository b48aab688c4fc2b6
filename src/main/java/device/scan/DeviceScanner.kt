/*
 * Declares the source of scan batches, given as ScanRecord-to-Int maps, with an overridable lazy
 * default that uses CachedDeviceScanner.
 */
package device.scan

import app.ble.ScanRecord
import app.ble.Scanner
import app.support.OverridableLazy
import io.reactivex.Observable

interface DeviceScanner {
    fun getScanResults(): Observable<Map<ScanRecord, Int>>

    companion object Holder: OverridableLazy<DeviceScanner>(
        { CachedDeviceScanner(Scanner.value) }
    )
}
