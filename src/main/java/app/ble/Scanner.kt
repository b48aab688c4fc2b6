/*
 * Declares a scan returning periodic record-to-RSSI maps; the companion's factory builds an
 * RxBleScanner over RxBleClientProvider.value.
 */
package app.ble

import app.support.OverridableLazy
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Interface for BLE device scanning.
 */
interface Scanner {
    fun scan(period: Long, timeUnit: TimeUnit): Observable<Map<ScanRecord, Int>>
    
    companion object : OverridableLazy<Scanner>({ RxBleScanner(RxBleClientProvider.value) })
}
