/*
 * Drives the robot info screens under Robolectric. Each test pairs the app with a StandInRobot
 * through pairedHome, taps views by id, lets AppHarness open the activities the app starts and run
 * the main looper, then checks the screens, the saved preferences, the connection service's static
 * state and the robot's recorded texts and replies. The helpers build on one another: robotInfo
 * uses click and opened, settings uses robotInfo, and renamePage and calibration use settings. A
 * test must call pairedHome (directly or through calibration) before any helper, because robot and
 * home are set only there.
 */
package robotinfo

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.ble.ConnectionState
import app.res.ids.ViewIds
import app.robotinfo.RobotInfoSettingsFragment
import app.robotinfo.RobotInfoSettingsFragment2
import app.robotinfo.RobotInfoStartFragment
import app.support.DisconnectEvent
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.calibrate.CalibrateEnginesActivity
import com.garvenia.robots.screens.calibrate.CalibrateSensorsActivity
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The robot info screens, from the action bar of the home screen with a robot paired. */
@RunWith(RobolectricTestRunner::class)
class RobotInfoTest {

    /**
     * Set by pairedHome. Its texts and replies are read after the screen has acted, so they must
     * hold only that screen's traffic.
     */
    private lateinit var robot: StandInRobot
    /**
     * The launcher activity from AppHarness.launch. The battery icon, connection indicator and
     * title bar are read from it.
     */
    private lateinit var home: Activity

    /**
     * Runs after every test, pass or fail, so activities, services and the server of one test
     * don't stay registered into the next.
     */
    @After
    fun tearDown() = AppHarness.tearDown()

    /** The app started and paired with a stand-in robot of this version (the service starts afresh). */
    private fun pairedHome(version: String = "3.1") {
        // Installed before launch, because the app may scan or connect as soon as it starts.
        robot = AppHarness.installRobot()
        // The tests expect "3.1" to give the Skribot strings and pages and "3.2" the
        // SkriController ones.
        robot.firmware.version = version
        // Started before launch so the server settings already point at it when the app's services
        // are created.
        AppHarness.startServer()
        home = AppHarness.launch()
        // Posted before pairing, so pairing begins from a disconnected connection service whatever
        // launch did.
        EventBus.getDefault().post(DisconnectEvent())
        // pairRobot is false when the battery level didn't arrive within 10 s. The test stops here
        // rather than tapping an unpaired app.
        assertTrue(AppHarness.pairRobot(robot))
        // The handshake's traffic is cleared here, so checks like texts.single() and
        // texts.isEmpty() see only what the tested screen sent.
        robot.clearRecords()
    }

    /**
     * openStarted returns null when no activity of this type started within 5 s; cast passes the
     * null on and the !! makes that a failure right at the call.
     */
    private fun <T : Activity> opened(type: Class<T>): T = type.cast(AppHarness.openStarted(type))!!

    private fun click(activity: Activity, id: Int) {
        // performClick is false for a view with no click listener, so tapping an unbound view
        // fails the test. idle then runs what the click posted.
        assertTrue(activity.findViewById<View>(id).performClick())
        AppHarness.idle()
    }

    private fun robotInfo(): RobotInfoActivity {
        // The battery icon is the entry point while a robot is paired; the disconnect test expects
        // it GONE afterwards.
        click(home, ViewIds.batteryIcon)
        return opened(RobotInfoActivity::class.java)
    }

    /** Home -> robot info -> its settings page. */
    private fun settings() = robotInfo().also { click(it, R.id.settings_button) }

    /** The app's buttons take one click in 500 ms of real time. */
    private fun debounce() = AppHarness.waitFor(550) { false }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * single() fails unless the fragment manager holds exactly one fragment, so each page check
     * also proves nothing else is attached.
     */
    private fun page(info: RobotInfoActivity) = info.supportFragmentManager.fragments.single()

