/*
 * Connector for HMSOFT devices, which use one characteristic for both directions.
 */
package app.robot

import app.ble.DeviceConnector
import com.garvenia.robots.bluetooth.Device
import validation.CompositeValidator
import validation.LengthValidator
import validation.Validator
import validation.WhitespaceValidator

class HmSoftRobotConnector(
    rxBleAdapter: DeviceConnector,
    device: Device
) : BaseRobotConnector(rxBleAdapter, device) {

    /**
     * Notify and write use the same UUID, so writes and notifications share a channel.
     */
    override val notifyCharacteristic: String = "0000ffe1-0000-1000-8000-00805f9b34fb"

    override val writeCharacteristic: String = "0000ffe1-0000-1000-8000-00805f9b34fb"

    /**
     * Accepts names of 2 to 12 characters inclusive that also pass the whitespace check.
     */
    override val renamer: Validator = CompositeValidator(LengthValidator(IntRange(2, 12)), WhitespaceValidator())

    companion object
}
