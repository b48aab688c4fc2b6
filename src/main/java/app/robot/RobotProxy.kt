package app.robot

import ba.c_2
import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import java.util.concurrent.TimeUnit
import app.support.OverridableLazy
import y9.m_2
import y9.t_2

interface RobotProxy {

    companion object : OverridableLazy<RobotProxy>({ RobotProxyImpl() })

    val connectionState: m_2<ConnectionState>

    val connector: RobotConnector
    fun disconnect()

    fun connect(device: Device)
    fun scheduleDisconnect()
    fun toggleConnection()

    class RobotProxyImpl : RobotProxy {

        // Seeded with NoRobotConnector so a current value always exists for the !! below, and
        // connectionState follows whichever connector is current.
        private val connectorSubject = xa.a_2.Y0<RobotConnector>(NoRobotConnector)
        override val connectionState: m_2<ConnectionState> = connectorSubject.E0 { connector -> connector.getConnectionState() }
                .n(j6.a_2.c())
        override val connector get() = connectorSubject.Z0()!!

        override fun disconnect() {
            connectorSubject.d(NoRobotConnector)
        }

        override fun connect(device: Device) {
            connectorSubject.d(RobotConnector.of(device))
        }

        override fun scheduleDisconnect() {
            // Captured now so the delayed action targets the connector current at scheduling, even
            // if connect or disconnect swaps it within the 250 ms.
            val connectorToDisconnect = connector
            disconnectTimer = t_2
                    .N(250, TimeUnit.MILLISECONDS)
                    .F { connectorToDisconnect.connect() }
        }

        private var disconnectTimer: c_2? = null

        // cancels a pending scheduled call if there is one
        override fun toggleConnection() {
            // Read once into a local so the check and the call use the same timer. Only the latest
            // scheduled timer is kept.
            val timer = disconnectTimer
            if (timer != null && !timer.k()) timer.l() else connector.disconnect()
        }
    }
}
