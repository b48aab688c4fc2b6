/*
 * Stands in when no device is chosen: connect and disconnect do nothing, every write or read fails
 * with NoRobotConnectedException, and renaming is always refused.
 */
package app.robot

import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import app.support.TextSource
import validation.ValidationError
import validation.Validator
import io.reactivex.Completable
import io.reactivex.Observable

object NullRobotConnector : RobotConnector {

    val device: Device

    init {
        // The placeholder device is built once, when this object is first accessed.
        device = RobotCatalog.createNoRobotDevice()
    }

    override fun connect() {}

    override fun disconnect() {}

    /**
     * The error is only delivered when the Completable is subscribed to, so callers see it through
     * their error handler rather than as a thrown exception.
     */
    override fun writeString(data: String): Completable {
        return Completable.error(RobotConnector.NoRobotConnectedException())
    }

    override fun writeBytes(data: ByteArray): Completable {
        return Completable.error(RobotConnector.NoRobotConnectedException())
    }

    override fun observeNotifications(): Observable<String> {
        return Observable.error(RobotConnector.NoRobotConnectedException())
    }

    override fun writeStringWithTimeout(
        data: String,
        timeout: Long
    ): Completable {
        return Completable.error(RobotConnector.NoRobotConnectedException())
    }

    override fun observeIndications(): Observable<String> {
        return Observable.error(RobotConnector.NoRobotConnectedException())
    }

    /**
     * Emits FORGOTTEN once and then completes, so observers never see a connected state.
     */
    override val connectionState: Observable<ConnectionState> = Observable.just(ConnectionState.FORGOTTEN)

    /**
     * Every name is rejected with one error, so a rename cannot pass validation.
     */
    override val renamer: Validator = NullRenamer()

    private class NullRenamer : Validator {
        override fun validate(newName: String): List<ValidationError> {
            return listOf(ValidationError(TextSource.fromString("Can't name this robot")))
        }
    }
}
