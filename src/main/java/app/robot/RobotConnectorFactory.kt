/*
 * Picks a connector from the device type, backed by the shared DeviceConnector.
 */
package app.robot

import app.ble.DeviceConnector
import com.garvenia.robots.bluetooth.Device

object RobotConnectorFactory {
    fun createConnector(device: Device?): RobotConnector {
        // A missing device maps to the null connector, whose operations all fail.
        return if (device == null) {
            NullRobotConnector
        } else when (device.type) {
            Device.Type.HMSOFT -> HmSoftRobotConnector(DeviceConnector.get(), device)
            Device.Type.SKRIBRAIN -> SkriBrainRobotConnector(DeviceConnector.get(), device)
            // A device with no type is treated as SKRIBRAIN.
            null -> SkriBrainRobotConnector(DeviceConnector.get(), device)
        }
    }
}
