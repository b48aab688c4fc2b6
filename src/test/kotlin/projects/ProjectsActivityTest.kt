/*
 * Tests the "My programs" screen by reaching it the way a user does, from Home through
 * openProjects, which also waits until the bundled examples are stored. The helpers read what the
 * screen shows: shownNames lays out the RecyclerView and collects the project names, filterBox
 * finds a type filter by its label, and choose runs an item from a tile's overflow menu. stored
 * reads the repository blocking, so the tests can compare the screen with what is actually saved.
 */
package projects

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.blocks.BlockProgram
import app.blocks.ProjectReference
import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.project.RobotApi
import app.res.ids.ViewIds
import app.robot.RobotCatalog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.robot.RobotActivity
import com.garvenia.robots.screens.robot.rename.RenameActivity
import dialog.ConfirmationDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import testing.AppHarness
import java.util.Date

/** The jobs of "My programs", each from the app's start: Home -> Projects. */
@RunWith(RobolectricTestRunner::class)
class ProjectsActivityTest {

    /**
     * A getter, so the singleton is read again on every use.
     */
    private val repository get() = ProjectRepository.value

    @Before
    fun setUp() {
        // The repository is the app's singleton, so it outlives a test: start from an empty store.
        stored().forEach { repository.saveProject(it).blockingAwait() }
        // The robot and the server are started before any test launches Home.
        AppHarness.installRobot()
        AppHarness.startServer()
    }

    @After
    fun tearDown() = AppHarness.tearDown()

    @Test
    fun listsTheStoredExamplesWithTypeFilterAndSearch() {
        val projects = openProjects()
        // With no type filter checked, the list shows nothing.
        assertEquals(0, list(projects).adapter!!.itemCount)

        filterBox(projects, R.string.project_type_example_block).performClick()
        // Checking the example filter shows the 8 bundled examples, and the list is polled because
        // it fills in after the click.
        assertTrue(AppHarness.waitFor { shownNames(projects).size == 8 })
        assertTrue("Robot dance" in shownNames(projects))

        // The search "DANCE" matches "Robot dance", so the match ignores letter case.
        projects.findViewById<EditText>(ViewIds.searchInput).setText("DANCE")
        assertTrue(AppHarness.waitFor { shownNames(projects) == listOf("Robot dance") })
    }

    @Test
    fun aNewProjectIsStoredAndOpensInTheEditor() {
        val projects = openProjects()
        projects.findViewById<View>(ViewIds.newProjectButton).performClick()
        AppHarness.idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The program type is chosen before the name is typed, and then the create button is
        // pressed.
        dialog.findViewById<View>(ViewIds.programTypeButton).performClick()
        AppHarness.idle()
        dialog.findViewById<EditText>(ViewIds.projectNameInput).setText("My rider")
        dialog.findViewById<View>(ViewIds.createButton).performClick()

        // openNext opens the next activity the app started, which here must be the editor.
        assertTrue(AppHarness.openNext() is RobotActivity)
        assertEquals("My rider", RobotApi.value.currentState.name)
        // Saving can finish after the editor opens, so the store is polled until a Program project
        // with that name is found.
        assertTrue(AppHarness.waitFor { stored().any { it.name == "My rider" && it.projectType == ProjectType.Program } })
    }

    @Test
    fun aProjectFromTheListOpensInTheEditor() {
        val projects = openProjects()
        filterBox(projects, R.string.project_type_example_block).performClick()
        AppHarness.waitFor { shownNames(projects).isNotEmpty() }
        val card = list(projects).findViewHolderForAdapterPosition(0)!!.itemView
        // The name is read from the first card before the click, and the editor must open a
        // project with that same name.
        val name = card.findViewById<TextView>(ViewIds.project_name).text.toString()
        card.performClick()

        assertTrue(AppHarness.openNext() is RobotActivity)
        assertEquals(name, RobotApi.value.currentState.name)
    }

    @Test
    fun renameOpensTheRenameScreenAndStoresTheNewName() {
        store(project("Old name", ProjectType.Program))
        val projects = openProjects()
        choose(projects, "Old name", R.id.project_tile_action_rename)
        // The overflow menu's rename item starts RenameActivity, which shows the current name.
        val rename = AppHarness.openNext() as RenameActivity
        assertEquals("Old name", rename.findViewById<EditText>(R.id.nameInput).text.toString())

        rename.findViewById<EditText>(R.id.nameInput).setText("New name")
        rename.findViewById<View>(R.id.renameDoneButton).performClick()

        assertTrue(AppHarness.waitFor { rename.isFinishing })
        // Exactly one Program project remains and it has the new name, so the rename replaced the
        // old entry instead of adding one.
        assertEquals(listOf("New name"), stored().filter { it.projectType == ProjectType.Program }.map { it.name })
    }

