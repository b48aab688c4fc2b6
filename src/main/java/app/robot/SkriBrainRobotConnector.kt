/*
 * Connector for SKRIBRAIN devices, which write to one characteristic and receive on another.
 */
package app.robot

import app.ble.DeviceConnector
import com.garvenia.robots.bluetooth.Device
import validation.CompositeValidator
import validation.LengthValidator
import validation.Validator
import validation.WhitespaceValidator

class SkriBrainRobotConnector(
    rxBleAdapter: DeviceConnector,
    device: Device
) : BaseRobotConnector(rxBleAdapter, device) {

    /**
     * Notifications arrive here, while writes go to the separate UUID below.
     */
    override val notifyCharacteristic: String = "6e400003-b5a3-f393-e0a9-e50e24dcca9e"

    override val writeCharacteristic: String = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"

    /**
     * Allows longer names than HMSOFT: 2 to 30 characters inclusive, also passing the whitespace
     * check.
     */
    override val renamer: Validator = CompositeValidator(LengthValidator(IntRange(2, 30)), WhitespaceValidator())

    companion object
}
