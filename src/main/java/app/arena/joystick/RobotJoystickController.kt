package app.arena.joystick

import android.annotation.SuppressLint
import app.crash.CrashReporter
import app.gripper.CommandEncoder
import app.gripper.JoystickData
import app.program.RobotController
import app.robot.RobotProxy
import app.support.ioToMainCompletable
import ba.c_2
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import fe.D

internal class RobotJoystickController(
    private val robotProxy: RobotProxy
) : JoystickController {
    private val joystickStates = xa.a_2.X0<JoystickData>()
    private val statusProvider = lazy { RobotController.value }
    private val status by statusProvider
    private var subscription: c_2? = null
    /**
     * True while a command awaits its answer; only centered states are accepted meanwhile.
     */
    private var busy = false

    override fun observeStates(): c_2 {
        // Cleared on each new binding so a flag left over from an earlier binding cannot block
        // input.
        busy = false
        // A repeated state counts as a duplicate unless it is forced.
        return joystickStates.y { prevData, newData ->
            newData == prevData && !newData.isForce()
        }.y0 {
            onJoystickChange(it)
        }
    }

    override fun submit(data: JoystickData) {
        // Centered data always gets through, even while busy, so a stop request is never dropped.
        if (!busy || data.isCentered()) {
            joystickStates.d(data)
        }
    }

    private fun onJoystickChange(data: JoystickData?) {
        data ?: return
        if (!busy) {
            sendJoystick(data).t()
        }
    }

    private fun sendIfChanged(newData: JoystickData) {
        val prevData = joystickStates.Z0() ?: return
        // Resends the stored state when it differs from the one just acknowledged, or when the
        // stored one is forced and the acknowledged one was not.
        if (prevData != newData || (!newData.isForce() && prevData.isForce())) {
            sendJoystick(prevData).t()
        }
    }

    private fun sendJoystick(joystickData: JoystickData): y9.a_2 {
        // Returns early without setting busy, so input keeps flowing while the robot is not ready.
        if (status.navbarSubject.Z0() == RobotController.NavbarState.NOT_READY) {
            return y9.a_2.l(Throwable("Robot not ready"))
        }
        // Set before sending; the send error, response error and response handlers clear it.
        busy = true
        val data =
            RobotConnectionService().programLayout + CommandEncoder.encode(joystickData)
        return robotProxy.connector.send(data, 1L).ioToMainCompletable()
            .i(::onSendError)
            .k { onSendResult(joystickData, it) }
    }

    private fun onSendError(e: Throwable) {
        e.printStackTrace()
        busy = false
    }

    private fun onSendResult(joystickData: JoystickData, disposable: c_2) {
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
        // Each send replaces the stored response subscription.
        subscription?.l()
        subscription = robotProxy.connector.responses()
            .P()
            .n(::onResponseError)
            .G({ handleResponse(onResult, it) }, CrashReporter.getInstance()::report)
    }

    private fun onResponseError(e: Throwable) {
        busy = false
    }

    private fun handleResponse(onResult: (Boolean) -> Unit, s: String) {
        System.err.println(s)
        // Only a response matching "OK" or "DONE" is treated as success; any other text reports
        // failure.
        if (s.D("OK") || s.D("DONE")) {
            onResult(true)
        } else {
            onResult(false)
        }
        busy = false
    }
}
