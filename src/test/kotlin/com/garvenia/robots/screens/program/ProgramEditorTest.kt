/*
 * Drives the block editor in RobotActivity, opened from ProjectsActivity with a project built in
 * the test. After each gesture or button it checks the program held in RobotApi's tempProgram.
 * Small helpers build block chains, names flattens the top-level chain for comparison, and touch,
 * twoFingerPan, press and doubleTap build multi-finger MotionEvents on the block list. Later tests
 * pair the installed robot to check running, stopping and the error dialogs, and the last test
 * checks what the settings button starts.
 */
package com.garvenia.robots.screens.program

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.blocks.Angle
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.ConditionBlock
import app.blocks.DeviceInput
import app.blocks.Constant
import app.blocks.Instruction
import app.blocks.IrqCondition
import app.blocks.OutputNode
import app.blocks.ReadOnlyVariable
import app.dialogs.CodeMismatchDialog
import app.editor.views.ConstantView
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.program.RobotController
import app.project.RobotApi
import app.res.ids.ViewIds
import app.robot.RobotCatalog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.robot.RobotActivity
import com.garvenia.robots.screens.skribrain.SkribrainChooseSensorActivity
import com.garvenia.robots.screens.skribrain.SkribrainProtoBoardConfigureActivity
import com.garvenia.robots.screens.value.ChangeValueActivity
import tutorial.InfoDialog
import firmware.update.FirmwareErrorDialog
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import robot.standin.StandInRobot
import testing.AppHarness
import testing.pairRobot

