/*
 * Contract for driving the robot LED: setRgb stores a colour, sendCurrentColor or turnOff send it,
 * and isBusy reports an unfinished send.
 */
package led.arena

import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.disposables.Disposable

interface LedController {

    companion object : OverridableLazy<LedController>(
        { RobotLedController(RobotProxy.value) }
    )

    val isBusy: Boolean

    var isColorMode: Boolean

    val currentColor: String

    fun setRgb(r: Int, g: Int, b: Int)

    fun sendCurrentColor() : Disposable?

    fun turnOff() : Disposable
}
