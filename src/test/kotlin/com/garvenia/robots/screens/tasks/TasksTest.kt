/*
 * Checks the task list and task details screens against task data served over HTTP through
 * AppHarness. Each test clears the main onboarding flag, launches the start screen and taps the
 * tasks button, then works on the TaskListActivity that opens, finding rows by their title through
 * row. The first test pages one task through to its closing page, checks that completion is
 * stored, and checks that the list finishes with it. The second test serves its own tasks.json
 * through openList, to check missing fields and a file that is not a JSON array.
 */
package com.garvenia.robots.screens.tasks

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.data.PreferenceStore
import app.res.ids.ViewIds
import app.tasks2.TaskStorage
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.tasks.details.TaskDetailsActivity
import app.core.ServerSettings
import standin.server.StandInServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppHarness

@RunWith(RobolectricTestRunner::class)
class TasksTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Searches only the rows the RecyclerView has laid out; first throws NoSuchElementException
     * when no row shows the title.
     */
    private fun row(list: Activity, title: String): View {
        val rows = list.findViewById<RecyclerView>(R.id.tasks_recycler_view)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(ViewIds.taskTitle).text == title }
    }

    /**
     * True only for VISIBLE: INVISIBLE and GONE both count as not shown.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aTaskFromTheListIsReadToItsClosingPageAndMarkedCompleted() {
        AppHarness.installRobot()
        val server = AppHarness.startServer()
        AppHarness.installProviders()
        // The onboarding was declined at an earlier start, so only the task screens open here.
        PreferenceStore.getInstance().setFlag(false, "main_onboarding")
        // Task 2 is stored as completed before launch, so its row must read Completed while the
        // others read Start.
        TaskStorage.markCompleted(AppHarness.app, 2)
        val home = AppHarness.launch()

        home.findViewById<View>(R.id.tasksButton).performClick()
        val list = AppHarness.openNext() as TaskListActivity
        val rows = list.findViewById<RecyclerView>(R.id.tasks_recycler_view)
        // The list fills asynchronously, and the served data is expected to give exactly three
        // rows.
        assertTrue(AppHarness.waitFor { rows.childCount == 3 })
        assertEquals("Completed", row(list, "Pick it up").findViewById<TextView>(ViewIds.taskAction).text)
        val lineTask = row(list, "Follow the line")
        assertEquals("Start", lineTask.findViewById<TextView>(ViewIds.taskAction).text)

        // Task 3 has one slide, then the closing page.
        lineTask.findViewById<View>(ViewIds.taskAction).performClick()
        val details = AppHarness.openStarted(TaskDetailsActivity::class.java) as TaskDetailsActivity
        // Opening task 3 must have requested its details from the server under /tasks/3.
        assertTrue("/tasks/3" in server.requests)
        val pager = details.findViewById<ViewPager>(R.id.task_details_view_pager)
        // One slide plus the closing page gives an adapter count of 2.
        assertEquals(2, pager.adapter!!.count)
        assertEquals("Line sensors", details.findViewById<TextView>(ViewIds.taskPageTitle).text)
        val image = details.findViewById<ImageView>(ViewIds.taskPageImage)
        // The page image is set asynchronously, so the test waits until a drawable appears.
        assertTrue(AppHarness.waitFor { image.drawable != null })
        // On the first page only forward navigation and the page indicator are visible.
        assertTrue(shown(details, R.id.next_btn) && shown(details, R.id.pager_indicator))
        assertTrue(!shown(details, R.id.prev_btn) && !shown(details, R.id.back_to_map_btn))

        details.findViewById<View>(R.id.next_btn).performClick()
        AppHarness.idle()
        assertEquals(1, pager.currentItem)
        assertTrue(shown(details, R.id.back_to_map_btn) && shown(details, R.id.prev_btn))
        assertTrue(!shown(details, R.id.next_btn) && !shown(details, R.id.pager_indicator))
        // Reaching the closing page already records task 3 as completed, before the finish button
        // is tapped.
        assertTrue(TaskStorage.isCompleted(details, 3))

        details.findViewById<View>(ViewIds.finishTaskButton).performClick()
        assertTrue(details.isFinishing)
        // Robolectric does not deliver the result here, so the details' result code is handed to
        // the list by hand before the list's finishing state is checked.
        shadowOf(list).receiveResult(details.intent, shadowOf(details).resultCode, null)
        // The list closes with it: the way back leads to the start screen.
        assertTrue(list.isFinishing)
    }

    /** Opens the task list from the start screen, served from a task file of the test's own. */
    private fun openList(tasksJson: String): TaskListActivity {
        // Each call writes the given JSON as tasks.json into a new temporary directory. A
        // StandInServer is started over that directory, and both the tasks and the updates base
        // URLs are set to it before installProviders is called.
        val data = Files.createTempDirectory("tasks").toFile()
        File(data, "tasks.json").writeText(tasksJson)
        AppHarness.server = StandInServer(data).start()
        ServerSettings.tasksBaseUrl = AppHarness.server!!.baseUrl
        ServerSettings.updatesBaseUrl = AppHarness.server!!.baseUrl
        AppHarness.installProviders()
        PreferenceStore.getInstance().setFlag(false, "main_onboarding")
        AppHarness.launch().findViewById<View>(R.id.tasksButton).performClick()
        return AppHarness.openNext() as TaskListActivity
    }

    @Test
    fun missingFieldsReadAsEmptyAndAListThatIsNoListShowsTheError() {
        // Task 7 has only an id; task 8 has a title and one slide without title or image.
        val list = openList("""[{"id": 7}, {"id": 8, "title": "Only a title", "slides": [{"content": "A page"}]}]""")
        val rows = list.findViewById<RecyclerView>(R.id.tasks_recycler_view)
        assertTrue(AppHarness.waitFor { rows.childCount == 2 })
        val bare = rows.getChildAt(0)
        // Absent fields come out as empty text and an ImageView with no drawable.
        assertEquals("", bare.findViewById<TextView>(ViewIds.taskTitle).text.toString())
        assertEquals("", bare.findViewById<TextView>(ViewIds.taskOverview).text.toString())
        assertEquals(null, bare.findViewById<ImageView>(ViewIds.taskImage).drawable)

        // A task without slides has only its closing page; a page without title or image shows its text.
        bare.findViewById<View>(ViewIds.taskAction).performClick()
        val empty = AppHarness.openStarted(TaskDetailsActivity::class.java)!!
        // Task 7 has no slides, so the pager holds only the closing page.
        assertEquals(1, empty.findViewById<ViewPager>(R.id.task_details_view_pager).adapter!!.count)
        assertTrue(shown(empty, ViewIds.finishTaskButton))
        row(list, "Only a title").findViewById<View>(ViewIds.taskAction).performClick()
        val paged = AppHarness.openStarted(TaskDetailsActivity::class.java)!!
        assertEquals("", paged.findViewById<TextView>(ViewIds.taskPageTitle).text.toString())
        assertEquals("A page", paged.findViewById<TextView>(ViewIds.taskPageContent).text.toString())
        assertEquals(null, paged.findViewById<ImageView>(ViewIds.taskPageImage).drawable)
        // The harness is torn down midway so that openList can launch again with a new server;
        // @After tears down once more at the end.
        AppHarness.tearDown()

        // A JSON object where the list expects an array makes the list screen show its error
        // snackbar.
        val broken = openList("""{"id": 1}""")
        assertTrue(AppHarness.waitFor { broken.findViewById<View>(R.id.snackbar_text) != null })
        assertEquals("Couldn't load the tasks", broken.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }
}
