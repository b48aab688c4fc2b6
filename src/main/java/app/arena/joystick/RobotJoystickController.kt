/*
 * Keeps at most one joystick command waiting for a robot reply. Submitted data goes into a
 * BehaviorSubject, and its distinct values are sent while the controller is not busy. Each send
 * sets busy and waits for one reply; a successful reply re-sends the latest value if it differs
 * from the one just sent. Nothing is sent until observeStates is subscribed.
 */
package app.arena.joystick

import android.annotation.SuppressLint
import app.crash.CrashReporter
import app.gripper.CommandEncoder
import app.gripper.JoystickData
import app.program.RobotController
import app.robot.RobotProxy
import app.support.ioToMainCompletable
import io.reactivex.disposables.Disposable
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Completable

internal class RobotJoystickController(
    private val robotProxy: RobotProxy
) : JoystickController {
    private val joystickStates = BehaviorSubject.create<JoystickData>()
    private val statusProvider = lazy { RobotController.value }
    private val status by statusProvider
    private var subscription: Disposable? = null
    /**
     * Set when a send starts; cleared on a send error, a response error or any reply.
     */
    private var busy = false

    override fun observeStates(): Disposable {
        busy = false
        // A value is dropped when it equals the previous one, unless its force flag is set, so
        // forced repeats still go out.
        return joystickStates.distinctUntilChanged { prevData, newData ->
            newData == prevData && !newData.force
        }.subscribe {
            onJoystickChange(it)
        }
    }

    override fun submit(data: JoystickData) {
        // While busy, only data whose isCentered() holds is stored, and it becomes the latest
        // value that is checked after the reply.
        if (!busy || data.isCentered()) {
            joystickStates.onNext(data)
        }
    }

    private fun onJoystickChange(data: JoystickData?) {
        data ?: return
        if (!busy) {
            sendJoystick(data).subscribe()
        }
    }

    private fun sendIfChanged(newData: JoystickData) {
        val prevData = joystickStates.value ?: return
        // Also re-sends when the latest value is equal but forced and the sent one was not. For
        // example, if off-centre data is sent and the user lets go during the wait, the centered
        // data becomes the latest value and an OK reply sends it.
        if (prevData != newData || (!newData.force && prevData.force)) {
            sendJoystick(prevData).subscribe()
        }
    }

    private fun sendJoystick(joystickData: JoystickData): Completable {
        if (status.navbarStateSubject.value == RobotController.NavbarState.NOT_READY) {
            return Completable.error(Throwable("Robot not ready"))
        }
        busy = true
        val data =
            RobotConnectionService().programLayout + CommandEncoder.encode(joystickData)
        return robotProxy.connector.send(data, 1L).ioToMainCompletable()
            .doOnError(::onSendError)
            .doOnSubscribe { onSendResult(joystickData, it) }
    }

    private fun onSendError(e: Throwable) {
        e.printStackTrace()
        busy = false
    }

    private fun onSendResult(joystickData: JoystickData, disposable: Disposable) {
        subscribeResponse {
            if (it) {
                busy = false
                sendIfChanged(joystickData)
            } else {
                busy = false
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun subscribeResponse(onResult: (result: Boolean) -> Unit) {
        subscription?.dispose()
        subscription = robotProxy.connector.responses()
            .firstOrError()
            .doOnError(::onResponseError)
            .subscribe({ handleResponse(onResult, it) }, CrashReporter.getInstance()::report)
    }

    private fun onResponseError(e: Throwable) {
        busy = false
    }

    private fun handleResponse(onResult: (Boolean) -> Unit, s: String) {
        System.err.println(s)
        if (s.contains("OK") || s.contains("DONE")) {
            onResult(true)
        } else {
            onResult(false)
        }
        busy = false
    }
}
