package arena

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.program.RobotController
import app.res.ids.ViewIds
import app.support.PairingEvent
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.screens.arena.ArenaActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import robot.standin.StandInRobot
import testing.AppHarness

/** The steps of the arena's tests: Home, a paired stand-in robot, Remote, and the user's touches. */
object ArenaSteps {

    /** The app started at Home, with the robot paired and ready. */
    fun pairedHome(robot: StandInRobot): Activity {
        AppHarness.startServer()
        val home = AppHarness.launch()
        EventBus.getDefault().post(PairingEvent(Device(robot.mac, robot.type, robot.name)))
        // Ready once the service's start-up talk (version, status, battery) has ended.
        assertTrue(AppHarness.waitFor(8000) { robot.replies.contains("${robot.firmware.batteryLevel}") })
        assertTrue(AppHarness.waitFor { RobotController.value.navbarStateSubject.value == RobotController.NavbarState.RUN })
        return home
    }

    /** Home -> the robot paired and ready -> Remote -> ArenaActivity, as Home starts it. */
    fun openArena(robot: StandInRobot): ArenaActivity {
        val home = pairedHome(robot)
        home.findViewById<View>(ViewIds.remoteButton).performClick()
        AppHarness.idle()
        return AppHarness.openNext() as ArenaActivity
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
