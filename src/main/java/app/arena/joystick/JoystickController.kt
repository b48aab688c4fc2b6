/*
 * Defines how the joystick screen talks to the robot, with a replaceable lazy default that wraps
 * RobotProxy.value in RobotJoystickController.
 */
package app.arena.joystick

import app.gripper.JoystickData
import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.disposables.Disposable

interface JoystickController {
    fun submit(data: JoystickData)
    fun observeStates(): Disposable

    companion object : OverridableLazy<JoystickController>({
        RobotJoystickController(RobotProxy.value)
    })
}
