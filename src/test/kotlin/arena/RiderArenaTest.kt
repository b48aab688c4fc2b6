/*
 * Opens the rider arena of the default robot and drags the left drive handle. It then presses the
 * grab and position buttons, checking each command text and that each button's label changes
 * afterwards.
 */
package arena

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.gripper.RiderArenaState
import app.res.ids.ViewIds
import arena.ArenaSteps.openArena
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppHarness

/** The rider tab of a Skribot (the stand-in's version 3.1): drive handles and gripper buttons. */
@RunWith(RobolectricTestRunner::class)
class RiderArenaTest : ArenaTest() {

    @Test
    fun handlesDriveAndTheGripperButtonsFlipWithTheRobotsReply() {
        val arena = openArena(robot)
        assertTrue(received(robot, "M\n250 250\n"))

        val left = arena.findViewById<View>(ViewIds.leftAxisHandle)
        // A press at the bottom centre of the left handle; the expected command changes the first
        // number from 250 to 70 and leaves the second.
        touch(left, MotionEvent.ACTION_DOWN, left.width / 2f, left.height.toFloat())
        assertTrue(received(robot, "M\n70 250\n"))
        // The gripper button is pressed only after the rider state is no longer busy with the
        // drive command.
        AppHarness.waitFor { !RiderArenaState.factory.value.isBusy() }

        arena.findViewById<View>(ViewIds.grabButton).performClick()
        assertTrue(received(robot, "G\n1\n"))
        // The label is polled because it changes only some time after the grab command is sent.
        assertTrue(AppHarness.waitFor { arena.findViewById<TextView>(ViewIds.grabLabel).text == arena.getString(R.string.Release) })

        arena.findViewById<View>(ViewIds.positionButton).performClick()
        assertTrue(received(robot, "G\n3\n"))
        assertTrue(AppHarness.waitFor { arena.findViewById<TextView>(ViewIds.positionLabel).text == arena.getString(R.string.Put_down) })
    }
}
