/*
 * Keeps the current RobotConnector in a BehaviorSubject and exposes one connection-state stream
 * that follows whichever connector is current. connect and disconnect swap the connector, while
 * scheduleDisconnect and toggleConnection share disconnectTimer, so a toggle within 250 ms of
 * scheduling cancels the pending disconnect.
 */
package app.robot

import io.reactivex.disposables.Disposable
import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import java.util.concurrent.TimeUnit
import app.support.OverridableLazy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import com.jakewharton.rx.ReplayingShare

interface RobotProxy {

    companion object : OverridableLazy<RobotProxy>({ RobotProxyImpl() })

    val connectionState: Observable<ConnectionState>

    val connector: RobotConnector
    fun disconnect()

    fun connect(device: Device?)
    fun scheduleDisconnect()
    fun toggleConnection()

    // The call forms of the service and the screens: the current connector, and starting or
    // stopping its link.
    fun connectionState() = connectionState
    fun connector() = connector
    fun connection() = connector
    /**
     * Both act on whichever connector is current at call time.
     */
    fun start() = connector.connect()
    fun stop() = connector.disconnect()

    class RobotProxyImpl : RobotProxy {

        // Starts at NullRobotConnector, so the subject holds a value from creation and the !! in
        // connector has one to read.
        private val connectorSubject = BehaviorSubject.createDefault<RobotConnector>(NullRobotConnector)
        // switchMap drops the previous connector's states once a new one is pushed; ReplayingShare
        // shares a single upstream subscription and replays the last state to late subscribers.
        override val connectionState: Observable<ConnectionState> = connectorSubject.switchMap { connector -> connector.connectionState }
                .compose(ReplayingShare.instance())
        override val connector get() = connectorSubject.value!!

        override fun disconnect() {
            connectorSubject.onNext(NullRobotConnector)
        }

        override fun connect(device: Device?) {
            connectorSubject.onNext(RobotConnector.createConnector(device))
        }

        override fun scheduleDisconnect() {
            // Captured now, so a connector set by connect during the delay is not the one
            // disconnected.
            val connectorToDisconnect = connector
            disconnectTimer = Single
                    .timer(250, TimeUnit.MILLISECONDS)
                    .subscribe { connectorToDisconnect.disconnect() }
        }

        private var disconnectTimer: Disposable? = null

        // cancels a pending scheduled call if there is one
        override fun toggleConnection() {
            // A timer that has fired or been cancelled counts as disposed, and in that case the
            // current connector is disconnected at once.
            val timer = disconnectTimer
            if (timer != null && !timer.isDisposed) timer.dispose() else connector.disconnect()
        }
    }
}
