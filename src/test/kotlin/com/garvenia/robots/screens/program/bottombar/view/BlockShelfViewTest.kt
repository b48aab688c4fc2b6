/*
 * Drives the robot editor's block shelf with Robolectric. A project is opened from the projects
 * screen into RobotActivity, and a category button is tapped with synthetic touch events. The row
 * of blocks it fills is checked by label. A held block is then dragged onto the program list, and
 * the inserted instruction is read back from RobotApi's temporary program. AppHarness holds the
 * app state across these steps and is torn down after each test.
 */
package com.garvenia.robots.screens.program.bottombar.view

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.project.RobotApi
import app.robot.RobotCatalog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.robot.RobotActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppHarness
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BlockShelfViewTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Builds one MotionEvent at (5, 5) in the view's coordinates, with its event time `time` ms
     * after its down time, so a DOWN at 0 followed by an UP at 50 reads as a 50 ms tap.
     */
    private fun touch(view: View, action: Int, time: Long) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, 5f, 5f, 0))
    }

    @Test
    fun aCategoryFillsTheRowAndADraggedBlockIsInsertedInTheProgram() {
        AppHarness.installRobot()
        val project = project("p1", "Mine", RobotType.Skribot)
        // Stored block projects are the "my blocks" of the robot type they were made for.
        listOf(project("p2", "Dance", RobotType.Skribot), project("p3", "Drive", RobotType.Rider))
            .forEach { ProjectRepository.getInstance().saveProjectAndUpdateDate(it, true).blockingAwait() }
        // RobotActivity.start needs the projects activity as its starting context, and openNext
        // then yields the activity that start launched.
        val projects = AppHarness.open(Intent(AppHarness.app, ProjectsActivity::class.java))
        RobotActivity.start(projects, project, false)
        val robot = AppHarness.openNext()!!
        val shelf = robot.findViewById<BlockShelfView>(R.id.block_shelf_view)
        val row = shelf.findViewById<LinearLayout>(R.id.menuItems)

        val move = shelf.findViewById<View>(R.id.moveButton)
        touch(move, MotionEvent.ACTION_DOWN, 0)
        touch(move, MotionEvent.ACTION_UP, 50)
        // The row is shown only after the move button's tap is handled, so waitFor polls for up to
        // 1000 ms.
        assertTrue(AppHarness.waitFor(1000) { row.isShown })
        assertEquals(listOf("Move forward", "Move backward", "Turn left", "Turn right", "Stop"),
            (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() })

        // Held for 200 ms, the block starts a drag and the shelf closes; the drop lands on the program.
        touch(row.getChildAt(2), MotionEvent.ACTION_DOWN, 0)
        // No UP follows this DOWN; the wait of up to 1000 ms lets the hold run out so that the
        // drag begins and the row hides.
        assertTrue(AppHarness.waitFor(1000) { !row.isShown })
        val list = robot.findViewById<RecyclerView>(R.id.recyclerView)
        AppHarness.dropOn(list)

        // Child 2 of the row was "Turn left", so the first subtree of the temporary program must
        // be the instruction named turn_left.
        val program: BlockProgram = RobotApi.Default().tempProgram
        assertEquals("turn_left", (program.subtrees[0] as BlockInstruction).name)
        assertTrue(AppHarness.waitFor(1000) { list.childCount > 0 })

        val myBlocks = shelf.findViewById<View>(R.id.myBlocksButton)
        touch(myBlocks, MotionEvent.ACTION_DOWN, 0)
        touch(myBlocks, MotionEvent.ACTION_UP, 50)
        assertTrue(AppHarness.waitFor(1000) { row.isShown })
        val names = (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        // Saved p2 is a Skribot project and p3 a Rider one, so this Skribot project's shelf must
        // list Dance but not Drive; on failure the message prints every name found.
        assertTrue(names.toString(), "Dance" in names && "Drive" !in names)
    }

    /**
     * Builds a block project for the given robot type, dated now, with two BlockProgram(null)
     * programs and the catalog's initial robot state for that type.
     */
    private fun project(id: String, name: String, type: RobotType) = Project(id, name, Date(), BlockProgram(null),
        BlockProgram(null), RobotCatalog.createRobotState(type), ProjectType.Block, type)
}
