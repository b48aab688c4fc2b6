/*
 * Drives the editor's picker screens end to end under Robolectric. Each test builds a small
 * program, opens it with Editor.open, taps a slot of one block view to start a picker for a
 * result, selects a row and confirms, then checks the node held by that same block object. The
 * pick helper keeps the usual order: tapSlot, then tapItem, then finish, which returns the result
 * to the editor. Tests that need another path (the colour wheel, the back key, an animated image)
 * call those Editor steps by hand.
 */
package pickers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.blocks.Assignment
import app.blocks.ButtonMode
import app.blocks.ButtonPort
import app.blocks.Commands
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.ImageNode
import app.blocks.InputNode
import app.blocks.IrqCondition
import app.blocks.MelodyNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.NoteViewModel
import app.blocks2.BlockBuilder
import app.editor.views.ButtonModeView
import app.editor.views.ButtonView
import app.editor.views.ColorSwatchView
import app.editor.views.ConstantView
import app.editor.views.DeviceView
import app.editor.views.ImageTileView
import app.editor.views.MelodyBlockView
import app.editor.views.NoteBlockView
import app.editor.views.OperatorBlockView
import app.editor.views.OutputBlockView
import app.editor.views.ResultBlockView
import app.model.RobotType
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.HexImageView
import com.github.antonpopoff.colorwheel.ColorWheel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testing.AppHarness
import ui.blocks.CommandFactory

