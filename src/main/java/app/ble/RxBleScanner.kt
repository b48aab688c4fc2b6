/*
 * Collects BLE scan results into a map from ScanRecord to RSSI and republishes it on a fixed
 * period. Each subscription starts its own scan and timer, and doFinally disposes both when the
 * subscriber disposes or the stream ends.
 */
package app.ble

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * RxBleClient-based scanner implementation.
 */
class RxBleScanner(
    private val rxBleClient: RxBleClient
) : Scanner {
    private fun buildScanSettings(): ScanSettings {
        return ScanSettings.Builder().build()
    }

    override fun scan(
        period: Long,
        timeUnit: TimeUnit
    ): Observable<Map<ScanRecord, Int>> {
        var scanDisposable: Disposable? = null
        var publishDisposable: Disposable? = null
        return Observable.create<Map<ScanRecord, Int>> { emitter ->
            val results = ConcurrentHashMap<ScanRecord, Int>()
            // A later result for an equal ScanRecord replaces its RSSI, and a scan error ends the
            // whole stream.
            scanDisposable = rxBleClient.scanBleDevices(buildScanSettings())
                .subscribe(
                    { result -> results[result.toScanRecord()] = result.rssi },
                    { exception -> emitter.onError(exception) }
                )

            // With period 2 and SECONDS the first map arrives after 2 s; ticks while the map is
            // empty emit nothing, and each emission is a read-only view of the live map, not a
            // copy.
            publishDisposable = Observable.interval(period, timeUnit)
                .subscribe(
                    { if(results.isNotEmpty()) emitter.onNext(Collections.unmodifiableMap(results)) },
                    { exception -> emitter.onError(exception) }
                )
        }.doFinally {
            scanDisposable?.dispose()
            publishDisposable?.dispose()
        }
    }
    
    private fun ScanResult.toScanRecord(): ScanRecord {
        return ScanRecord(
            bleDevice.macAddress,
            scanRecord.deviceName,
            scanRecord.serviceUuids?.map { it.uuid.toString() }
        )
    }
}
