/*
 * Finds nearby devices whose scan records resolve to a known type and converts each to a Device.
 * observeDevices streams the filtered list and stores each emission in devices. scanForDevices
 * waits for one proximity result. While it is subscribed, it also runs observeDevices, so devices
 * keeps updating until that result succeeds, fails or is disposed.
 */
package app.pairing

import app.ble.DeviceTypeResolver
import app.ble.ScanRecord
import app.support.ioToMainObservable
import io.reactivex.disposables.Disposable
import com.garvenia.robots.bluetooth.Device
import device.scan.DeviceMapper
import device.scan.ScanRecordSource
import device.scan.ScanResultSource
import io.reactivex.Observable
import io.reactivex.Single

class DeviceScanner(
    private val proximityScanner: ScanRecordSource,
    private val filteredListScanner: ScanResultSource,
    private val deviceIdentifier: DeviceTypeResolver
) : ItemsModel {

    private var scanSubscription: Disposable? = null

    override var devices: List<Device> = emptyList()
        private set

    override fun observeDevices(): Observable<List<Device>> {
        return filteredListScanner.scan { filterScanRecords(it) }
            .map { it.map { DeviceMapper.convert(it) } }
            .doOnNext { devices = it }
    }

    override fun scanForDevices(): Single<Device> {
        return proximityScanner.scan { filterScanRecords(it) }
            .map { DeviceMapper.convert(it) }
            .doOnSubscribe { scanSubscription = observeDevices().ioToMainObservable().subscribe({}, {}) }
            .doFinally { scanSubscription?.dispose() }
    }

    /**
     * A record passes only when the resolver returns a non-null type, and both scanners use this
     * same test.
     */
    private fun filterScanRecords(scanRecord: ScanRecord): Boolean {
        return deviceIdentifier.resolveType(scanRecord) != null
    }
}