/** The pickers of ChangeActivity, ChangeColorActivity and ChangeDeviceActivity, from the tap on a block's slot. */
@RunWith(RobolectricTestRunner::class)
class PickerScreensTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /** Taps the slot, picks the list's row [position] and presses ✓. */
    private fun pick(editor: Editor, slot: (View) -> Boolean, position: Int, listId: Int = R.id.chooserList): Activity {
        // tapSlot returns the picker activity that the tap started for a result, already opened by
        // the harness.
        val screen = editor.tapSlot(slot)
        // tapItem scrolls to the row, touches it, and fails unless the list's SingleSelectAdapter
        // ends up with that position selected.
        Editor.tapItem(screen.findViewById(listId), position)
        // Each kind of picker gives its confirm button a different id, so the first of the three
        // ids found on this screen is used. If none is found, finish gets null and only asserts
        // that the screen is already closing itself.
        editor.finish(screen, screen.findViewById(R.id.buChange) ?: screen.findViewById(R.id.changeButton) ?: screen.findViewById(R.id.deviceChangeButton))
        return screen
    }

    /**
     * Reads a row of the picker after it has finished. The !! fails if no view holder is bound at
     * that position, for example when the row was never laid out.
     */
    private fun rowText(screen: Activity, listId: Int, position: Int, textId: Int) =
        screen.findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId).text.toString()

    @Test
    fun theOperatorPickerChangesTheOperator() {
        val sum = BlockBuilder.add(Constant(1), Constant(2))
        val editor = Editor.open(BlockBuilder.variableAction(arrayOf(ReadOnlyVariable("a"), sum)))

        // The operator symbol is the image view inside the OperatorBlockView, and tapping it opens
        // the operator list.
        pick(editor, { it is AppCompatImageView && it.parent is OperatorBlockView }, 2)

        // The check reads the sum node that was handed to the editor, so it only passes if the
        // picker's choice updates that node in place.
        assertEquals(OperatorNode.OperatorType.TIMES, sum.type)
    }

    @Test
    fun theSensorPickerChangesTheSensorThatIsRead() {
        val read = BlockBuilder.assignThen(ReadOnlyVariable("a"), BlockBuilder.sensor("DISTANCE", "D1", "1", "D1"))
        val editor = Editor.open(read)

        val screen = pick(editor, { it is ResultBlockView }, 1)

        // Row 1 of the sensor list is titled D2, and that same name must end up in the InputNode
        // that the assignment reads from.
        assertEquals("D2", rowText(screen, R.id.chooserList, 1, R.id.itemTitle))
        assertEquals("D2", (read.from as InputNode).name)
    }

    @Test
    fun thePresenterPickerChangesTheOutput() {
        val light = BlockBuilder.lightOn(OutputNode("LED", "LED+1", "1", "W1"), RgbColor(Commands.defaultColor))
        val editor = Editor.open(light)

        pick(editor, { it is OutputBlockView }, 1)

        // Both the model and the label shown on the block are checked, so a stale view would fail
        // here even if the node changed.
        assertEquals("LED 2", (light.parameters[0] as OutputNode).getDecodedName())
        assertEquals("LED 2", (editor.find { it is OutputBlockView } as TextView).text.toString())
    }

    @Test
    fun theVariablePickerChangesTheVariableThatIsSet() {
        val set = BlockBuilder.variableAction()
        val editor = Editor.open(set)

        // The slot is the ConstantView that shows the variable "a", and its list has the id
        // availableList rather than chooserList. Row 3 of that list is the variable named "d".
        pick(editor, { it is ConstantView<*> && (it.getChildAt(0) as TextView).text == "a" }, 3, R.id.availableList)

        assertEquals("d", (set.parameters[0] as ReadOnlyVariable).name)
    }

    @Test
    fun theImagePickerChangesTheMatrixImage() {
        // createCommand with all-null arguments gives a display_image block with its default
        // image.
        val display = CommandFactory.createCommand("display_image", null, null, null)
        val editor = Editor.open(display)

        pick(editor, { it is ImageTileView }, 2)

        // Images are compared by name with ImageViewModel.images[2], so the picker must list
        // images in that array's order.
        assertEquals(ImageViewModel.images[2].name, (display.parameters[0] as ImageNode).name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAnimatedImageRedrawnForAnotherReasonKeepsItsFrameUntilItsTimeIsUp() {
        val screen = Editor.open(CommandFactory.createCommand("display_image", null, null, null)).tapSlot { it is ImageTileView }
        // The first image of the list has several frames.
        val image = screen.findViewById<RecyclerView>(R.id.chooserList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<HexImageView>(ViewIds.ImageView)
        // Renders the image view into a new ARGB_8888 bitmap of its current size on every call.
        fun drawn() = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888).also { image.draw(Canvas(it)) }
        val frame = drawn()
        // A second draw right after the first is a redraw that the frame timer did not cause, and
        // it must still show the same frame.
        assertTrue(frame.sameAs(drawn()))
        // The condition never holds, so this just lets the app run for the whole 600 ms. The false
        // result is ignored.
        AppHarness.waitFor(600) { false }
        // Once the frame's time has passed, a fresh draw shows a different frame.
        assertFalse(frame.sameAs(drawn()))
    }

    @Test
    fun theNotePickerChangesTheNote() {
        val play = CommandFactory.createCommand("play_note", null, null, null)
        val editor = Editor.open(play)

        pick(editor, { it is NoteBlockView }, 3)

        // assertSame checks identity: the exact note object from NoteViewModel.notes must be
        // placed in the block, not a copy of it.
        assertSame(NoteViewModel.notes[3], play.parameters[0])
    }

    @Test
    fun theMelodyPickerOffersTheSongsAndChangesTheMelody() {
        val play = BlockBuilder.playMelody()
        val editor = Editor.open(play)

        val screen = pick(editor, { it is MelodyBlockView }, 1)

        // The expected title comes from the list row itself, so the test does not depend on which
        // song sits at row 1.
        val title = rowText(screen, R.id.chooserList, 1, R.id.SongTitle)
        assertEquals(title, (play.parameters[0] as MelodyNode).name)
        assertEquals(title, (editor.find { it is MelodyBlockView } as TextView).text.toString())
    }

    @Test
    fun theButtonPickerChangesTheButtonThatIsRead() {
        val read = BlockBuilder.assignThen(ReadOnlyVariable("a"), ButtonPort("1", "1", "P1"))
        // A Rider robot is used so that button ports are offered. Row 2 of the list is the button
        // named "3".
        val editor = Editor.open(read, robot = RobotType.Rider)

        pick(editor, { it is ButtonView }, 2)

        assertEquals("3", (read.from as ButtonPort).name)
    }

    @Test
    fun theButtonModePickerChangesTheInterruptsMode() {
        // The condition starts at ButtonMode(4), and row 1 of the mode list should turn it into
        // mode 5.
        val condition = IrqCondition.button(ButtonPort("1", "1", "P1"), ButtonMode(4))
        val editor = Editor.open(BlockBuilder.stop(), irq = BlockBuilder.conditionBlock(condition, BlockBuilder.stop()), robot = RobotType.Rider)
        // The button-mode slot lives in the interrupt program, so the editor has to switch to that
        // program before find can reach the ButtonModeView.
        editor.activity.findViewById<View>(R.id.edit_program_asynch).performClick()
        AppHarness.idle()

        pick(editor, { it is ButtonModeView }, 1)

        assertEquals(5, (condition.parameters[1] as ButtonMode).mode)
    }

    @Test
    fun aPaletteColourGoesIntoTheLedBlock() {
        val light = BlockBuilder.lightOn(OutputNode("LED", "LED+1", "1", "W1"), RgbColor(Commands.colors[0]))
        val editor = Editor.open(light)

        // The palette list has the id colorsRecycler. The block starts on colors[0], and row 2
        // should store colors[2].
        pick(editor, { it is ColorSwatchView }, 2, R.id.colorsRecycler)

        assertEquals(Commands.colors[2], (light.parameters[1] as RgbColor).rgb)
    }

    @Test
    fun aWheelColourGoesIntoTheLedBlock() {
        val light = BlockBuilder.lightOn(OutputNode("LED", "LED+1", "1", "W1"), RgbColor(Commands.colors[0]))
        val editor = Editor.open(light)
        val screen = editor.tapSlot { it is ColorSwatchView }

        // Switches the picker from the palette to the colour wheel.
        screen.findViewById<View>(R.id.wheel_check).performClick()
        val wheel = screen.findViewById<ColorWheel>(R.id.color_wheel)
        // The wheel must be shown and laid out before it is touched, because the touch point is
        // computed from its width and height.
        assertTrue(AppHarness.waitFor { wheel.isShown && wheel.width > 0 })
        val time = SystemClock.uptimeMillis()
        // The touch lands at the horizontal centre and 90% of the way down, which is away from the
        // wheel's centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, wheel.width * 0.5f, wheel.height * 0.9f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, wheel.width * 0.5f, wheel.height * 0.9f, 0))
        editor.finish(screen, screen.findViewById(R.id.changeButton))

        // wheel.rgb is a signed Int, and masking it as a Long gives the unsigned value that
        // RgbColor stores. For example, 0xFF00FF00 read as an Int is -16711936, which becomes
        // 4278255360.
        assertEquals(wheel.rgb.toLong() and 0xFFFFFFFFL, (light.parameters[1] as RgbColor).rgb)
        // Makes sure the stored colour came from the wheel and is not one of the palette entries.
        assertTrue((light.parameters[1] as RgbColor).rgb !in Commands.colors)
    }

    @Test
    fun theDevicePickerPutsAConfiguredDeviceIntoTheBlock() {
        val read = CommandFactory.createCommand("device_distance_read", null, null, null)
        // The config lists two devices, D0 "Front" and D1 "Back". The device list has the id
        // devicesRecycler, and row 1 is expected to be the D1 entry.
        val editor = Editor.open(read, robot = RobotType.SkriControllerProto, config = "H D0 4 5 3 Front D1 6 7 5 Back \n")

        val screen = pick(editor, { it is DeviceView }, 1, R.id.devicesRecycler)

        val device = read.parameters[0] as DeviceInput
        // Picking row 1 sets id 1, colour id 5 and the user name "Back" on the DeviceInput that
        // the block already holds.
        assertEquals(listOf(1, 5, "Back"), listOf(device.id, device.color_id, device.user_name))
        assertEquals("Back", (editor.find { it is DeviceView } as TextView).text.toString())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDeviceTappedAndLeftWithBackStaysOutOfTheBlock() {
        val read = CommandFactory.createCommand("device_distance_read", null, null, null)
        val editor = Editor.open(read, robot = RobotType.SkriControllerProto, config = "H D0 4 5 3 Front D1 6 7 5 Back \n")
        val device = read.parameters[0] as DeviceInput
        // The device fields are captured before the picker opens, so they can be compared after
        // leaving it.
        val before = listOf(device.id, device.color_id, device.user_name)

        val screen = editor.tapSlot { it is DeviceView }
        Editor.tapItem(screen.findViewById(R.id.devicesRecycler), 1)
        // The row is selected, but the back key leaves without pressing the confirm button, so the
        // selection must not reach the block.
        screen.onBackPressed()

        assertEquals(before, listOf(device.id, device.color_id, device.user_name))
    }
}