    @Test
    fun duplicateAddsACopy() {
        store(project("Rider", ProjectType.Program))
        val projects = openProjects()
        choose(projects, "Rider", R.id.project_tile_action_copy)

        // The names are sorted before comparing, so the order of the two cards does not matter.
        assertTrue(AppHarness.waitFor { shownNames(projects).sorted() == listOf("Rider", "Rider copy") })
    }

    @Test
    fun removeCanBeUndoneFromTheSnackbar() {
        store(project("Rider", ProjectType.Program))
        val projects = openProjects()
        choose(projects, "Rider", R.id.project_tile_action_remove)
        assertTrue(AppHarness.waitFor { shownNames(projects).isEmpty() })
        // Removing the project takes it out of the store right away, not only out of the list.
        assertTrue(stored().none { it.name == "Rider" })

        // The undo button is the snackbar's action view, found in the window by the Material
        // components id.
        val undo = projects.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        undo.performClick()
        assertTrue(AppHarness.waitFor { shownNames(projects) == listOf("Rider") })
    }

    @Test
    fun aBlockThatAnotherProjectUsesIsNotRemoved() {
        val block = project("Wave", ProjectType.Block)
        store(block)
        // Rider's program refers to Wave by its id and name, which makes Wave a block that another
        // project uses.
        store(project("Rider", ProjectType.Program, BlockProgram(ProjectReference(block.id, block.name, null))))
        val projects = openProjects()
        choose(projects, "Wave", R.id.project_tile_action_remove)

        // Removing Wave shows a confirmation dialog, and while that dialog is open Wave stays
        // stored.
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmationDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(stored().any { it.name == "Wave" })
    }

    private fun openProjects(): ProjectsActivity {
        val home = AppHarness.launch()
        home.findViewById<View>(ViewIds.projectsButton).performClick()
        val projects = AppHarness.openNext() as ProjectsActivity
        // The bundled examples are stored first, then the list is read again.
        AppHarness.waitFor { stored().count { it.projectType == ProjectType.ExampleBlock } == 8 }
        // The condition never holds, so the app runs for the full 600 ms and the list has time to
        // be read again. The result is ignored.
        AppHarness.waitFor(600) { false }
        return projects
    }

    private fun list(projects: ProjectsActivity) = projects.findViewById<RecyclerView>(ViewIds.projectsRecyclerView)

    private fun shownNames(projects: ProjectsActivity): List<String> {
        val list = list(projects)
        // measure(0, 0) passes unspecified size specs, and layout gives the list a 1080 by 5000
        // pixel box. Only rows that get laid out in that box are counted as children.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ViewIds.project_name).text.toString() }
    }

    private fun filterBox(projects: ProjectsActivity, label: Int): CheckBox {
        val boxes = projects.findViewById<ViewGroup>(ViewIds.filtersLayout)
        // Every child of the filters layout is cast to CheckBox, and first fails if no box has the
        // given label.
        return (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }.first { it.text == projects.getString(label) }
    }

    /** The project tile's overflow menu, as the user opens it, then one of its items. */
    private fun choose(projects: ProjectsActivity, name: String, item: Int) {
        AppHarness.waitFor { name in shownNames(projects) }
        val list = list(projects)
        // Finds the view holder whose card shows the name, among the children that are laid out.
        val holder = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .first { it.itemView.findViewById<TextView>(ViewIds.project_name).text == name }
        holder.itemView.findViewById<View>(ViewIds.project_overflow_menu).performClick()
        // Runs the item through the PopupMenu that the holder keeps in its overflowMenu field,
        // read by reflection, after clicking the overflow button as a user would.
        ReflectionHelpers.getField<PopupMenu>(holder, "overflowMenu").menu.performIdentifierAction(item, 0)
        AppHarness.idle()
    }

    /**
     * The id is the lowercased name, so "Old name" gets the id "old name". Two names that differ
     * only in case would share one id.
     */
    private fun project(name: String, type: ProjectType, program: BlockProgram = BlockProgram(null)) =
        Project(name.lowercase(), name, Date(), program, BlockProgram(null), RobotCatalog.createRobotState(RobotType.Skribot), type, RobotType.Skribot)

    /**
     * Saves through saveProjectAndUpdateDate and blocks until it is done.
     */
    private fun store(project: Project) = repository.saveProjectAndUpdateDate(project).blockingAwait()

    private fun stored() = repository.loadProjects().blockingGet()
}
