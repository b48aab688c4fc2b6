/*
 * Drives the robot configuration screens that open from a new program's editor. editor pairs a
 * StandInRobot of a given version and firmware, creates a project through the projects screen and
 * its dialog, and returns the RobotActivity. settings then opens the sensor and port screens for
 * the "3.1" robot or the board screen for "3.3". The custom views (GPIOBar, MotherboardView, list
 * rows) are tapped with raw touch events at computed points. A child screen's result is handed
 * back with AppHarness.returnResult, and the tests check the board's pin summary, the bar's pin
 * modes and RobotApi.value's state.
 */
package skribrain

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Port
import app.model.SensorType
import app.project.RobotApi
import app.res.ids.ViewIds
import app.support.DisconnectEvent
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.MotherboardView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.robot.RobotActivity
import com.garvenia.robots.screens.skribrain.GPIOBar
import com.garvenia.robots.screens.skribrain.SkribrainChoosePortActivity
import com.garvenia.robots.screens.skribrain.SkribrainChooseSensorActivity
import com.garvenia.robots.screens.skribrain.SkribrainProtoBoardConfigureActivity
import com.garvenia.robots.screens.skribrain.hardware_config.HardwareConfigActivity
import gpio.GpioTypeDialog
import gpio.PinType
import gpio.ProtoboardInfoDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.AppHarness
import testing.pairRobot

/** The robot configuration screens, from the program editor's settings button. */
@RunWith(RobolectricTestRunner::class)
class RobotConfigTest {

    /**
     * Runs after every test. The pin test also calls tearDown itself; a second call finds the
     * lists empty and the server null.
     */
    @After
    fun tearDown() = AppHarness.tearDown()

    /** A new program made with a robot of this version paired (its type is the project's). */
    private fun editor(version: String, firmware: String = "3.4"): RobotActivity {
        val robot = AppHarness.installRobot()
        // version and firmwareVersion are separate fields. The firmware defaults to "3.4", and the
        // board drawing test changes it to "3.1".
        robot.firmware.version = version
        robot.firmware.firmwareVersion = firmware
        AppHarness.startServer()
        val home = AppHarness.launch()
        // Posted before pairing so pairing starts from a disconnected service, as in
        // RobotInfoTest.
        EventBus.getDefault().post(DisconnectEvent())
        assertTrue(AppHarness.pairRobot(robot))
        click(home, ViewIds.projectsButton)
        val projects = opened(ProjectsActivity::class.java)
        click(projects, ViewIds.newProjectButton)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's clicks are not asserted, unlike click; a missing listener shows only when
        // RobotActivity never opens.
        dialog.findViewById<View>(ViewIds.programTypeButton).performClick()
        dialog.findViewById<EditText>(ViewIds.projectNameInput).setText("Mine")
        dialog.findViewById<View>(ViewIds.createButton).performClick()
        return opened(RobotActivity::class.java)
    }

    /**
     * The editor's settings button, once the editor has bound it (after its projects loaded), tapped
     * after its 500 ms debounce window, as a user's second tap comes.
     */
    private fun settings(editor: RobotActivity) {
        val button = editor.findViewById<View>(R.id.connectionLayout).findViewById<View>(R.id.settings)
        // The button gets its listener only once the editor has loaded its projects; tapping
        // earlier would do nothing.
        assertTrue(AppHarness.waitFor { button.hasOnClickListeners() })
        // A condition that is never true just lets 600 ms pass, past the 500 ms window in which a
        // second tap is ignored.
        AppHarness.waitFor(600) { false }
        assertTrue(button.performClick())
    }

    private fun <T : Activity> opened(type: Class<T>): T = type.cast(AppHarness.openStarted(type))!!

    private fun click(activity: Activity, id: Int) {
        assertTrue(activity.findViewById<View>(id).performClick())
        AppHarness.idle()
    }

    /**
     * Sends a down and an up 50 ms apart at one point, which views read as a tap; list rows and
     * custom views get no performClick here.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Times use uptimeMillis so the events share the main looper's clock.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Lets 400 ms pass so what the tap posted, such as a dialog or a new screen, has run.
        AppHarness.waitFor(400) { false }
    }

    /** Taps the pin's column of the GPIO bar (16 equal columns, in the bar's pin order). */
    private fun tapPin(bar: GPIOBar, pin: Int) = tap(bar, bar.width * (bar.pinNumbers.indexOf(pin) + 0.5f) / 16, bar.height / 2f)

