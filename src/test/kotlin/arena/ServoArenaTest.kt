package arena

import android.view.MotionEvent
import android.view.View
import app.res.ids.ViewIds
import arena.ArenaSteps.openTab
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The servo tab of a SkriController (robot version 3.2): the two angle sliders. */
@RunWith(RobolectricTestRunner::class)
class ServoArenaTest : ArenaTest("3.2") {

    @Test
    fun slidersSendTheServoProgram() {
        val arena = openTab(robot, R.id.arena_servo_check)
        assertTrue(received(robot, "4 C 135\n5 C 0\n6 A 98 0 7 8 5\n7 C 2\n8 C 135\nRUN_O\n"))

        val servo1 = arena.findViewById<View>(ViewIds.A1)
        touch(servo1, MotionEvent.ACTION_DOWN, 0f, servo1.height / 2f)

        // Only the constant of entry 4 changes, from 135 to 225; every other entry matches the
        // first program.
        assertTrue(received(robot, "4 C 225\n5 C 0\n6 A 98 0 7 8 5\n7 C 2\n8 C 135\nRUN_O\n"))
    }
}
