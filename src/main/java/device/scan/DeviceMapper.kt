/*
 * Builds a Device from a scan record's mac, name and the type found by the shared
 * DeviceTypeResolver. A record whose type cannot be resolved throws IllegalArgumentException.
 */
package device.scan

import app.ble.DeviceTypeResolver
import app.ble.ScanRecord
import com.garvenia.robots.bluetooth.Device

object DeviceMapper {
    private fun toDevice(scanRecord: ScanRecord): Device {
        val type = (DeviceTypeResolver.value.resolveType(scanRecord)
            ?: throw IllegalArgumentException("Unsupported device type"))

        return Device(scanRecord.mac, type, scanRecord.name)
    }

    fun convert(scanRecord: ScanRecord): Device {
        return toDevice(scanRecord)
    }
}