/** The program editor, from RobotActivity opened as ProjectsActivity opens it. */
@RunWith(RobolectricTestRunner::class)
class ProgramEditorTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Each helper uses the parameters 1000 and 100; the slot test shows the first one as "1.0s".
     */
    private fun move(next: Instruction? = null) = BlockInstruction.moveForward(arrayOf(Constant(1000), Constant(100)), next)
    private fun turn(next: Instruction? = null) = BlockInstruction.turnLeft(arrayOf(Constant(1000), Constant(100)), next)
    private fun stop(next: Instruction? = null) = BlockInstruction.stop(next)

    /** The names of the program's top-level actions, in order. */
    private fun names(program: BlockProgram): List<String> =
        generateSequence(program.subtrees[0]) { it.next }.map { (it as? BlockInstruction)?.name ?: it.javaClass.simpleName }.toList()

    /**
     * A getter, so each use reads the current tempProgram instead of one captured when the test
     * object was built.
     */
    private val program get() = RobotApi.value.tempProgram

    /** Projects -> RobotActivity, as ProjectsActivity opens a project. */
    private fun openEditor(normal: Instruction?, irq: Instruction? = null, type: RobotType = RobotType.Skribot): RobotActivity {
        // The normal program, the IRQ program, the robot state and the type all come from the
        // arguments; "Mine" is the name the reopening test searches for.
        val project = Project("p1", "Mine", Date(), BlockProgram(normal), BlockProgram(irq), RobotCatalog.createRobotState(type), ProjectType.Program, type)
        val projects = AppHarness.open(Intent(AppHarness.app, ProjectsActivity::class.java))
        RobotActivity.start(projects, project, false)
        val editor = AppHarness.openNext() as RobotActivity
        // The list is bound once the "my blocks" projects are loaded; its rows once laid out.
        assertTrue(AppHarness.waitFor { list(editor).adapter != null })
        // The condition never holds, so this waits the full 300 before the rows are used.
        AppHarness.waitFor(300) { false }
        return editor
    }

    private fun list(editor: RobotActivity) = editor.findViewById<RecyclerView>(R.id.recyclerView)

    private fun centerY(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.let { (it.top + it.bottom) / 2f }

    /** One touch event of [fingers] fingers, all at height [y]. */
    private fun touch(view: View, action: Int, y: Float, fingers: Int, down: Long) {
        // Pointer i gets id i and x = 60 + 40·i, so two fingers sit at 60 and 100 and never
        // coincide.
        val props = Array(fingers) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(fingers) { i -> MotionEvent.PointerCoords().apply { x = 60f + 40 * i; this.y = y } }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
     * finger. For example, ACTION_POINTER_DOWN (5) becomes 5 or (1 shl 8) = 261.
     */
    private fun secondFinger(action: Int) = action or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)

    /** Two fingers put down on [from] and dragged to [to]. */
    private fun twoFingerPan(list: RecyclerView, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, from, 1, down)
        touch(list, secondFinger(MotionEvent.ACTION_POINTER_DOWN), from, 2, down)
        // The fingers first move 12 away from the start and only then to the end point.
        touch(list, MotionEvent.ACTION_MOVE, from + 12, 2, down)
        touch(list, MotionEvent.ACTION_MOVE, to, 2, down)
        touch(list, secondFinger(MotionEvent.ACTION_POINTER_UP), to, 2, down)
        touch(list, MotionEvent.ACTION_UP, to, 1, down)
        AppHarness.idle()
    }

    /** [fingers] fingers held still on [y] until the press is recognised; returns the release. */
    private fun press(list: RecyclerView, y: Float, fingers: Int): () -> Unit {
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, y, 1, down)
        if (fingers == 2) touch(list, secondFinger(MotionEvent.ACTION_POINTER_DOWN), y, 2, down)
        // Advances the main looper by 300 ms with the fingers down, so the press is recognised
        // before the release is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The release is returned, not performed, so the caller can drop or check something while
        // the fingers are still down.
        return {
            if (fingers == 2) touch(list, secondFinger(MotionEvent.ACTION_POINTER_UP), y, 2, down)
            touch(list, MotionEvent.ACTION_UP, y, 1, down)
        }
    }

    @Test
    fun showsTheNormalAndTheIrqProgramAndSwitchesModes() {
        // An IRQ block on the Skribot's first sensor that holds one stop block.
        val irq = ConditionBlock.create(IrqCondition.contrast(RobotCatalog.createRobotState(RobotType.Skribot).info.sensors[0].mapToInput(), Constant.trueConstant()), stop(), null)
        val editor = openEditor(move(turn()), irq)
        val list = list(editor)
        // The normal mode shows only the two blocks of move(turn()).
        assertEquals(2, list.adapter!!.itemCount)

        editor.findViewById<View>(R.id.edit_program_asynch).performClick()
        assertTrue(AppHarness.waitFor { list.adapter!!.itemCount == 4 })   // IRQ opener, stop, closer, "add IRQ block"

        editor.findViewById<View>(R.id.serial_button).performClick()
        // serial_button swaps the program container for the serial scroll view.
        assertTrue(AppHarness.waitFor { editor.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE })
        assertEquals(View.GONE, editor.findViewById<View>(R.id.program_container).visibility)

        editor.findViewById<View>(R.id.edit_program_synch).performClick()
        assertTrue(AppHarness.waitFor { list.adapter!!.itemCount == 2 && editor.findViewById<View>(R.id.program_container).isShown })
    }

    @Test
    fun selectsMovesCopiesAndDeletesBlocks() {
        val editor = openEditor(move(turn(stop())))
        val list = list(editor)

        // Two fingers over the first two blocks select them; a long press in the selection moves
        // them, and the drop below the last block puts them at the end.
        twoFingerPan(list, centerY(list, 0), centerY(list, 1))
        // One finger held inside the selection starts the drag; the drop is made before the
        // release.
        val release = press(list, centerY(list, 0), 1)
        AppHarness.dropOn(list, 60f, list.height - 5f)
        release()
        assertTrue(AppHarness.waitFor { names(program) == listOf("stop", "move_forward", "turn_left") })

        // Two fingers held on a block copy it in place.
        press(list, centerY(list, 0), 2)()
        assertTrue(AppHarness.waitFor { names(program) == listOf("stop", "stop", "move_forward", "turn_left") })

        // A block dropped on the bin leaves the program.
        val release2 = press(list, centerY(list, 2), 1)
        val bin = editor.findViewById<View>(R.id.delete_bin_view)
        AppHarness.dropOn(bin)
        release2()
        assertTrue(AppHarness.waitFor { names(program) == listOf("stop", "stop", "turn_left") })
        // The bin is hidden again once the drag has ended.
        assertEquals(View.GONE, bin.visibility)
    }

    @Test
    fun clearsTheProgramAfterTheConfirmAndUndoesAndRedoes() {
        val editor = openEditor(move(turn()))
        editor.findViewById<View>(ViewIds.menuButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The menu's clear action waits for this confirmation.
        dialog.findViewById<View>(ViewIds.confirmButton).performClick()
        assertTrue(AppHarness.waitFor { program.isEmpty() && list(editor).adapter!!.itemCount == 0 })

        val undo = editor.findViewById<View>(ViewIds.undoButton)
        // Undo is polled because it becomes enabled only once the clear has been recorded.
        assertTrue(AppHarness.waitFor { undo.isEnabled })
        undo.performClick()
        assertTrue(AppHarness.waitFor { names(program) == listOf("move_forward", "turn_left") && list(editor).adapter!!.itemCount == 2 })

        editor.findViewById<View>(ViewIds.redoButton).performClick()
        assertTrue(AppHarness.waitFor { program.isEmpty() })
    }

    /**
     * A depth-first search that returns root itself or the first match among its descendants in
     * child order.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    /** The text of the first parameter slot of the first block. */
    private fun slotLabel(editor: RobotActivity) =
        find(find(list(editor).getChildAt(0), ConstantView::class.java)!!, TextView::class.java)!!.text.toString()

    @Test
    fun aParameterSlotOpensTheValueScreenAndTheProgramRedrawsWithTheNewValue() {
        val editor = openEditor(move())
        // The 1000 of move() is shown in seconds.
        assertEquals("1.0s", slotLabel(editor))
        find(list(editor).getChildAt(0), ConstantView::class.java)!!.performClick()

        val change = AppHarness.openNext() as ChangeValueActivity
        change.findViewById<EditText>(R.id.constantDialogInput).setText("2.5")
        change.findViewById<View>(R.id.doneButton).performClick()
        // The value screen's result is handed to the editor explicitly.
        AppHarness.returnResult(change, editor)

        // The entered 2.5 is stored as 2500, in the same scale in which 1000 was shown as 1.0s.
        assertEquals(2500, ((program.subtrees[0] as BlockInstruction).parameters[0] as Constant).value)
        assertTrue(AppHarness.waitFor { slotLabel(editor) == "2.5s" })
    }

    /** Two quick one-finger taps at height [y]; returns the info dialogs that they opened. */
    private fun doubleTap(list: RecyclerView, y: Float): List<InfoDialog> {
        // The dialogs shown before the taps are counted, so only the ones the taps opened are
        // returned.
        val before = ShadowDialog.getShownDialogs().size
        repeat(2) {
            val down = SystemClock.uptimeMillis()
            touch(list, MotionEvent.ACTION_DOWN, y, 1, down)
            touch(list, MotionEvent.ACTION_UP, y, 1, down)
        }
        AppHarness.idle()
        return ShadowDialog.getShownDialogs().drop(before).filterIsInstance<InfoDialog>()
    }

    @Test
    fun aBlockDoubleTappedAfterTheModesWereSwitchedShowsItsInfoOnce() {
        val editor = openEditor(move())
        val list = list(editor)
        editor.findViewById<View>(R.id.edit_program_asynch).performClick()
        AppHarness.idle()
        editor.findViewById<View>(R.id.edit_program_synch).performClick()
        assertTrue(AppHarness.waitFor { list.adapter!!.itemCount == 1 })
        // A full pause of 300, so the rebound rows are laid out before the taps.
        AppHarness.waitFor(300) { false }
        // Even after the list was rebound twice, exactly one info dialog must open.
        assertEquals(1, doubleTap(list, centerY(list, 0)).size)
    }

    @Test
    fun aDeviceBlockShowsTheInfoOfItsDevice() {
        val list = list(openEditor(BlockInstruction.deviceDistanceRead(DeviceInput('D'), ReadOnlyVariable("a"), null)))
        // single() fails unless the double tap opened exactly one info dialog.
        val dialog = doubleTap(list, centerY(list, 0)).single()
        assertEquals("Read distance", dialog.findViewById<TextView>(ViewIds.info_title).text.toString())
    }

    @Test
    fun theEditorClosedNoLongerListensForTheRobotsSerialText() {
        openEditor(move())
        val serial = RobotController.value.getStatusSubject()
        // The open editor observes the controller's status subject; after tearDown no observer may
        // remain.
        assertTrue(AppHarness.waitFor { serial.hasObservers() })
        AppHarness.tearDown()
        assertTrue(AppHarness.waitFor { !serial.hasObservers() })
    }

    @Test
    fun everyChangeIsSavedAndThereWhenTheProjectIsOpenedAgain() {
        val editor = openEditor(move(turn()))
        val list = list(editor)
        // A two-finger hold on the second block copies it, giving move_forward, turn_left,
        // turn_left.
        press(list, centerY(list, 1), 2)()
        assertTrue(AppHarness.waitFor { names(program) == listOf("move_forward", "turn_left", "turn_left") })

        // Projects, opened again, lists the project; a tap on it opens its saved program.
        val projects = AppHarness.open(Intent(AppHarness.app, ProjectsActivity::class.java))
        val items = projects.findViewById<RecyclerView>(ViewIds.projectsRecyclerView)
        lateinit var item: View
        // Rows are searched through their first TextView until one reads "Mine", the project's
        // name.
        assertTrue(AppHarness.waitFor { (0 until items.childCount).map { items.getChildAt(it) }
            .firstOrNull { find(it, TextView::class.java)?.text == "Mine" }?.also { item = it } != null })
        item.performClick()
        val reopened = AppHarness.openNext() as RobotActivity
        assertTrue(AppHarness.waitFor { list(reopened).adapter?.itemCount == 3 })
        // tempProgram now holds the reopened project's program, so the copy must have been saved.
        assertEquals(listOf("move_forward", "turn_left", "turn_left"), names(program))
    }

    /** The app started at Home with the stand-in robot paired and ready. */
    private fun pairRobot(): StandInRobot {
        val robot = AppHarness.installRobot()
        AppHarness.startServer()
        AppHarness.launch()
        assertTrue(AppHarness.pairRobot(robot))
        // Pairing counts as done only once the navbar state reaches RUN.
        assertTrue(AppHarness.waitFor { RobotController.value.navbarStateSubject.value == RobotController.NavbarState.RUN })
        return robot
    }

    private fun snackbar(activity: RobotActivity) =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun runsTheProgramOnTheRobotAndStopsIt() {
        val robot = pairRobot()
        // A long programMillis keeps the program running while the stop button is checked.
        robot.programMillis = 60_000
        val editor = openEditor(move())
        val run = editor.findViewById<View>(ViewIds.runStateButton)
        val stop = editor.findViewById<View>(ViewIds.stopStateButton)
        assertTrue(AppHarness.waitFor { run.isShown })

        run.performClick()
        // The program is expected as one text that contains BEGIN and ends with RUN_O.
        assertTrue(AppHarness.waitFor { robot.texts.any { it.contains("BEGIN\n") && it.endsWith("RUN_O\n") } })
        assertTrue(AppHarness.waitFor { stop.isShown && !run.isShown })
        assertTrue(AppHarness.waitFor { snackbar(editor) == editor.getString(R.string.program_sent_message) })

        stop.performClick()
        // Stop is expected to send "END\n" as the last text.
        assertTrue(AppHarness.waitFor { robot.texts.last() == "END\n" })
        assertTrue(AppHarness.waitFor { run.isShown && !stop.isShown })
    }

    @Test
    fun aProgramTheRobotCannotRunShowsTheErrorDialogs() {
        pairRobot()
        // A Skribot has no servo: the code-mismatch dialog; random numbers need firmware past 3.4.
        val servo = BlockInstruction.setServo(OutputNode("SERVO", "SERVO 1", "1", "A1"), Angle(90), null)
        val editor = openEditor(servo)
        editor.findViewById<View>(ViewIds.runStateButton).performClick()
        assertTrue(AppHarness.waitFor { ShadowDialog.getLatestDialog() is CodeMismatchDialog })
        ShadowDialog.getLatestDialog().dismiss()

        // As the firmware update screens leave the service (a newer firmware exists).
        RobotConnectionService.isAvailable = true
        // setFirstSubtree replaces the servo block with a random-number block.
        program.setFirstSubtree(BlockInstruction.getRandom(Constant(0), Constant(10), ReadOnlyVariable("a")))
        AppHarness.waitFor(600) { false }   // past the button's debounce
        editor.findViewById<View>(ViewIds.runStateButton).performClick()
        assertTrue(AppHarness.waitFor { ShadowDialog.getLatestDialog() is FirmwareErrorDialog })
    }

    @Test
    fun theSettingsButtonStartsTheSensorScreenOrTheBoardConfiguration() {
        val line = RobotCatalog.createRobotState(RobotType.Skribot).info.sensors[0]
        val irq = ConditionBlock.create(IrqCondition.contrast(line.mapToInput(), Constant.trueConstant()), stop(), null)
        val editor = openEditor(move(), irq)
        editor.findViewById<View>(R.id.settings).performClick()
        val sensors = shadowOf(editor).nextStartedActivityForResult
        assertEquals(SkribrainChooseSensorActivity::class.java.name, sensors.intent.component!!.className)
        // Only the low 16 bits are compared, since a request made through a fragment may carry
        // extra bits above them.
        assertEquals(101, sensors.requestCode and 0xffff)
        // The IRQ block uses the first sensor's port, so the sensor screen receives that port as
        // already used.
        assertEquals(arrayListOf(line.portName), sensors.intent.getStringArrayListExtra("--used-ports--"))
        assertEquals(RobotCatalog.createRobotState(RobotType.Skribot).info, sensors.intent.getSerializableExtra("--robot-info--"))
        assertEquals(true, sensors.intent.getBooleanExtra("--can-edit--", false))

        // A second editor, for a SkriControllerProto project, whose settings button opens the
        // board configuration instead.
        val board = openEditor(move(), type = RobotType.SkriControllerProto)
        board.findViewById<View>(R.id.settings).performClick()
        val config = shadowOf(board).nextStartedActivityForResult
        assertEquals(SkribrainProtoBoardConfigureActivity::class.java.name, config.intent.component!!.className)
        assertEquals(168, config.requestCode)
    }
}
