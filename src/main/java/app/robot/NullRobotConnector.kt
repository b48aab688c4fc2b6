package app.robot

import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import app.support.TextSource
import validation.ValidationError
import validation.Validator
import y9.a_2
import y9.m_2

/**
 * Used when no device is given: connect and disconnect do nothing, and every read or write gets
 * NoRobotConnectedException.
 */
object NullRobotConnector : RobotConnector {

    val device: Device

    init {
        // Created once, when this object is first used.
        device = RobotCatalog.createNoRobotDevice()
    }

    override fun connect() {}

    override fun disconnect() {}

    override fun writeString(data: String): a_2 {
        return a_2.l(RobotConnector.NoRobotConnectedException())
    }

    override fun writeBytes(data: ByteArray): a_2 {
        return a_2.l(RobotConnector.NoRobotConnectedException())
    }

    override fun observeNotifications(): m_2<String> {
        return m_2.L(RobotConnector.NoRobotConnectedException())
    }

    override fun writeStringWithTimeout(
        data: String,
        timeout: Long
    ): a_2 {
        return a_2.l(RobotConnector.NoRobotConnectedException())
    }

    override fun observeIndications(): m_2<String> {
        return m_2.L(RobotConnector.NoRobotConnectedException())
    }

    /**
     * Built from FORGOTTEN alone, with no device behind it.
     */
    override val connectionState: m_2<ConnectionState> = m_2.d0(ConnectionState.FORGOTTEN)

    override val renamer: Validator = NullRenamer()

    /**
     * Rejects every name, empty ones included, with a single error.
     */
    private class NullRenamer : Validator {
        override fun validate(newName: String): List<ValidationError> {
            return listOf(ValidationError(TextSource.fromString("Can't name this robot")))
        }
    }
}
