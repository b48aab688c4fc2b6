/*
 * Builds servo move commands from the current angle and gripper flags, sends them to the robot and
 * tracks activity in the running subject. sendMove() sends the move, waits for a "COK" reply, then
 * sends a short program wrapped in the layout and waits for "DONE". sendMoveAndWait() waits only
 * for "COK". Send failures, 10-second reply timeouts and the awaited replies all publish false to
 * running.
 */
package calibration

import android.annotation.SuppressLint
import app.robot.RobotProxy
import io.reactivex.disposables.Disposable
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

// Sends gripper calibration commands to the robot
class ServoCalibrator(private val robotProxy: RobotProxy) : ServoCalibration {
    override var gripping: Boolean = false
    override var gripperClosed: Boolean = false
    override var angle: Int = 0

    /**
     * Filled with left pulse, right pulse, then gripperClosed and gripping as 1 or 0; e.g. angle
     * 10 with gripperClosed true and gripping false gives "C M 100 80 1 0".
     */
    private val moveFormat = "C M %d %d %d %d\n"
    private val program = "1 A 1 0 2 3\n2 C 2000\n3 C 100\n"
    override val running: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Stays 100 for angles of 0 or more; below 0 it drops by twice the magnitude, e.g. -20 gives
     * 60.
     */
    private fun leftPulse(angle: Int): Int {
        if (angle >= 0) {
            return 100
        } else {
            return 100 - -angle * 2
        }
    }

    /**
     * Mirrors leftPulse: 100 for angles of 0 or less, otherwise 100 minus twice the angle, e.g. 15
     * gives 70, so only one side falls below 100.
     */
    private fun rightPulse(angle: Int): Int {
        if (angle <= 0) {
            return 100
        } else {
            return 100 - angle * 2
        }
    }

    private fun runProgram() {
        // doOnComplete sits before toSingleDefault, so waitForDone is subscribed only after the
        // program send completes.
        robotProxy.connector.send(wrapCommand(program))
                .doOnComplete { onProgramFinished() }
                .toSingleDefault(program)
                .doOnSubscribe { onProgramSent(it) }
                .doOnError { onProgramFailed(it) }
                .subscribe()
    }

    private fun onProgramFinished() {
        waitForDone()
    }

    private fun onProgramSent(c: Disposable) {
        running.onNext(true)
    }

    private fun onProgramFailed(e: Throwable) {
        running.onNext(false)
    }

    @SuppressLint("CheckResult")
    private fun waitForCommandOk() {
        robotProxy.connector
                .responses
                .timeout(10, TimeUnit.SECONDS)
                .filter { "COK" in it }
                .firstOrError()
                .subscribe({ running.onNext(false) }, { onWaitError(it) })
    }

    private fun onWaitError(e: Throwable) {
        running.onNext(false)
    }

    @SuppressLint("CheckResult")
    private fun waitOkThenRun() {
        robotProxy.connector
                .responses
                .timeout(10, TimeUnit.SECONDS)
                .filter { "COK" in it }
                .firstOrError()
                .subscribe({ onOkStartProgram(it) }, { onOkWaitError(it) })
    }

    private fun onOkStartProgram(unused: String) {
        runProgram()
    }

    private fun onOkWaitError(e: Throwable) {
        running.onNext(false)
    }

    @SuppressLint("CheckResult")
    private fun waitForDone() {
        robotProxy.connector
                .responses
                .timeout(10, TimeUnit.SECONDS)
                .filter { "DONE" in it }
                .firstOrError()
                .subscribe({ onDone(it) }, { onDoneError(it) })
    }

    private fun onDone(unused: String) {
        running.onNext(false)
    }

    private fun onDoneError(e: Throwable) {
        running.onNext(false)
    }

    private fun wrapCommand(command: String): String {
        // Frames a command body as a runnable program: the layout, then BEGIN, then the body
        // lines, then RUN_O.
        val layout = RobotConnectionService().programLayout
        return layout + "BEGIN\n" + command + "RUN_O\n"
    }

    private fun onCalibrateSent(subscription: Disposable) {
        waitForCommandOk()
        running.onNext(true)
    }

    private fun onCalibrateFailed(e: Throwable) {
        running.onNext(false)
    }

    private fun onMoveSent(subscription: Disposable) {
        // The "COK" wait is subscribed before running goes true, and it leads into runProgram.
        waitOkThenRun()
        running.onNext(true)
    }

    private fun onMoveFailed(e: Throwable) {
        running.onNext(false)
    }

    @SuppressLint("CheckResult")
    override fun sendMove() {
        val moveCmd = String.format(
            moveFormat,
            leftPulse(angle),
            rightPulse(angle),
            if (gripperClosed) 1 else 0,
            if (gripping) 1 else 0
        )

        robotProxy.connector.send(moveCmd)
                .toSingleDefault(moveCmd)
                .doOnSubscribe { onMoveSent(it) }
                .doOnError { onMoveFailed(it) }
                .subscribe()
    }

    /**
     * Sends the same command as sendMove, but running returns to false on the first "COK" and no
     * program is run.
     */
    override fun sendMoveAndWait() {
        val moveCmd = String.format(
            moveFormat,
            leftPulse(angle),
            rightPulse(angle),
            if (gripperClosed) 1 else 0,
            if (gripping) 1 else 0
        )

        robotProxy.connector.send(moveCmd)
                .toSingleDefault(moveCmd)
                .doOnSubscribe { onCalibrateSent(it) }
                .doOnError { onCalibrateFailed(it) }
                .subscribe()
    }

    /**
     * Only the fields and the flag are reset; waits already subscribed are not cancelled and may
     * still publish false later.
     */
    override fun reset() {
        gripperClosed = false
        gripping = false
        angle = 0
        running.onNext(false)
    }
}
