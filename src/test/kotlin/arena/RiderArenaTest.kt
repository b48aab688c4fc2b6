package arena

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.gripper.RiderArenaState
import app.program.RobotController
import app.res.ids.ViewIds
import arena.ArenaSteps.openArena
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import led.arena.LedController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.AppHarness
import kotlin.math.min

/** The arena of a Skribot (the stand-in's version 3.1): the rider and LED tabs. */
@RunWith(RobolectricTestRunner::class)
class RiderArenaTest {
    private val robot = AppHarness.installRobot()

    @After
    fun tearDown() = AppHarness.tearDown()

    @Test
    fun handlesDriveAndTheGripperButtonsFlipWithTheRobotsReply() {
        val arena = openArena(robot)
        assertTrue(received(robot, "M\n250 250\n"))

        val left = arena.findViewById<View>(ViewIds.leftAxisHandle)
        touch(left, MotionEvent.ACTION_DOWN, left.width / 2f, left.height.toFloat())
        assertTrue(received(robot, "M\n70 250\n"))
        AppHarness.waitFor { !RiderArenaState.factory.value.isBusy() }

        arena.findViewById<View>(ViewIds.grabButton).performClick()
        assertTrue(received(robot, "G\n1\n"))
        assertTrue(AppHarness.waitFor { arena.findViewById<TextView>(ViewIds.grabLabel).text == arena.getString(R.string.Release) })

        arena.findViewById<View>(ViewIds.positionButton).performClick()
        assertTrue(received(robot, "G\n3\n"))
        assertTrue(AppHarness.waitFor { arena.findViewById<TextView>(ViewIds.positionLabel).text == arena.getString(R.string.Put_down) })
    }

    @Test
    fun ledOnOffAndWheelSendTheLedProgram() {
        val arena = openArena(robot)
        arena.findViewById<View>(R.id.arena_LED_check).performClick()
        AppHarness.idle()
        // Opened while the colour is black: the LED is turned off.
        assertTrue(received(robot, "BEGIN\n1 J 2\n2 A 12 0 3 4\n3 C 0\n4 C 0 0 0\nRUN_O\n"))
        AppHarness.waitFor { !LedController.value.isBusy }

        arena.findViewById<View>(ViewIds.arena_color_changeButton).performClick()
        assertTrue(received(robot, "4 C 255 255 255\nRUN_O\n"))

        arena.findViewById<View>(ViewIds.arena_color_rgb_radio).performClick()
        AppHarness.idle()
        val wheel = arena.findViewById<View>(ViewIds.arena_color_color_wheel)
        assertEquals(View.VISIBLE, wheel.visibility)
        // The wheel's right edge is pure red.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.width / 2f + min(wheel.width, wheel.height) / 2f, wheel.height / 2f)
        assertTrue(received(robot, "4 C 255 0 0\nRUN_O\n"))
    }

    @Test
    fun nothingIsSentWhileTheRobotIsNotReady() {
        val arena = openArena(robot)
        assertTrue(received(robot, "M\n250 250\n"))
        AppHarness.waitFor { !RiderArenaState.factory.value.isBusy() }
        RobotController.value.setNavbarState(RobotController.NavbarState.NOT_READY)
        robot.clearRecords()

        val left = arena.findViewById<View>(ViewIds.leftAxisHandle)
        touch(left, MotionEvent.ACTION_DOWN, left.width / 2f, 0f)
        arena.findViewById<View>(ViewIds.grabButton).performClick()
        assertTrue(AppHarness.waitFor { ShadowToast.getTextOfLatestToast() == "Robot not ready" })
        arena.findViewById<View>(R.id.arena_LED_check).performClick()
        arena.findViewById<View>(ViewIds.arena_color_changeButton).performClick()

        assertFalse(AppHarness.waitFor(500) { robot.texts.isNotEmpty() })
    }
}
