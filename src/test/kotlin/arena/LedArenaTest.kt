/*
 * Drives the LED tab's three controls and checks, after each one, the text the robot receives.
 * Opening the tab sends a whole program ending in RUN_O. Each later change is expected as a line
 * numbered 4 with the new colour values, followed by RUN_O. The wheel and palette steps are
 * checked only against that line.
 */
package arena

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.res.ids.ViewIds
import arena.ArenaSteps.openTab
import arena.ArenaSteps.received
import arena.ArenaSteps.touch
import com.daftmobile.Skribots.v2.R
import led.arena.LedController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppHarness
import kotlin.math.min

/** The LED tab (here of a Skribot): on/off, colour wheel and palette. */
@RunWith(RobolectricTestRunner::class)
class LedArenaTest : ArenaTest() {

    @Test
    fun onOffWheelAndPaletteSendTheLedProgram() {
        val arena = openTab(robot, R.id.arena_LED_check)
        // Opened while the colour is black: the LED is turned off.
        assertTrue(received(robot, "BEGIN\n1 J 2\n2 A 12 0 3 4\n3 C 0\n4 C 0 0 0\nRUN_O\n"))
        // The click below is made only after the controller is no longer busy with the opening
        // program.
        AppHarness.waitFor { !LedController.value.isBusy }

        arena.findViewById<View>(ViewIds.arena_color_changeButton).performClick()
        assertTrue(received(robot, "4 C 255 255 255\nRUN_O\n"))

        arena.findViewById<View>(ViewIds.arena_color_rgb_radio).performClick()
        // Runs the main looper so the radio switch has shown the wheel before its visibility and
        // size are read.
        AppHarness.idle()
        val wheel = arena.findViewById<View>(ViewIds.arena_color_color_wheel)
        assertEquals(View.VISIBLE, wheel.visibility)
        // The wheel's right edge is pure red.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.width / 2f + min(wheel.width, wheel.height) / 2f, wheel.height / 2f)
        assertTrue(received(robot, "4 C 255 0 0\nRUN_O\n"))

        arena.findViewById<View>(ViewIds.arena_color_palette_radio).performClick()
        AppHarness.idle()
        // Child 2 of the palette recycler is the entry expected to send pure green; the tap is a
        // DOWN followed by an UP at the same point.
        val green = arena.findViewById<RecyclerView>(ViewIds.arena_color_recycler).getChildAt(2)
        touch(green, MotionEvent.ACTION_DOWN, 1f, 1f)
        touch(green, MotionEvent.ACTION_UP, 1f, 1f)
        assertTrue(received(robot, "4 C 0 255 0\nRUN_O\n"))
    }
}