    /**
     * choice is the id of a view in the pin dialog that the tap opens, such as digitalWriteIcon.
     */
    private fun pinDialog(bar: GPIOBar, pin: Int, choice: Int) {
        tapPin(bar, pin)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick())
        AppHarness.idle()
    }

    /** The board screen from the editor's settings. */
    private fun board(editor: RobotActivity): SkribrainProtoBoardConfigureActivity {
        settings(editor)
        return opened(SkribrainProtoBoardConfigureActivity::class.java)
    }

    /** Add device -> distance sensor -> the name "sonar" -> its pin page (the device tutorial closed). */
    private fun addSonar(board: SkribrainProtoBoardConfigureActivity): HardwareConfigActivity {
        click(board, R.id.add_device_button)
        val adding = opened(HardwareConfigActivity::class.java)
        // Row 1 of the device list is the distance sensor; (5, 5) lies inside the row.
        tap(adding.findViewById<RecyclerView>(ViewIds.deviceList).getChildAt(1), 5f, 5f)
        adding.findViewById<EditText>(R.id.device_name_input).setText("sonar")
        click(adding, R.id.next_button)
        // Closes the tutorial dialog that opens after next.
        ShadowDialog.getLatestDialog().dismiss()
        return adding
    }

    /** The board's first device, opened for editing. */
    private fun editFirstDevice(board: SkribrainProtoBoardConfigureActivity): HardwareConfigActivity {
        // Row 0 is the device added first.
        tap(board.findViewById<RecyclerView>(R.id.devices_recycler).getChildAt(0), 5f, 5f)
        return opened(HardwareConfigActivity::class.java)
    }

    /** Taps the pins on the device's pin page, accepts, and hands the device to the board. */
    private fun acceptPins(device: HardwareConfigActivity, board: SkribrainProtoBoardConfigureActivity, vararg pins: Int) {
        val bar = device.findViewById<GPIOBar>(R.id.gpio_bar)
        pins.forEach { tapPin(bar, it) }
        click(device, R.id.deviceAcceptButton)
        // The board only sees the device after its result is handed back.
        AppHarness.returnResult(device, board)
    }

    /**
     * The board's current configuration, such as "H A0 19 2 \n".
     */
    private fun config(board: SkribrainProtoBoardConfigureActivity) = board.pinsSummary()

    /** The ports screen for this sensor, from the editor's settings. */
    private fun choosePort(editor: RobotActivity, sensorButton: Int): Pair<SkribrainChooseSensorActivity, SkribrainChoosePortActivity> {
        settings(editor)
        val sensors = opened(SkribrainChooseSensorActivity::class.java)
        click(sensors, sensorButton)
        return sensors to opened(SkribrainChoosePortActivity::class.java)
    }

    private fun tapPort(ports: SkribrainChoosePortActivity, port: Port) {
        val board = ports.findViewById<MotherboardView>(ViewIds.motherboard)
        // toRect fills bounds with the port's rectangle scaled to the board's measured size; its
        // centre is tapped.
        val bounds = RectF().also { port.toRect(it, board.measuredWidth, board.measuredHeight) }
        tap(board, bounds.centerX(), bounds.centerY())
    }

    @Test
    fun aSensorsPortGoesBackIntoTheEditorsRobotConfiguration() {
        val editor = editor("3.1")
        // Firmware 3.4: the board of the other port layout; a Skribot has both distance ports in use.
        val d2 = Port.altPorts.first { it.first == SensorType.DISTANCE && it.second.portName == "D2" }.second
        // First pass: both distance ports are in use, so choosing D2 removes it. Second pass:
        // choosing it again puts it back. So the check expects false, then true.
        for (removing in listOf(true, false)) {
            val (sensors, ports) = choosePort(editor, ViewIds.distanceButton)
            tapPort(ports, d2)
            // Choosing a port finishes the ports screen at once; its result is then handed to the
            // sensors screen.
            assertTrue(ports.isFinishing)
            AppHarness.returnResult(ports, sensors)
            val confirmation = ShadowDialog.getLatestDialog()
            // The sensors screen asks for confirmation before it finishes.
            assertTrue(confirmation.findViewById<View>(ViewIds.dismissButton).performClick())
            AppHarness.idle()
            assertTrue(sensors.isFinishing)
            AppHarness.returnResult(sensors, editor)
            assertEquals(!removing, RobotApi.value.robotState.sensors.any { it.portName == "D2" })
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theBoardDrawnFollowsThePortLayoutWhenTheRobotGoesAway() {
        // Firmware 3.1 has its own board; with no robot the other layout and its board are shown.
        val (_, ports) = choosePort(editor("3.1", firmware = "3.1"), ViewIds.distanceButton)
        val board = ports.findViewById<MotherboardView>(ViewIds.motherboard)
        // Draws the board into a bitmap the size of the view and reads the pixel at (1, 1).
        fun corner() = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
            .also { board.draw(Canvas(it)) }.getPixel(1, 1)
        assertEquals(0xffd4b191.toInt(), corner())
        EventBus.getDefault().post(DisconnectEvent())
        // The firmware version reads null once the disconnect has been handled, which happens
        // asynchronously.
        assertTrue(AppHarness.waitFor { RobotConnectionService.getFirmwareVersion() == null })
        // A different corner colour shows the other board is drawn.
        assertEquals(0xff846658.toInt(), corner())
    }

    @Test
    fun pinOperationsGoIntoTheBoardConfigurationAndTheHHeader() {
        val editor = editor("3.3")
        val board = board(editor)
        val bar = board.findViewById<GPIOBar>(R.id.gpio_bar)
        // Digital write on pin 19 gives op A0 with type 2.
        pinDialog(bar, 19, ViewIds.digitalWriteIcon)
        assertEquals("H A0 19 2 \n", config(board))
        // A second choice on pin 19 replaces its op in place: A0 stays, type becomes 4. DAC write
        // on 25 is the next op, A1 with type 5.
        pinDialog(bar, 19, ViewIds.analogWriteIcon)
        pinDialog(bar, 25, ViewIds.dacWriteIcon)
        assertEquals("H A0 19 4 A1 25 5 \n", config(board))
        // Clearing 25 drops A1. Clearing 26, never set, leaves the summary as is, and pin 19 keeps
        // ANALOG_WRITE.
        pinDialog(bar, 25, ViewIds.clearButton)
        pinDialog(bar, 26, ViewIds.clearButton)
        assertEquals(PinType.ANALOG_WRITE, bar.pinModes[bar.pinNumbers.indexOf(19)])
        board.finish()
        // Tearing the screens down leaves the board's configuration in RobotApi.
        AppHarness.tearDown()
        assertEquals("H A0 19 4 \n", RobotApi.value.currentState.configString)
        // version holds the same ops without the trailing newline.
        assertEquals("H A0 19 4 ", RobotApi.value.version)
    }

    @Test
    fun aDeviceIsAddedMovedAndRemoved() {
        val editor = editor("3.3")
        val board = board(editor)
        // Pins are taken in the order tapped, 36 then 17, giving "D0 36 17 0 sonar".
        acceptPins(addSonar(board), board, 36, 17)
        assertEquals("H D0 36 17 0 sonar \n", config(board))
        val boardBar = board.findViewById<GPIOBar>(R.id.gpio_bar)
        // A device's pin shows on the board bar as BLOCKED_BY_HARDWARE.
        assertEquals(PinType.BLOCKED_BY_HARDWARE, boardBar.pinModes[boardBar.pinNumbers.indexOf(17)])

        // Editing replaces the device's pins; it keeps index D0.
        acceptPins(editFirstDevice(board), board, 34, 5)
        assertEquals("H D0 34 5 0 sonar \n", config(board))

        val editing = editFirstDevice(board)
        click(editing, R.id.deviceRemoveButton)
        AppHarness.returnResult(editing, board)
        // Removing the only device leaves just the header, and its pins turn EMPTY again.
        assertEquals("H \n", config(board))
        assertEquals(PinType.EMPTY, boardBar.pinModes[boardBar.pinNumbers.indexOf(5)])
    }

    @Test
    fun thePinRulesRefuseTakenAndUnfitPins() {
        val editor = editor("3.3")
        val board = board(editor)
        val bar = board.findViewById<GPIOBar>(R.id.gpio_bar)
        // Pin 39 reads only: the dialog offers analog and digital read.
        tapPin(bar, 39)
        val dialog = ShadowDialog.getLatestDialog() as GpioTypeDialog
        // Pin 39's dialog leaves the write choices without listeners, so they can't be picked.
        assertFalse(dialog.findViewById<View>(ViewIds.digitalWriteIcon).hasOnClickListeners())
        assertFalse(dialog.findViewById<View>(ViewIds.dacWriteIcon).hasOnClickListeners())
        assertTrue(dialog.findViewById<View>(ViewIds.analogReadIcon).performClick())
        AppHarness.idle()

        val adding = addSonar(board)
        val pins = adding.findViewById<GPIOBar>(R.id.gpio_bar)
        val error = adding.findViewById<TextView>(R.id.error_text)
        tapPin(pins, 39)
        // Pin 39 already holds the analog read op, so the sonar page refuses it.
        assertEquals("Pin 39 is occupied please use another one.", error.text.toString())
        click(adding, R.id.deviceAcceptButton)
        // Accepting with a pin slot empty is refused.
        assertEquals("Some of the pins are not configured please finish the setup.", error.text.toString())
        tapPin(pins, 34)
        tapPin(pins, 36)
        // With 34 in the first slot, 36 is refused for the second, though 36 was taken as the
        // first pin in the add-device test.
        assertEquals("This pin do not support functionality neccesary for this device.", error.text.toString())
        acceptPins(adding, board, 5)
        // Pin ops are listed before devices: A0, then D0.
        assertEquals("H A0 39 3 D0 34 5 0 sonar \n", config(board))
        // A device's pins open no pin dialog.
        val shown = ShadowDialog.getLatestDialog()
        tapPin(bar, 34)
        // The latest dialog is the same object, so tapping pin 34 opened none.
        assertTrue(ShadowDialog.getLatestDialog() === shown)
    }

    @Test
    fun theBoardInfoAndTheLegendsHelpMode() {
        val editor = editor("3.3")
        val board = board(editor)
        click(board, R.id.info_button)
        assertTrue(ShadowDialog.getLatestDialog() is ProtoboardInfoDialog)
        ShadowDialog.getLatestDialog().dismiss()

        val bar = board.findViewById<GPIOBar>(R.id.gpio_bar)
        val help = board.findViewById<TextView>(R.id.help_text)
        click(board, R.id.dac_write_symbol)
        assertEquals(board.getString(R.string.Where_to_connect_proto) + " " + board.getString(R.string.dac_write), help.text.toString())
        // The DAC legend leaves only 25 and 26 free. The check after leaving help mode shows no
        // pin stays UNAVAILABLE.
        assertEquals(listOf(25, 26), bar.pinNumbers.filterIndexed { i, _ -> bar.pinModes[i] == PinType.EMPTY })
        // In help mode a tap gives a free pin the legend's type, without the dialog.
        val shown = ShadowDialog.getLatestDialog()
        tapPin(bar, 26)
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        // The help-mode tap gives pin 26 DAC write, type 5, as the dialog's choice does in the pin
        // test.
        assertEquals("H A0 26 5 \n", config(board))
        // A tap on the main layout leaves help mode and puts the help text back.
        click(board, R.id.main_skribrain_layout)
        assertFalse(bar.barInHelpMode)
        assertEquals(board.getString(R.string.Where_to_connect_proto), help.text.toString())
        assertFalse(bar.pinModes.contains(PinType.UNAVAILABLE))
    }

    @Test
    fun theBoardConfigurationStringRoundTrips() {
        editor("3.3")
        val api = RobotApi.value
        // Pin operations of each type, and the three devices (line sensors and servos share the pin operations' ids).
        val config = "H A0 39 3 A1 25 5 A2 33 6 A3 19 1 A4 18 2 A5 5 4 D0 36 17 0 sonar L6 34 1 eye S7 26 2 arm \n"
        api.setCurrentState(api.currentState.copy(configString = config), false)
        // The parsed instructions rebuild the header string exactly.
        assertEquals(config, "H " + api.instructions.joinToString("") + "\n")
        // In version the device loses its "0 sonar" tail. The line sensor L6 34 1 becomes A6 34 3
        // and the servo S7 26 2 becomes A7 26 4, matching the read and DAC types of pin ops.
        assertEquals("H A0 39 3 A1 25 5 A2 33 6 A3 19 1 A4 18 2 A5 5 4 D0 36 17 A6 34 3 A7 26 4 ", api.version)
    }
}
