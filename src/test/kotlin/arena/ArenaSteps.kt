package arena

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.program.RobotController
import app.res.ids.ViewIds
import com.garvenia.robots.screens.arena.ArenaActivity
import org.junit.After
import org.junit.Assert.assertTrue
import robot.standin.StandInRobot
import testing.AppHarness
import testing.pairRobot

/** The steps of the arena's tests: Home, a paired stand-in robot, Remote, and the user's touches. */
object ArenaSteps {

    /** Home -> the robot paired and ready -> Remote -> ArenaActivity, as Home starts it. */
    fun openArena(robot: StandInRobot): ArenaActivity {
        AppHarness.startServer()
        val home = AppHarness.launch()
        assertTrue(AppHarness.pairRobot(robot))
        assertTrue(AppHarness.waitFor { RobotController.value.navbarStateSubject.value == RobotController.NavbarState.RUN })
        home.findViewById<View>(ViewIds.remoteButton).performClick()
        AppHarness.idle()
        return AppHarness.openNext() as ArenaActivity
    }

    /** The arena opened as above, then its tab [tab] chosen. */
    fun openTab(robot: StandInRobot, tab: Int) = openArena(robot).also {
        it.findViewById<View>(tab).performClick()
        AppHarness.idle()
    }

    /** A touch of the view at (x, y) in its own coordinates. */
    fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        AppHarness.idle()
    }

    /** Waits until the robot has received a text that ends with [command]; true if it did. */
    fun received(robot: StandInRobot, command: String, timeoutMs: Long = 3000) =
        AppHarness.waitFor(timeoutMs) { robot.texts.any { it.endsWith(command) } }
}

/** The base of the arena's test classes: a fresh stand-in robot (of [version]), all closed after each test. */
abstract class ArenaTest(version: String? = null) {
    protected val robot = AppHarness.installRobot().apply { version?.let { firmware.version = it } }

    @After
    fun tearDown() = AppHarness.tearDown()
}
