/*
 * Shares one scan stream among callers. The first getScanResults call starts a scan through the
 * Scanner and caches the shared Observable, and later calls get that same Observable. When the
 * stream ends or its last subscriber leaves, doFinally clears the cache, so the next call starts a
 * fresh scan.
 */
package device.scan

import app.ble.ScanRecord
import app.ble.Scanner
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class CachedDeviceScanner(private val rxBleScanner: Scanner): DeviceScanner {
    private var cachedScanResults: Observable<Map<ScanRecord, Int>>? = null

    private fun createCachedScan(): Observable<Map<ScanRecord, Int>> {
        val cachedScanResults = rxBleScanner
            .scan(1, TimeUnit.SECONDS)
            .doFinally { clearCache() }
            .share()

        this.cachedScanResults = cachedScanResults
        return cachedScanResults
    }

    private fun clearCache() {
        cachedScanResults = null
    }

    override fun getScanResults(): Observable<Map<ScanRecord, Int>> {
        return cachedScanResults ?: createCachedScan()
    }

    companion object
}
