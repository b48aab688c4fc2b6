package led.arena

import app.robot.RobotProxy
import app.support.OverridableLazy
import ba.c_2

interface LedController {

    /**
     * The default implementation is RobotLedController over RobotProxy.value.
     */
    companion object : OverridableLazy<LedController>(
        { RobotLedController(RobotProxy.value) }
    )

    val isBusy: Boolean

    var isColorMode: Boolean

    val currentColor: String

    fun setRgb(r: Int, g: Int, b: Int)

    fun sendCurrentColor() : c_2?

    fun turnOff() : c_2
}
