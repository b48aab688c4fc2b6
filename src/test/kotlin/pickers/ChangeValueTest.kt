/*
 * Tests the value screen opened by tapping a block's slot in the editor, through the Editor
 * helper. Editor.open puts a block in the editor, tapSlot takes a view predicate such as
 * constantSlot and returns the screen that opened, and finish closes that screen through the given
 * button. Each test then checks the block's parameters or the project's user variables in
 * RobotApi. Because JUnit builds a new instance per test, the blocks below start fresh in every
 * test.
 */
package pickers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.blocks.Angle
import app.blocks.BlockInstruction
import app.blocks.Constant
import app.blocks.TextValue
import app.blocks.Variable
import app.blocks2.BlockBuilder
import app.editor.views.ConstantView
import app.project.RobotApi
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.servo.AngleSetBar
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppHarness
import ui.blocks.CommandFactory

/** The value screen (ChangeValueActivity), from the tap on a block's slot in the editor. */
@RunWith(RobolectricTestRunner::class)
class ChangeValueTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    private val setVariable = BlockBuilder.variableAction()
    /**
     * The move block starts with time 1000, shown as 1.0s, and speed 100, shown as 100%.
     */
    private val move = BlockBuilder.moveForward(arrayOf(Constant(1000), Constant(100)))

    /**
     * Matches a ConstantView whose first child is a TextView showing exactly the text, such as "1"
     * for the variable action's value slot.
     */
    private fun constantSlot(text: String): (View) -> Boolean =
        { it is ConstantView<*> && (it.getChildAt(0) as TextView).text == text }

    private fun field(screen: Activity) = screen.findViewById<EditText>(R.id.constantDialogInput)

    private fun done(screen: Activity) = screen.findViewById<View>(R.id.doneButton)

    @Test
    fun aNumberTypedWithItsKeyboardGoesIntoTheBlock() {
        val editor = Editor.open(setVariable)
        val screen = editor.tapSlot(constantSlot("1"))

        assertEquals("1", field(screen).text.toString())
        Editor.type(field(screen), "42")
        // Done writes 42 into parameter 1, and the editor then shows a slot reading 42.
        editor.finish(screen, done(screen))

        assertEquals(42, (setVariable.parameters[1] as Constant).value)
        assertTrue(editor.find(constantSlot("42")) != null)
    }

    @Test
    fun backLeavesTheBlockAsItWas() {
        val editor = Editor.open(setVariable)
        val before = setVariable.parameters[1]
        val screen = editor.tapSlot(constantSlot("1"))

        Editor.type(field(screen), "7")
        editor.finish(screen, screen.findViewById(R.id.closeButton))

        // assertSame: closing leaves the very same parameter object in place, not merely an equal
        // one.
        assertSame(before, setVariable.parameters[1])
    }

    @Test
    fun theVariableTabPicksAVariableForTheBlock() {
        val editor = Editor.open(setVariable)
        val screen = editor.tapSlot(constantSlot("1"))

        val tabs = screen.findViewById<RadioGroup>(R.id.viewsRadioSetChangeValue)
        assertEquals(listOf("Number", "Variable", "True or false"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(1).performClick()
        AppHarness.idle()
        // Switching to the Variable tab disables Done until a variable is picked.
        assertTrue(AppHarness.waitFor { !done(screen).isEnabled })
        val builtIn = screen.findViewById<RecyclerView>(R.id.builtInVariablesListChangeValue)
        // Item 2 of the built-in list is expected to be the variable c.
        Editor.tapItem(builtIn, 2)
        editor.finish(screen, done(screen))

        assertEquals("c", (setVariable.parameters[1] as Variable).name)
    }

    @Test
    fun aNewVariableJoinsTheProjectAndTheBlock() {
        val editor = Editor.open(setVariable)
        val screen = editor.tapSlot(constantSlot("1"))
        (screen.findViewById<RadioGroup>(R.id.viewsRadioSetChangeValue)).getChildAt(1).performClick()
        screen.findViewById<View>(R.id.newVariableButton).performClick()
        AppHarness.idle()

        val dialog = ShadowDialog.getLatestDialog()
        fun add(name: String) {
            // A condition that never holds makes waitFor simply let 600 ms pass, longer than the
            // half second between accepted taps.
            AppHarness.waitFor(600) { false } // the button takes one tap in half a second
            dialog.findViewById<EditText>(R.id.newVariableInput).setText(name)
            dialog.findViewById<View>(R.id.newVariableAdd).performClick()
        }
        val error = dialog.findViewById<TextView>(R.id.newVariableError)
        // A blank name gives the empty-name error; "a" is expected to be taken, giving the taken
        // error.
        add(" ")
        assertEquals(screen.getString(R.string.new_variable_empty), error.text.toString())
        add("a")
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(screen.getString(R.string.new_variable_taken), error.text.toString())
        add("speed")
        // No button is passed here; adding speed alone must have put the variable into both the
        // block and the project.
        editor.finish(screen, null)

        assertEquals("speed", (setVariable.parameters[1] as Variable).name)
        assertArrayEquals(arrayOf("speed"), RobotApi.value.currentState.user_variables)
    }

    @Test
    fun aVariableIsDeletedFromTheProject() {
        // The project starts with user variables x and y.
        val editor = Editor.open(setVariable, userVariables = arrayOf("x", "y"))
        val screen = editor.tapSlot(constantSlot("1"))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.userVariablesListChangeValue).adapter!!.itemCount)
        screen.findViewById<View>(R.id.newVariableButton).performClick()
        AppHarness.idle()

        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<android.view.ViewGroup>(R.id.userVariablesContainer)
        (rows.getChildAt(0) as android.view.ViewGroup).getChildAt(1).performClick()

        // Tapping the second child of the first row deletes x, leaving only y in the project and
        // one row in the dialog.
        assertArrayEquals(arrayOf("y"), RobotApi.value.currentState.user_variables)
        assertEquals(1, rows.childCount)
        dialog.findViewById<View>(R.id.newVariableCancel).performClick()
        AppHarness.idle()
        // After the dialog is cancelled, the screen's user variable list also shows one entry.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.userVariablesListChangeValue).adapter!!.itemCount)
    }

    @Test
    fun textGoesIntoTheDisplayTextBlock() {
        val display = CommandFactory.createCommand("display_text", null, null, null)
        val editor = Editor.open(display)
        // The display_text block is expected to show one ConstantView, so any ConstantView
        // matches.
        val screen = editor.tapSlot { it is ConstantView<*> }

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.textPageChangeValue).visibility)
        screen.findViewById<EditText>(R.id.textDialogInput).setText("hello")
        editor.finish(screen, done(screen))

        assertEquals("hello", (display.parameters[0] as TextValue).text)
    }

    @Test
    fun anAngleTypedMovesTheSliderAndGoesIntoTheServoBlock() {
        val servo = CommandFactory.createCommand("set_servo", null, null, null)
        val editor = Editor.open(servo)
        val screen = editor.tapSlot(constantSlot("90°"))

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.angleBarChangeValue).visibility)
        field(screen).text.clear()
        Editor.type(field(screen), "45")
        // Typing 45 moves the AngleSetBar's slider to "45" before Done is tapped.
        assertEquals("45", screen.findViewById<AngleSetBar>(R.id.angleSetBarChangeValue).sliderValue)
        editor.finish(screen, done(screen))

        assertEquals(45, (servo.parameters[1] as Angle).value)
    }

    @Test
    fun theNumberFieldKeepsToTheSlotsFormatAndLimits() {
        val editor = Editor.open(move)
        // Time: seconds with up to three decimals, none below zero, infinity allowed.
        var screen = editor.tapSlot(constantSlot("1.0s"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.infinityButton).visibility)
        Editor.type(field(screen), "2.5555")
        // Time keeps at most three decimals: typing 2.5555 stops at 2.555, and an inserted minus
        // sign is refused.
        assertEquals("2.555", field(screen).text.toString())
        field(screen).text.insert(0, "-")
        assertEquals("2.555", field(screen).text.toString())
        field(screen).text.clear()
        // An empty field disables Done; the infinity button enables it again and makes the
        // constant infinite.
        assertTrue(AppHarness.waitFor { !done(screen).isEnabled })
        screen.findViewById<View>(R.id.infinityButton).performClick()
        assertTrue(AppHarness.waitFor { done(screen).isEnabled })
        editor.finish(screen, done(screen))
        assertTrue((move.parameters[0] as Constant).isInfinity())

        // Speed: a whole number from 0 to 100, no infinity.
        screen = editor.tapSlot(constantSlot("100%"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.infinityButton).visibility)
        Editor.type(field(screen), "150.")
        // Speed takes whole numbers up to 100: for "150.", the digits 1 and 5 give 15, then 0 is
        // refused because 150 exceeds 100, and the dot is refused.
        assertEquals("15", field(screen).text.toString())
        field(screen).text.clear()
        Editor.type(field(screen), "80")
        editor.finish(screen, done(screen))
        assertEquals(80, (move.parameters[1] as Constant).value)
    }
}
