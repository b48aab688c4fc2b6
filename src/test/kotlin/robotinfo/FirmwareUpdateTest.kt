/*
 * Runs the app against a StandInRobot and the harness's update server. started launches Home and
 * waits until the connection service knows the robot's name. updateScreen then pairs a robot that
 * reports firmware 3.2, so the update activity opens by itself. upload presses the update button
 * and polls for up to 30 s until a success or fail page shows, keeping a copy of the robot's
 * replies from each poll. Other tests post firmware and availability events straight to the
 * EventBus and check which screen or dialog follows.
 */
package robotinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.res.ids.ViewIds
import app.support.AvailabilityEvent
import app.support.DisconnectEvent
import app.support.FirmwareVersionEvent
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.firmwareUpdate.FirmwareUpdateActivity
import firmware.update.AppUpdateDialog
import firmware.update.FirmwareErrorDialog
import firmware.update.FirmwareUpdateFailFragment
import firmware.update.FirmwareUpdateSuccessFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import robot.standin.StandInRobot
import testing.AppHarness
import testing.pairRobot

/** The firmware update that an outdated robot gets, and the app update check at start. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {

    /**
     * Set by started, or directly in the app-update test, before any use.
     */
    private lateinit var robot: StandInRobot

    @After
    fun tearDown() = AppHarness.tearDown()

    /** The app started, with the latest firmware (3.4) read from the update server. */
    private fun started(): Activity {
        robot = AppHarness.installRobot()
        AppHarness.startServer()
        val home = AppHarness.launch()
        EventBus.getDefault().post(DisconnectEvent())
        assertTrue(AppHarness.waitFor { RobotConnectionService.robotName.isNotEmpty() })
        return home
    }

    /** A robot with firmware 3.2 paired: the update screen opens by itself. */
    private fun updateScreen(): FirmwareUpdateActivity {
        started()
        // The version is set before pairing, so the version read at pairing is older than the
        // server's latest, 3.4.
        robot.firmware.firmwareVersion = "3.2"
        assertTrue(AppHarness.pairRobot(robot))
        val update = AppHarness.openStarted(FirmwareUpdateActivity::class.java) as FirmwareUpdateActivity
        // Clears the pairing traffic, so writes and replies start with the upload.
        robot.clearRecords()
        return update
    }

    /**
     * Returns null while there are no fragments or more than one.
     */
    private fun page(update: FirmwareUpdateActivity) = update.supportFragmentManager.fragments.singleOrNull()

    /** Starts the update; returns the robot's replies as they stood when the result page showed. */
    private fun upload(update: FirmwareUpdateActivity): List<String> {
        assertTrue(update.findViewById<View>(ViewIds.firmwareUpdateButton).performClick())
        var replies = listOf<String>()
        assertTrue(AppHarness.waitFor(30_000) {
            // The replies are copied on every poll, so the returned list stays as it was when the
            // result page appeared.
            replies = robot.replies.toList()
            page(update) is FirmwareUpdateSuccessFragment || page(update) is FirmwareUpdateFailFragment
        })
        return replies
    }

    @Test
    fun anOutdatedRobotGetsTheLatestFirmwareInChunks() {
        val update = updateScreen()
        val replies = upload(update)
        assertTrue(page(update) is FirmwareUpdateSuccessFragment)
        // U, then 500-byte chunks and the shorter last one; success came with the last chunk's reply.
        assertEquals(listOf("READY FOR BINARY FILE") + List(9) { "OK" }, replies)
        assertEquals("U\n", robot.writes.first().text)
        // Nine chunks total 8 × 500 + 321 = 4321 bytes, and each chunk gets one of the nine OK
        // replies.
        assertEquals(List(8) { 500 } + 321, robot.writes.drop(1).map { it.bytes.size })
        // The image the robot received must match the server's 3.4 firmware byte for byte.
        assertTrue(AppHarness.server!!.firmwares.getValue("3.4").contentEquals(robot.firmware.uploadedImage))
        assertTrue(update.findViewById<View>(ViewIds.doneButton).performClick())
        assertEquals("3.4", RobotConnectionService.firmwareVersion)
        assertTrue(update.isFinishing)
    }

    @Test
    fun slowRepliesFailTheUploadAndARetrySucceeds() {
        val update = updateScreen()
        // Replies take 6000 ms, which is expected to end with the fail page.
        robot.replyMillis = 6_000
        upload(update)
        assertTrue(page(update) is FirmwareUpdateFailFragment)
        robot.replyMillis = 10
        // Waits up to 10 s for the robot to reconnect before the retry is pressed.
        assertTrue(AppHarness.waitFor(10_000) { RobotConnectionService.connectionState == app.ble.ConnectionState.CONNECTED })
        // Clears the records so the retry's upload is not mixed with the failed one.
        robot.clearRecords()
        assertTrue(update.findViewById<View>(ViewIds.retryButton).performClick())
        assertTrue(AppHarness.waitFor(30_000) { page(update) is FirmwareUpdateSuccessFragment })
        assertEquals(21L, update.delay)
        assertTrue(AppHarness.server!!.firmwares.getValue("3.4").contentEquals(robot.firmware.uploadedImage))
    }

    @Test
    fun theFirmwareEventsOpenTheUpdateOrTheErrorDialog() {
        started()
        assertFalse(ShadowDialog.getLatestDialog() is AppUpdateDialog)
        // Neither the latest version nor a null version starts any activity.
        EventBus.getDefault().post(FirmwareVersionEvent("3.4"))
        EventBus.getDefault().post(FirmwareVersionEvent(null))
        assertNull(shadowOf(AppHarness.app).nextStartedActivity)
        EventBus.getDefault().post(FirmwareVersionEvent("3.2"))
        // An outdated version starts FirmwareUpdateActivity.
        assertEquals(FirmwareUpdateActivity::class.java.name, shadowOf(AppHarness.app).nextStartedActivity.component!!.className)
        EventBus.getDefault().post(AvailabilityEvent(true))
        // An AvailabilityEvent(true) shows the firmware error dialog.
        assertTrue(ShadowDialog.getLatestDialog() is FirmwareErrorDialog)
        // Once the update has failed up to its limit, an outdated robot gets the dialog instead.
        RobotConnectionService.initialized = true
        EventBus.getDefault().post(FirmwareVersionEvent("3.2"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is FirmwareErrorDialog)
        assertNull(shadowOf(AppHarness.app).nextStartedActivity)
        // Finds the message text as the first child of the dismiss button's grandparent, so this
        // lookup depends on how the dialog layout is nested.
        val message = (dialog.window!!.decorView.findViewById<View>(ViewIds.dismissButton).parent.parent as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals(dialog.context.getString(R.string.robot_firmware_ble_fail_message), message.text.toString())
    }

    @Test
    fun aNewerAppVersionOffersTheAppUpdate() {
        robot = AppHarness.installRobot()
        // The server reports 124 as the latest app version, which this test expects to be newer
        // than the running app.
        AppHarness.startServer().latestAppVersion = 124
        AppHarness.launch()
        assertTrue(AppHarness.waitFor { ShadowDialog.getLatestDialog() is AppUpdateDialog })
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.updateAppButton).performClick())
        val store = shadowOf(AppHarness.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update button opens the Google Play store page for the app with an ACTION_VIEW
        // intent.
        assertTrue(store.data.toString().startsWith("https://play.google.com/store/apps/details"))
    }
}
