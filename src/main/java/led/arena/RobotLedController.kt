/*
 * Drives the robot LED by sending a fixed program text with the colour placed between head and
 * tail, then waiting for two replies. setRgb only stores the "r g b" string; sendCurrentColor and
 * turnOff send head + colour + tail through sendRequest and, on subscribe, start sendAndWait,
 * which takes the next connector response and expects one starting with "OK", then one starting
 * with "DONE". busy stays true from a send until DONE arrives or any step fails. isColorMode is
 * only held here for the screen.
 */
package led.arena

import android.annotation.SuppressLint
import app.program.RobotController
import app.crash.CrashReporter
import app.robot.RobotProxy
import app.support.RobotUnavailableEvent
import app.support.ioToMainCompletable
import app.support.ioToMainSingle
import io.reactivex.disposables.Disposable
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus

class RobotLedController(private val robotProxy: RobotProxy) : LedController {

    private val proxy: RobotController by lazy { RobotController.value }
    /**
     * Cleared by onSendError, onConnectError, a reply that does not match in checkResponse, or the
     * DONE reply.
     */
    private var busy = false
    override val isBusy get() = busy
    /**
     * Only one reply wait runs at a time; each sendAndWait disposes the one before.
     */
    private var disposable: Disposable? = null
    // The "r g b" triplet is sent between head and tail
    private val head = RobotConnectionService().programLayout + "BEGIN\n1 J 2\n2 A 12 0 3 4\n3 C 0\n4 C "
    private val tail = "\nRUN_O\n"
    override var currentColor = "0 0 0"
    private var pendingFlag = false
    override var isColorMode
        get() = pendingFlag
        set(value) {
            pendingFlag = value
        }
    /**
     * Colour of the latest send, compared after DONE to see whether currentColor changed
     * meanwhile.
     */
    private var lastColor = "0 0 0"

    override fun turnOff(): Disposable {
        busy = true
        // doOnSubscribe starts waiting for the reply as soon as the send is subscribed, before the
        // request completes.
        return sendRequest(head + "0 0 0" + tail).ioToMainSingle().doOnSubscribe { onTurnOffReady() }
            .subscribe({}, { onSendError(it) })
    }

    private fun onTurnOffReady() {
        sendAndWait("OK") { it ->
            if (it)
                sendAndWait("DONE") { it ->
                    if (it)
                        busy = false
                }
        }
    }

    override fun setRgb(r: Int, g: Int, b: Int) {
        currentColor = "$r $g $b"
    }

    override fun sendCurrentColor(): Disposable? {
        // When the robot is not ready nothing is sent: an unavailable event is posted only if not
        // connected, busy is cleared and null is returned.
        if (proxy.navbarStateSubject.value == RobotController.NavbarState.NOT_READY) {
            if (!RobotConnectionService.isConnected()) {
                EventBus.getDefault().post(RobotUnavailableEvent())
            }
            busy = false
            return null
        } else {
            lastColor = currentColor
            busy = true
            return sendRequest(head + currentColor + tail).ioToMainSingle()
                .doOnError({ onSendError(it) }).doOnSubscribe { onColorReady() }.subscribe()
        }
    }

    private fun onSendError(e: Throwable) {
        busy = false
    }

    private fun onColorReady() {
        sendAndWait("OK") { it ->
            if (it)
                sendAndWait("DONE") { it ->
                    if (it) {
                        busy = false
                        // Resend when the colour changed while the previous one was being sent
                        if (currentColor != lastColor)
                            sendCurrentColor()
                    }
                }
        }
    }

    @SuppressLint("CheckResult")
    private fun sendAndWait(echo: String, f: (Boolean) -> Unit) {
        // The nested wait for DONE therefore replaces the finished OK wait.
        disposable?.dispose()
        disposable =
            robotProxy.connector.responses()
                .firstOrError()
                .doOnError({ onConnectError(it) })
                .subscribe({ checkResponse(echo, f, it) }, CrashReporter.value::report)
    }

    private fun onConnectError(e: Throwable) {
        busy = false
    }

    private fun checkResponse(echo: String, f: (Boolean) -> Unit, it: String) {
        // A prefix match; any other reply calls f(false) and clears busy, which ends the OK/DONE
        // chain.
        if (it.startsWith(echo))
            f(true)
        else {
            f(false)
            busy = false
        }
    }

    private fun sendRequest(command: String): Single<String> {
        // Not ready yields an error Single; otherwise the command is sent and, when that
        // completes, re-emitted as the result.
        if (proxy.navbarStateSubject.value == RobotController.NavbarState.NOT_READY)
            return Single.error(Throwable("Robot not ready"))
        else
            return robotProxy.connector.send(command, 2L).ioToMainCompletable()
                .toSingleDefault(command)
    }
}
