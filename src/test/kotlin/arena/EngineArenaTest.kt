/*
 * Opens the arena of a robot that reports version 3.2 and checks the texts the robot receives: the
 * motor command sent on opening, then the texts sent after a touch on the first motor slider's
 * handle.
 */
package arena

import android.view.MotionEvent
import android.view.View
import arena.ArenaSteps.openArena
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine tab of a SkriController (robot version 3.2): the two motor sliders. */
@RunWith(RobolectricTestRunner::class)
class EngineArenaTest : ArenaTest("3.2") {

    @Test
    fun slidersSendTheMotorCommand() {
        val arena = openArena(robot)
        assertTrue(received(robot, "M\n250 250\n"))

        val motor1 = arena.findViewById<View>(R.id.motor1AxisHandle)
        // A press at the top centre of the handle; in the expected motor command, the first number
        // changes from 250 to 430 and the second stays.
        touch(motor1, MotionEvent.ACTION_DOWN, motor1.width / 2f, 0f)

        assertTrue(received(robot, "A2 5 4 \nM\n430 250\n"))
    }
}
