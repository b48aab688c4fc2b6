package pickers

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.blocks.BlockProgram
import app.blocks.Instruction
import app.editor.views.CodeBlockView
import app.model.RobotType
import app.newproject.ExampleProjects
import app.robot.RobotCatalog
import app.ui.selection.SingleSelectAdapter
import com.garvenia.robots.screens.robot.RobotActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import testing.AppHarness

/** The program editor (RobotActivity) opened on a project of the given blocks, as the projects list opens it. */
class Editor(val activity: Activity) {

    fun find(accepts: (View) -> Boolean): View? = find(activity.window.decorView, accepts)

    /** Taps the first slot that [accepts] and opens the screen that the tap started for a result. */
    fun tapSlot(accepts: (View) -> Boolean): Activity {
        (find(accepts) ?: throw AssertionError("no such slot in " + activity + ": " + dump(activity.window.decorView))).performClick()
        AppHarness.idle()
        return AppHarness.open(shadowOf(activity).peekNextStartedActivityForResult().intent)
    }

    /** Presses [button] on [screen] (none: the screen closes itself) and hands its result back to the editor. */
    fun finish(screen: Activity, button: View?) {
        button?.performClick()
        AppHarness.idle()
        assertTrue(screen.isFinishing)
        AppHarness.returnResult(screen, activity)
    }

    companion object {
        fun open(
            vararg blocks: Instruction,
            irq: Instruction? = null,
            robot: RobotType = RobotType.Skribot,
            userVariables: Array<String> = arrayOf(),
            config: String = "H \n"
        ): Editor {
            AppHarness.installRobot()
            AppHarness.startServer()
            val home = AppHarness.launch()
            blocks.toList().zipWithNext { block, next -> block.next = next }
            val project = ExampleProjects().createVariableExample(home).copy(
                program = BlockProgram(blocks.first()), irq = BlockProgram(irq),
                robot = RobotCatalog.createRobotState(robot), robotType = robot,
                configString = config, user_variables = userVariables
            )
            RobotActivity.start(home, project, false)
            val editor = Editor(AppHarness.openNext()!!)
            assertTrue(AppHarness.waitFor { editor.find { it is CodeBlockView } != null })
            return editor
        }

        fun dump(v: View): String = v.javaClass.simpleName + " " + ((v as? android.widget.TextView)?.text ?: "") + (if (v is ViewGroup) (0 until v.childCount).joinToString(",", "[", "]") { dump(v.getChildAt(it)) } else "")

        fun find(view: View, accepts: (View) -> Boolean): View? {
            if (accepts(view)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), accepts)?.let { return it }
            return null
        }

        /** Taps a row of a picker list with a finger, and waits until the list has selected it. */
        fun tapItem(list: RecyclerView, position: Int) {
            list.scrollToPosition(position)
            assertTrue(AppHarness.waitFor { list.findViewHolderForAdapterPosition(position) != null })
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            val time = SystemClock.uptimeMillis()
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            row.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 5f, 5f, 0))
            assertTrue(AppHarness.waitFor(2000) { (list.adapter as SingleSelectAdapter<*>).selectedPosition == position })
        }

        /** Types [text] key by key where the cursor (or selection) of [field] is. */
        fun type(field: EditText, text: String) = text.forEach {
            val (start, end, length) = Triple(field.selectionStart, field.selectionEnd, field.length())
            field.text.replace(start, end, it.toString())
            if (field.length() != length - (end - start)) field.setSelection(start + 1)
        }
    }
}
