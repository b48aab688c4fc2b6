/*
 * Supplies the robot's button ports, with a replaceable default taken from the robot info
 * provider.
 */
package app.robot

import app.blocks.ButtonPort
import app.support.OverridableLazy

interface ButtonProvider {

    val buttons: List<ButtonPort>

    class DefaultButtonProvider : ButtonProvider {
        // blockingFirst blocks the calling thread until the first list is emitted.
        override val buttons: List<ButtonPort>
            get() = RobotInfoProvider.get().buttons.blockingFirst()
    }

    companion object PROVIDER : OverridableLazy<ButtonProvider>(::DefaultButtonProvider)
}
