/*
 * Opens the arena and waits until the opening motor command is out. It then sets the controller's
 * navbar state to NOT_READY and tries a drive handle, the gripper button and the LED colour
 * button. The gripper press must raise the "Robot not ready" toast, and nothing may reach the
 * robot during the final wait.
 */
package arena

import android.view.MotionEvent
import android.view.View
import app.gripper.RiderArenaState
import app.program.RobotController
import app.res.ids.ViewIds
import arena.ArenaSteps.openArena
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.AppHarness

/** The arena refuses to send while the robot is not ready (the navbar state NOT_READY). */
@RunWith(RobolectricTestRunner::class)
class NotReadyArenaTest : ArenaTest() {

    @Test
    fun nothingIsSentWhileTheRobotIsNotReady() {
        val arena = openArena(robot)
        assertTrue(received(robot, "M\n250 250\n"))
        // The opening command must finish first; clearing the records afterwards means any later
        // text counts as a send made while not ready.
        AppHarness.waitFor { !RiderArenaState.factory.value.isBusy() }
        RobotController.value.setNavbarState(RobotController.NavbarState.NOT_READY)
        robot.clearRecords()

        val left = arena.findViewById<View>(ViewIds.leftAxisHandle)
        touch(left, MotionEvent.ACTION_DOWN, left.width / 2f, 0f)
        arena.findViewById<View>(ViewIds.grabButton).performClick()
        assertTrue(AppHarness.waitFor { ShadowToast.getTextOfLatestToast() == "Robot not ready" })
        arena.findViewById<View>(R.id.arena_LED_check).performClick()
        arena.findViewById<View>(ViewIds.arena_color_changeButton).performClick()

        // A false result means the robot's text list stayed empty for the whole wait of 500.
        assertFalse(AppHarness.waitFor(500) { robot.texts.isNotEmpty() })
    }
}
