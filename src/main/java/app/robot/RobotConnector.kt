/*
 * Defines the robot communication contract that the HMSOFT, SKRIBRAIN and null connectors
 * implement, plus aliases that all route to a few core calls. Instances come from the companion,
 * which passes to the factory.
 */
package app.robot

import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import validation.Validator
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A robot connector takes care of common communication tasks. The read/write data is not specified.
 */
interface RobotConnector {

    fun connect()

    fun disconnect()

    fun writeString(data: String): Completable

    fun writeBytes(data: ByteArray): Completable

    fun observeNotifications(): Observable<String>

    fun writeStringWithTimeout(
        data: String,
        timeout: Long
    ): Completable

    fun observeIndications(): Observable<String>

    // The call forms of the service and the screens.
    fun send(data: String) = writeString(data)
    /**
     * In BaseRobotConnector the timeout counts in seconds.
     */
    fun send(data: String, timeout: Long) = writeStringWithTimeout(data, timeout)
    fun sendCommand(data: String) = writeString(data)
    fun sendBytes(data: ByteArray) = writeBytes(data)
    fun responses() = observeNotifications()
    /**
     * Each read of these properties calls observeNotifications again and returns a new Observable.
     */
    val responses get() = observeNotifications()
    val messageObservable get() = observeNotifications()
    fun programOutput() = observeIndications()
    fun getDevice() = observeNotifications()

    /**
     * Extends Throwable directly, so catch blocks for Exception will not catch it.
     */
    class NoRobotConnectedException : Throwable("No robot connected")

    companion object {
        // A null device yields NullRobotConnector.
        fun createConnector(device: Device?): RobotConnector {
            return RobotConnectorFactory.createConnector(device)
        }
    }

    val connectionState: Observable<ConnectionState>

    val renamer: Validator
}
