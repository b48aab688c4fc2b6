/*
 * Exercises the step after the pairing screens: a device returned to the home screen starts
 * HandshakeActivity. That activity shows a success or a failure page, depending on whether the
 * service reaches the robot. choose builds this path with Robolectric shadows, feeding the pairing
 * result to home by hand. Each test then polls the activity's current fragment and the texts the
 * robot received.
 */
package com.garvenia.robots.screens.pairing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import app.res.ids.ViewIds
import app.support.DisconnectEvent
import app.ui.pairing.ColorTagFragment
import app.ui.pairing.FailureFragment
import app.ui.pairing.PairingSuccessFragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.bluetooth.Device
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pairing.SelectedDeviceExtras
import testing.AppHarness

/** Job 2: the device chosen on the pairing screens goes to the service, and HandshakeActivity follows the handshake. */
@RunWith(RobolectricTestRunner::class)
class HandshakeTest {

    private val robot = AppHarness.installRobot()

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * The page is whatever fragment currently fills fragmentContainer.
     */
    private fun HandshakeActivity.page() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** The pairing screens return [device] to the home screen, which opens HandshakeActivity. */
    private fun choose(device: Device): Pair<Activity, HandshakeActivity> {
        AppHarness.startServer()
        val home = AppHarness.launch()
        EventBus.getDefault().post(DisconnectEvent())    // the service starts afresh
        PairingActivity.start(home)
        // Drains every started activity queued so far, so openNext below yields the one home
        // starts after the result.
        while (shadowOf(AppHarness.app).nextStartedActivity != null) Unit    // the onboarding, the pairing screens
        // Hands home the result that the pairing screens give, with the device packed by
        // SelectedDeviceExtras.
        shadowOf(home).receiveResult(Intent(home, PairingActivity::class.java), Activity.RESULT_OK, SelectedDeviceExtras.toIntent(device))
        AppHarness.idle()
        return home to AppHarness.openNext() as HandshakeActivity
    }

    @Test
    fun handshakeEndsOnTheSuccessPageAndTheColourTagLightsTheRobot() {
        val (home, handshake) = choose(Device(robot.mac, robot.type, robot.name))
        // The success page is not enough: the last text must also be "L\n", so the wait covers the
        // end of what the handshake sends.
        assertTrue(AppHarness.waitFor(10_000) { handshake.page() is PairingSuccessFragment && robot.texts.lastOrNull() == "L\n" })
        // The handshake opens with "V\n" followed by "v\n".
        assertEquals(listOf("V\n", "v\n"), robot.texts.take(2))
        assertTrue(AppHarness.waitFor { home.findViewById<View>(ViewIds.batteryIcon).isShown })
        assertEquals(robot.name, home.findViewById<TextView>(ViewIds.title).text.toString())

        handshake.findViewById<View>(ViewIds.edit_color_btn).performClick()
        assertTrue(AppHarness.waitFor { handshake.page() is ColorTagFragment && robot.texts.last().contains("RUN_O") })
        val program = robot.texts.last()
        assertTrue(program.startsWith("H L1 33 "))
        val (r, g, b) = Regex("\n3 C (\\d+) (\\d+) (\\d+)\n").find(program)!!.destructured
        val swatch = handshake.findViewById<View>(ViewIds.led1).background as GradientDrawable
        // For example, a line "3 C 10 20 30" must give a swatch colour of Color.rgb(10, 20, 30).
        assertEquals(Color.rgb(r.toInt(), g.toInt(), b.toInt()), swatch.color!!.defaultColor)
    }

    @Test
    fun aRobotThatCannotBeReachedShowsTheFailurePageWhoseRetryPairsTheRobotChosenNext() {
        // The device's address differs from the installed robot's, so the handshake cannot reach
        // anything and must end on the failure page.
        val (_, handshake) = choose(Device("00:00:00:00:00:00", robot.type, "Gone"))
        assertTrue(AppHarness.waitFor { handshake.page() is FailureFragment })
        handshake.findViewById<View>(ViewIds.choose_from_list_btn).performClick()
        // The retry button starts PairingActivity for a result; the test answers it with the
        // installed robot.
        val pairing = shadowOf(handshake).nextStartedActivityForResult
        assertEquals(PairingActivity::class.java.name, pairing.intent.component!!.className)
        shadowOf(handshake).receiveResult(pairing.intent, Activity.RESULT_OK, SelectedDeviceExtras.toIntent(Device(robot.mac, robot.type, robot.name)))
        AppHarness.idle()
        // Receiving the new device makes the failed HandshakeActivity finish and start a fresh
        // one, which must succeed with the same opening texts.
        assertTrue(handshake.isFinishing)
        val next = AppHarness.openStarted(HandshakeActivity::class.java) as HandshakeActivity
        assertTrue(AppHarness.waitFor(10_000) { next.page() is PairingSuccessFragment && robot.texts.take(2) == listOf("V\n", "v\n") })
    }
}
