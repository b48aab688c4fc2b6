package app.arena.joystick

import app.gripper.JoystickData
import app.robot.RobotProxy
import app.support.OverridableLazy
import ba.c_2

interface JoystickController {
    fun submit(data: JoystickData)
    fun observeStates(): c_2

    /**
     * The default instance drives the robot through RobotProxy.
     */
    companion object : OverridableLazy<JoystickController>({
        RobotJoystickController(RobotProxy.value)
    })
}
