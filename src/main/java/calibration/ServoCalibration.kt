/*
 * Contract for driving the gripper servo: angle and gripper flags, two move calls, a running flag
 * and reset. The companion's default is a ServoCalibrator built from RobotProxy.value.
 */
package calibration

import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.subjects.BehaviorSubject

interface ServoCalibration {
    val running: BehaviorSubject<Boolean>
    fun sendMove()
    fun sendMoveAndWait()
    var gripperClosed: Boolean
    var gripping: Boolean
    var angle: Int
    fun reset()

    companion object : OverridableLazy<ServoCalibration>({ ServoCalibrator(RobotProxy.value) })
}
