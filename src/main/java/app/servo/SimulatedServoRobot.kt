/*
 * Drives two servos by sending a text program with both angles filled in, then polling the device
 * status. Angles are stored mirrored as 225 minus the slider value and converted back by the
 * getters. connect marks the robot busy. After two successful status replies, busy is cleared and
 * the program is sent again if the angles changed in the meantime. Any error or failed reply only
 * clears busy.
 */
package app.servo

import android.annotation.SuppressLint
import app.crash.CrashReporter
import app.program.RobotController
import app.robot.RobotProxy
import app.support.ioToMainCompletable
import io.reactivex.disposables.Disposable

class SimulatedServoRobot(private val robotProxy: RobotProxy) : ServoRobot {

    /**
     * Holds the current status request; each new request disposes the previous one.
     */
    private var connnectionJob: Disposable? = null

    override fun isBusy() = busy

    override fun connect(): Disposable {
        // Recorded before sending so onConnected can tell whether the angles moved during the
        // send.
        lastAngles = "$angle1 $angle2"

        busy = true
        // Status polling begins as soon as the send is subscribed, not after it completes.
        return robotProxy.connector
            .send(programHead + angle1 + programBody + angle2 + programTail, 2)
            .ioToMainCompletable()
            .doOnError(::onConnectError)
            .doOnSubscribe(::onConnected)
            .subscribe()
    }

    /**
     * Inverts setAngles: a stored "135" reads back as "90".
     */
    override fun getAngle2() = (225 - angle2.toInt()).toString()

    override fun setOffset1(offset1: Float) {
        this.offset1 = offset1
    }

    override fun getAngle1() = (225 - angle1.toInt()).toString()

    override fun setOffset2(offset2: Float) {
        this.offset2 = offset2
    }

    override fun getOffset1(): Float = offset1

    override fun getOffset2(): Float = offset2

    override fun setAngles(angle1: String, angle2: String) {
        // Mirrors the slider value: 90 becomes 135 and 0 becomes 225; toInt throws on non-numeric
        // text.
        this.angle1 = (180 - angle1.toInt() + 45).toString()
        this.angle2 = (180 - angle2.toInt() + 45).toString()
    }

    private fun onConnectError(e: Throwable) {
        busy = false
    }

    private fun onConnected(disposable: Disposable) {
        // Requires two successful replies in a row before the robot counts as idle again.
        subscribeStatus { isSuccessful ->
            if (isSuccessful) subscribeStatus { isSuccessful ->
                if (isSuccessful) {
                    busy = false

                    // Angles changed while the previous program was running: send again
                    if (angle1 + " " + angle2 != lastAngles) {
                        connect()
                    }
                } else {
                    busy = false
                }
            } else {
                busy = false
            }
        }
    }

    private fun onSubscribeError(e: Throwable) {
        busy = false
    }

    @SuppressLint("CheckResult")
    private fun subscribeStatus(callback: (Boolean) -> Unit) {
        connnectionJob?.dispose()
        // Takes only the first device reply; errors clear busy and are also passed to the crash
        // reporter.
        connnectionJob = robotProxy.connector.getDevice()
            .firstOrError()
            .doOnError(::onSubscribeError)
            .subscribe(
                { handleStatusReply(callback, it) },
                CrashReporter.getInstance()::report
            )
    }

    private fun handleStatusReply(callback: (Boolean) -> Unit, status: String) {
        // A reply containing OK or DONE anywhere counts as success.
        if (!status.contains("OK") && !status.contains("DONE")) {
            callback(false)
            return
        }
        callback(true)
    }

    /**
     * Set by connect and cleared only by the error handlers or the end of the status chain; the
     * fragment skips connect while it is true.
     */
    private var busy = false

    private var offset1 = 0F
    private var offset2 = 0F
    private var angle1 = "135"
    private var angle2 = "135"

    private var lastAngles = "0 0"

    // Program template; the two servo angles are inserted between these parts
    private val programHead = "H L1 33 L2 39 L3 36 D1 26 25 D2 17 18 Q1 13 16 Q2 12 27 W1 15 W2 2 A1 32 4 A2 5 4 \nBEGIN\n1 J 2\n2 A 98 6 3 4 5\n3 C 1\n4 C "
    private val programBody = "\n5 C 0\n6 A 98 0 7 8 5\n7 C 2\n8 C "
    private val programTail = "\nRUN_O\n"

    private val proxyLazy: Lazy<RobotController> = lazy { RobotController.getInstance() }
}
