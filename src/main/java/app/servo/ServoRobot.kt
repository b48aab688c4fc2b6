/*
 * Defines servo control as string angles, float offsets, a busy flag and connect; the companion
 * lazily builds a SimulatedServoRobot over RobotProxy's instance.
 */
package app.servo

import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.disposables.Disposable

interface ServoRobot {

    fun isBusy(): Boolean
    fun connect(): Disposable
    fun getAngle2(): String
    fun setOffset1(offset1: Float)
    fun getAngle1(): String
    fun setOffset2(offset2: Float)
    fun getOffset1(): Float
    fun getOffset2(): Float
    fun setAngles(angle1: String, angle2: String)

    companion object : OverridableLazy<ServoRobot>(init = {
        SimulatedServoRobot(RobotProxy.getInstance())
    })
}
