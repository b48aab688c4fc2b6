package app.pairing

import app.ble.DeviceTypeResolver
import device.scan.ScanRecordSource
import device.scan.ScanResultSource

/**
 * The scan that the pairing screens share: the nearest robot for the scan screen, the list for the
 * failure screen.
 */
object ScanViewModel {
    val instance: ItemsModel by lazy {
        DeviceScanner(ScanRecordSource.value, ScanResultSource.value, DeviceTypeResolver.value)
    }
}
