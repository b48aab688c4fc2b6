/*
 * Checks that a double tap on a shelf block opens that block's info dialog. The test launches the
 * projects screen and starts the robot screen for a new Skribot block project. It then opens the
 * move shelf and taps its first block twice through tap(). Finally it waits for the latest dialog
 * to be a showing InfoDialog, checks its title and first page, and closes it with the close
 * button.
 */
package tutorial

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.blocks.BlockProgram
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.res.ids.ViewIds
import app.robot.RobotCatalog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.robot.RobotActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppHarness
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InfoDialogTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Sends a down and then, 50 ms later in event time, an up at (5, 5) in the view's own
     * coordinates. It then idles the harness so the view's reaction has run before the caller
     * checks it.
     */
    private fun tap(view: View) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        AppHarness.idle()
    }

    @Test
    fun aDoubleTapOnABlockOfTheShelfShowsItsInfoPages() {
        AppHarness.installRobot()
        val project = Project("p1", "Mine", Date(), BlockProgram(null), BlockProgram(null),
            RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.Block, RobotType.Skribot)
        val projects = AppHarness.open(Intent(AppHarness.app, ProjectsActivity::class.java))
        RobotActivity.start(projects, project, false)
        val robot = AppHarness.openStarted(RobotActivity::class.java)!!
        val row = robot.findViewById<LinearLayout>(R.id.menuItems)
        tap(robot.findViewById(R.id.moveButton))
        assertTrue(AppHarness.waitFor { row.isShown })

        val moveForward = row.getChildAt(0)
        assertEquals("Move forward", (moveForward as TextView).text.toString())
        // Two taps in a row, each idled, make the double tap.
        tap(moveForward)
        tap(moveForward)
        // The as? cast gives null while the latest dialog is missing or of another type, so
        // waitFor keeps trying instead of throwing.
        assertTrue(AppHarness.waitFor { (ShadowDialog.getLatestDialog() as? InfoDialog)?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as InfoDialog
        assertTrue(AppHarness.waitFor { dialog.findViewById<TextView>(ViewIds.info_title).text == "Move forward" })
        val page = dialog.findViewById<ViewPager>(ViewIds.info_view_pager).getChildAt(0)
        assertEquals("Drives the robot forward for the given time, at the given speed.",
            page.findViewById<TextView>(ViewIds.info_page_text).text.toString())
        // The picture comes from the assets (info/move.png).
        assertTrue(page.findViewById<ImageView>(ViewIds.info_page_image).drawable != null)

        dialog.findViewById<View>(ViewIds.info_close_button).performClick()
        // performClick on the close button must dismiss the dialog at once, with no idling in
        // between.
        assertFalse(dialog.isShowing)
    }
}
