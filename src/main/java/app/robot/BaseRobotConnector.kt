/*
 * Adapts a shared device connector to the robot connector contract for one device: subclasses
 * supply the notify and write characteristic UUID strings, and every call parses them and forwards
 * to the connector with those UUIDs. Connection state is built once at construction, while writes,
 * notifications and indications build a fresh stream on each call.
 */
package app.robot

import app.ble.ConnectionState
import app.ble.DeviceConnector
import com.garvenia.robots.bluetooth.Device
import java.util.UUID
import java.util.concurrent.TimeUnit
import io.reactivex.Completable
import io.reactivex.Observable

abstract class BaseRobotConnector(
    private val rxBluetooth: DeviceConnector,
    private val device: Device
) : RobotConnector {

    abstract val notifyCharacteristic: String

    abstract val writeCharacteristic: String

    final override val connectionState: Observable<ConnectionState>

    init {
        // share() lets all subscribers use one upstream subscription; the abstract UUID properties
        // must not be read here, because subclass fields are only set after this init runs.
        connectionState = rxBluetooth.observeConnectionState(device).share()
    }

    override fun connect() {
        rxBluetooth.connect(device)
    }

    override fun disconnect() {
        rxBluetooth.disconnect(device)
    }

    /**
     * UUID.fromString throws on a malformed string, and the resulting write fails with a timeout
     * error if it has not completed within 10 seconds.
     */
    override fun writeString(data: String): Completable {
        return rxBluetooth.writeCharacteristic(
            UUID.fromString(writeCharacteristic),
            UUID.fromString(notifyCharacteristic),
            data
        ).timeout(
            10,
            TimeUnit.SECONDS
        )
    }

    /**
     * Unlike the string writes, byte writes get no timeout.
     */
    override fun writeBytes(data: ByteArray): Completable {
        return rxBluetooth.writeBytes(
            UUID.fromString(writeCharacteristic),
            UUID.fromString(notifyCharacteristic),
            data
        )
    }

    override fun observeNotifications(): Observable<String> {
        return rxBluetooth.observeCharacteristic(
            UUID.fromString(notifyCharacteristic)
        )
    }

    override fun writeStringWithTimeout(
        data: String,
        timeout: Long
    ): Completable {
        return rxBluetooth.writeCharacteristic(
            UUID.fromString(writeCharacteristic),
            UUID.fromString(notifyCharacteristic),
            data
        ).timeout(
            timeout,
            TimeUnit.SECONDS
        )
    }

    override fun observeIndications(): Observable<String> {
        // Indications are read from the notify characteristic, not from a separate one.
        return rxBluetooth.readCharacteristic(UUID.fromString(notifyCharacteristic))
    }
}
