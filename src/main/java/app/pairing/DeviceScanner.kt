package app.pairing

import app.ble.DeviceTypeResolver
import app.ble.ScanRecord
import app.support.ioToMainObservable
import ba.c_2
import com.garvenia.robots.bluetooth.Device
import device.scan.DeviceMapper
import device.scan.ScanRecordSource
import device.scan.ScanResultSource
import y9.m_2
import y9.t_2

/**
 * Lists only records the type resolver recognises. A proximity scan also keeps the filtered list
 * scan running for as long as it lasts.
 */
class DeviceScanner(
    private val proximityScanner: ScanRecordSource,
    private val filteredListScanner: ScanResultSource,
    private val deviceIdentifier: DeviceTypeResolver
) : ItemsModel {

    /**
     * Holds the list subscription opened by scanForDevices and is released through it. Null until
     * the first scan.
     */
    private var scanSubscription: c_2? = null

    override var devices: List<Device> = emptyList()
        private set

    override fun observeDevices(): m_2<List<Device>> {
        // Each emitted list replaces devices, so it always holds the latest filtered result.
        return filteredListScanner.scan { filterScanRecords(it) }
            .e0 { it.map { DeviceMapper.convert(it) } }
            .F { devices = it }
    }

    override fun scanForDevices(): t_2<Device> {
        return proximityScanner.scan { filterScanRecords(it) }
            .y { DeviceMapper.convert(it) }
            .o { scanSubscription = observeDevices().ioToMainObservable().z0({}, {}) }
            .m { scanSubscription?.l() }
    }

    private fun filterScanRecords(scanRecord: ScanRecord): Boolean {
        // Records whose type can't be resolved (null) are dropped by both scans.
        return deviceIdentifier.resolveType(scanRecord) != null
    }
}
