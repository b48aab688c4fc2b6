package app.ble

import app.support.OverridableLazy
import com.garvenia.robots.bluetooth.Device

/**
 * Interface for resolving device types from scan records.
 */
interface DeviceTypeResolver {
    /**
     * Returns null when the record advertises neither known service.
     */
    fun resolveType(record: ScanRecord): Device.Type?
    
    companion object : OverridableLazy<DeviceTypeResolver>({ DefaultDeviceTypeResolver() })

    /**
     * Default implementation matching the advertised service UUIDs.
     */
    class DefaultDeviceTypeResolver : DeviceTypeResolver {
        // A record with no service list counts as having no services.
        private fun ScanRecord.hasService(id: String): Boolean = serviceUuids?.contains(id) ?: false

        // The ffe0 check runs first, so a record advertising both services resolves to HMSOFT.
        override fun resolveType(record: ScanRecord): Device.Type? {
            // Check HMsoft (service ffe0)
            if (record.hasService("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                return Device.Type.HMSOFT
            }
            // Check SkriBrain (service 6e400001)
            if (record.hasService("6e400001-b5a3-f393-e0a9-e50e24dcca9e")) {
                return Device.Type.SKRIBRAIN
            }
            return null
        }
    }
}
