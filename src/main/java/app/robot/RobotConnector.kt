package app.robot

import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import validation.Validator
import y9.a_2
import y9.m_2

/**
 * A robot connector takes care of common communication tasks. The read/write data is not specified.
 */
interface RobotConnector {

    fun connect()

    fun disconnect()

    fun writeString(data: String): a_2

    fun writeBytes(data: ByteArray): a_2

    fun observeNotifications(): m_2<String>

    fun writeStringWithTimeout(
        data: String,
        timeout: Long
    ): a_2

    fun observeIndications(): m_2<String>

    /**
     * Every operation of NullRobotConnector is handed this when no device exists.
     */
    class NoRobotConnectedException : Throwable("No robot connected")

    companion object {
        // Delegates to RobotConnectorFactory; a null device yields NullRobotConnector.
        fun createConnector(device: Device?): RobotConnector {
            return RobotConnectorFactory.createConnector(device)
        }
    }

    val connectionState: m_2<ConnectionState>

    /**
     * Name rules differ per connector type.
     */
    val renamer: Validator
}