    @Test
    fun theBatteryIconOpensTheStartPageAndTheSkribotSettings() {
        pairedHome("3.1")
        val info = robotInfo()
        // The expected "fVersion:3.4" doesn't follow the "3.1" given to pairedHome, so this label
        // reads another firmware field.
        assertEquals("fVersion:3.4", text(info, R.id.text_firmare_version))
        assertEquals(info.getString(R.string.paired_skribot), text(info, R.id.connected_text))
        click(info, R.id.settings_button)
        // Here the Skribot gets RobotInfoSettingsFragment2; the "3.2" robot below gets
        // RobotInfoSettingsFragment.
        assertTrue(page(info) is RobotInfoSettingsFragment2)
        click(info, R.id.cancel_btn)
        // Cancel on the settings page finishes the whole activity at once, with no wait.
        assertTrue(info.isFinishing)
    }

    @Test
    fun theIndicatorOfASkriControllerOpensTheServoSettings() {
        pairedHome("3.2")
        click(home, ViewIds.connectionIndicator)
        val info = opened(RobotInfoActivity::class.java)
        assertEquals(info.getString(R.string.paired_skricontroller), text(info, R.id.connected_text))
        click(info, R.id.settings_button)
        assertTrue(page(info) is RobotInfoSettingsFragment)
        click(info, R.id.set_servo_button)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.griperConfirm).performClick())
        // The activity finishes only after the robot's replies, which come on another thread, so
        // this waits rather than idling once.
        assertTrue(AppHarness.waitFor { info.isFinishing })
        // The whole program must arrive as one text, compared exactly, so any change in its order
        // or spacing fails here.
        assertEquals("H A1 32 4 A2 5 4 \nBEGIN\n1 J 2\n2 A 98 6 3 4 5\n3 C 1\n4 C 135\n5 C 0\n6 A 98 0 7 8 5\n7 C 2\n8 C 135\nRUN_O\n", robot.texts.single())
    }

    @Test
    fun theGripperDialogSendsItsProgramAndWaitsForOkAndDone() {
        pairedHome()
        val info = settings()
        click(info, R.id.package_button)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(ViewIds.griperConfirm).performClick())
        // The replies come on the robot's thread, so the dialog's dismiss reaches the main thread as a post.
        assertTrue(AppHarness.waitFor { info.isFinishing && !dialog.isShowing })
        // Only the start is checked; it matches the opening of the servo program above.
        assertTrue(robot.texts.single().startsWith("H A1 32 4 A2 5 4 \nBEGIN\n1 J 2\n"))
        assertEquals(listOf("OK", "DONE"), robot.replies)
    }

    private fun renamePage(): Pair<RobotInfoActivity, EditText> {
        val info = settings()
        click(info, R.id.change_name_btn)
        // name_et is found on the activity, since the rename page is a fragment inside it.
        return info to info.findViewById(R.id.name_et)
    }

    @Test
    fun renamingSavesTheNameThatTheBarShows() {
        pairedHome()
        val (info, name) = renamePage()
        // This button fills the field with the robot's current name.
        click(info, R.id.current_name_btn)
        assertEquals(robot.name, name.text.toString())
        name.setText("Rex")
        click(info, R.id.change_btn)
        assertTrue(AppHarness.waitFor { page(info) is RobotInfoStartFragment })
        // The name is saved in the ".device" preferences under "device", as text containing
        // "name":"Rex".
        assertTrue(AppHarness.app.getSharedPreferences(".device", 0).getString("device", "")!!.contains("\"name\":\"Rex\""))
        assertEquals("Rex", text(home, R.id.title))
        // Renaming stores the name on the phone only and sends the robot nothing.
        assertTrue(robot.texts.isEmpty())
    }

    @Test
    fun theNameRulesCountUtf8BytesAndRefuseTabs() {
        pairedHome()
        val (info, name) = renamePage()
        // debounce after each click lets the next refused case's click count. The input text is
        // the assertion message, so a failing case names its input.
        fun refused(text: String, message: Int) {
            name.setText(text)
            click(info, R.id.change_btn)
            debounce()
            assertEquals(text, info.getString(message), name.error?.toString())
        }
        // 31 ASCII characters are 31 UTF-8 bytes, one over the limit that the accepted case below
        // shows.
        refused("x".repeat(31), R.string.robot_name_too_long_message)
        refused("a", R.string.robot_name_too_short_message)
        // é takes 2 bytes in UTF-8: 16 of them make 32 bytes, refused though only 16 characters.
        // The 15 below make 30 bytes and pass, so 30 bytes is allowed and 31 is not.
        refused("\u00e9".repeat(16), R.string.robot_name_too_long_message)
        refused("a\tb", R.string.whitespace_robot_name_message)
        // Spaces only count as an empty name, not as the whitespace error that the tab gets.
        refused("   ", R.string.Robot_name_cannot_be_empty)
        name.setText("\u00e9".repeat(15))
        click(info, R.id.change_btn)
        assertTrue(AppHarness.waitFor { page(info) is RobotInfoStartFragment })
        assertNull(name.error)
    }

    @Test
    fun disconnectForgetsTheRobotAndTheBarShowsIt() {
        pairedHome()
        val info = robotInfo()
        click(info, R.id.disconnect_btn)
        click(info, R.id.yes_btn)
        assertTrue(info.isFinishing)
        // The state changes asynchronously after the yes tap, so it is waited for.
        assertTrue(AppHarness.waitFor { RobotConnectionService.connectionState != ConnectionState.CONNECTED })
        assertNull(RobotConnectionService.robotType)
        // Disconnecting removes the saved device entirely; the default null comes back.
        assertNull(AppHarness.app.getSharedPreferences(".device", 0).getString("device", null))
        assertEquals(View.GONE, home.findViewById<View>(ViewIds.batteryIcon).visibility)
    }

    /** Start page -> settings -> calibration -> this calibration's screen. */
    private fun <T : Activity> calibration(button: Int, type: Class<T>): T {
        // calibration pairs the robot itself, so the calibration tests start with it alone.
        pairedHome()
        val info = settings()
        click(info, R.id.calibrate_btn)
        click(info, button)
        return opened(type)
    }

    @Test
    fun engineCalibrationSendsTheMoveThenTheTestProgram() {
        val engines = calibration(R.id.engines_btn, CalibrateEnginesActivity::class.java)
        engines.findViewById<CheckBox>(R.id.firstEngineCheckBox).isChecked = true
        click(engines, R.id.moveButton)
        // The overlay is checked only after DONE, since it hides after the robot's last reply.
        assertTrue(AppHarness.waitFor { robot.replies.contains("DONE") })
        assertTrue(AppHarness.waitFor { engines.findViewById<View>(R.id.progressOverlay).visibility != View.VISIBLE })
        // The move command goes first, alone, before the test program is sent as a second text.
        assertEquals("C M 100 100 1 0\n", robot.texts[0])
        assertTrue(robot.texts[1].endsWith("BEGIN\n1 A 1 0 2 3\n2 C 2000\n3 C 100\nRUN_O\n"))
        assertEquals(listOf("COK", "OK", "DONE"), robot.replies)
    }

    @Test
    fun sensorCalibrationStepsOnTheRobotsCokReplies() {
        val sensors = calibration(R.id.reflection_sensors_btn, CalibrateSensorsActivity::class.java)
        // The layout comes from a new RobotConnectionService instance. Each sensor step's text is
        // expected to be this layout followed by the step's command.
        val layout = RobotConnectionService().getProgramLayout()
        for ((step, command) in listOf(R.string.calibrate_step_2_skribot to "C W\n", R.string.calibrate_step_3 to "C B\n")) {
            click(sensors, R.id.nextButton)
            assertTrue(AppHarness.waitFor { text(sensors, R.id.stepText) == sensors.getString(step) })
            // Lets the 500 ms click window pass, so the next loop's tap counts.
            debounce()
            assertEquals(layout + command, robot.texts.last())
        }
        // The third tap ends the calibration and finishes the screen. Only two COK replies came,
        // one per step command.
        click(sensors, R.id.nextButton)
        assertTrue(sensors.isFinishing)
        assertEquals(listOf("COK", "COK"), robot.replies)
    }
}
