/*
 * Shows the user's saved projects in a filterable list and lets them open, create, rename, copy or
 * delete them. When it is created it saves the bundled example projects one at a time through the
 * repository, builds a row of filter check boxes and gives the adapter a starting filter. Each
 * time it starts, it subscribes to the project manager's project stream and pushes every emitted
 * list into the adapter. Delete, undo and copy go through the project manager, and each success
 * reloads the list by subscribing again. All Rx subscriptions go into one CompositeDisposable,
 * which is disposed in onDestroy.
 */
package com.garvenia.robots.screens.projects

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

import app.editor.views.setDebouncedClickListener
import app.errors.ToastErrorHandler
import app.newproject.AddProjectDialog
import app.newproject.ExampleProjects
import app.newproject.ProjectManager
import app.newproject.ProjectsAdapter
import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.res.ids.ViewIds
import app.support.ioToMainCompletable
import io.reactivex.disposables.CompositeDisposable
import com.daftmobile.Skribots.v2.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.garvenia.robots.common.views.EmptyRecyclerView
import com.garvenia.robots.common.views.actionBar.ActionBarWithSearch
import com.garvenia.robots.screens.robot.RobotActivity
import com.garvenia.robots.screens.robot.rename.RenameActivity
import dialog.ConfirmationDialog
import base.PairingHost

class ProjectsActivity : PairingHost() {
    private val projectsViewModel: ProjectManager = ProjectManager.Default.getInstance()
    private val disposables = CompositeDisposable()
    /**
     * Built on first access. Item taps are routed to onProjectItemClicked and overflow menu
     * choices to onProjectItemOverflowAction.
     */
    private val adapter: ProjectsAdapter by lazy {
        ProjectsAdapter(
            ::onProjectItemClicked,
            ::onProjectItemOverflowAction
        )
    }
    private val repository: ProjectRepository = ProjectRepository.provider.getInstance()
    /**
     * Index of the example project being saved. Starting at -1 means the first increment gives 0,
     * and that is the step that loads the example list.
     */
    private var counter = -1
    /**
     * Starting filter set, filled in onCreate and passed straight to the adapter.
     */
    private val filters: MutableList<Any> = ArrayList()
    private val exampleProjectsLoader = ExampleProjects()
    private var listOfExampleProjects: MutableList<Project> = ArrayList()

    private fun loadProjects() {
        // Each emitted list replaces the adapter contents. Errors are shown through
        // ToastErrorHandler.
        disposables.add(
            projectsViewModel.projects
                .subscribe(
                    { p -> submitProjects(p) },
                    ToastErrorHandler(this)::handle
                )
        )
    }

    private fun onNewProjectButtonClicked(view: View) {
        // A newly created project opens with pausePlayback true, while an existing one opens with
        // false.
        AddProjectDialog(this) { project -> openRobotScreen(project, true) }.show()
    }

    private fun onProjectItemClicked(project: Project) {
        openRobotScreen(project, false)
    }

    private fun onProjectItemOverflowAction(project: Project, menuItemId: Int) {
        // Menu ids other than these three are ignored.
        when (menuItemId) {
            R.id.project_tile_action_rename -> renameProject(project)
            R.id.project_tile_action_remove -> removeProject(project)
            R.id.project_tile_action_copy -> copyProject(project)
        }
    }

    private fun reloadProjects() {
        loadProjects()
    }

    private fun removeProject(project: Project) {
        val dependent = findDependentProjects(project)
        // A Block project used by another project is not deleted. The dialog's two button actions
        // are empty lambdas, so the project stays whichever button is pressed.
        if (project.projectType == ProjectType.Block && dependent.isNotEmpty()) {
            ConfirmationDialog(
                this,
                R.string.block_used_error_text,
                R.string.go_to_my_program,
                R.string.cancel,
                {},
                {}
            ).show()
        } else {
            disposables.add(
                projectsViewModel.delete(project)
                    .ioToMainCompletable()
                    .subscribe(
                        {
                            // The list is reloaded before the snackbar appears. The snackbar's
                            // undo action calls restoreRemovedProject.
                            reloadProjects()
                            showRemovedSnackbar(project)
                        },
                        ToastErrorHandler(this)::handle
                    )
            )
        }
    }

    private fun renameProject(project: Project) {
        RenameActivity.start(this, project)
    }

    private fun restoreRemovedProject() {
        // Asks the project manager to undo the last delete, then reloads the list so the restored
        // project reappears.
        disposables.add(
            projectsViewModel.undoDelete()
                .subscribe(
                    { reloadProjects() },
                    ToastErrorHandler(this)::handle
                )
        )
    }

    // Saves the bundled example projects one after another, then reloads the list.
    private fun saveNextExampleProject() {
        counter++
        if (counter == 0) {
            // Loaded only on the first call of the chain; later calls reuse the same list.
            listOfExampleProjects = exampleProjectsLoader.loadExamples(this)
        }
        // Saves run one after another, because the next call happens only when the previous save
        // completes. For example, with 3 examples, counters 0, 1 and 2 each save, and counter 3
        // reaches the reload. If a save fails, the chain stops there and this path never reloads.
        if (counter < listOfExampleProjects.size) {
            disposables.add(
                repository.saveProjectAndUpdateDate(listOfExampleProjects[counter], false)
                    .ioToMainCompletable()
                    .subscribe(
                        { this.saveNextExampleProject() },
                        ToastErrorHandler(this)::handle
                    )
            )
        } else {
            reloadProjects()
        }
    }

    private fun setupNewProjectButton() {
        val button: FloatingActionButton = findViewById(ViewIds.newProjectButton)
        setDebouncedClickListener(button, ::onNewProjectButtonClicked)
    }

    private fun setupFilterButtons() {
        // Converts 6 dp to pixels. At a density of 2.0 the margin is 12 px.
        val margin = (resources.displayMetrics.density * 6).toInt()
        // Check box order is the example block filter first, then each active robot type, then
        // Block.
        addFilterButton(ProjectType.ExampleBlock, margin)
        for (e: RobotType in RobotType.values().filter {
            it.isActive()
        }) {
            addFilterButton(e, margin)
        }
        addFilterButton(ProjectType.Block, margin)
    }

    private fun setupRecyclerView() {
        val view: EmptyRecyclerView = findViewById(ViewIds.projectsRecyclerView)
        view.adapter = adapter
    }

    private fun submitProjects(projects: List<Project>) {
        adapter.setProjects(projects)
    }

    @SuppressLint("StringFormatInvalid")
    private fun showRemovedSnackbar(project: Project) {
        Snackbar.make(
            findViewById(ViewIds.projectsRecyclerView),
            getString(R.string.snack_bar_program_removed, project.name),
            Snackbar.LENGTH_LONG
        )
            .setAction(R.string.action_undo) { restoreRemovedProject() }
            .show()
    }

    private fun openRobotScreen(project: Project, pausePlayback: Boolean) {
        RobotActivity.start(this, project, pausePlayback)
    }

    private fun copyProject(project: Project) {
        disposables.add(
            projectsViewModel.duplicate(project)
                .ioToMainCompletable()
                .subscribe(
                    { reloadProjects() },
                    ToastErrorHandler(this)::handle
                )
        )
    }

    // Adds a filter check box for a project type or robot type.
    private fun addFilterButton(filter: Any, margin: Int) {
        // view is read only when set is true, and every path that leaves set true first assigns
        // view.
        lateinit var view: CompoundButton
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.marginEnd = margin
        layoutParams.topMargin = margin
        layoutParams.bottomMargin = margin
        var set = true
        // If createCheckBox returns null, the method returns and no box is added. Filters of any
        // other type add nothing.
        when (filter) {
            is ProjectType -> view = filter.createCheckBox(this) ?: return
            is RobotType -> view = filter.createCheckBox(this) ?: return
            else -> set = false
        }
        if (set) {
            // Any toggle rebuilds the whole filter list from the current box states.
            view.setOnCheckedChangeListener { _, _ -> applyFilters() }
            findViewById<LinearLayout>(ViewIds.filtersLayout)?.addView(view, layoutParams)
        }
    }

    // Collects the tags of the checked filter boxes and applies them with the search query.
    private fun applyFilters() {
        // This local list shadows the filters field, so the starting set from onCreate plays no
        // part here.
        val filters = arrayListOf<Any>()
        if (findViewById<LinearLayout>(ViewIds.filtersLayout) != null) {
            val childCount: Int =
                findViewById<LinearLayout>(ViewIds.filtersLayout)!!.childCount
            for (i in 0 until childCount) {
                val child: View? = findViewById<LinearLayout>(ViewIds.filtersLayout)!!.getChildAt(i)
                if (child is CheckBox) {
                    // Only checked boxes whose tag is a ProjectType or RobotType count. Other
                    // children are skipped.
                    if (child.isChecked && (child.tag is ProjectType || child.tag is RobotType)) {
                        filters.add(child.tag)
                    }
                }
            }
        }

        val actionBar = findViewById<ActionBarWithSearch?>(ViewIds.actionBar)
        // With no action bar, filtering uses an empty query.
        val searchQuery = actionBar?.getSearchQuery() ?: ""

        adapter.filter(filters, searchQuery)
    }

    // Other projects whose program or irq code uses the given project.
    private fun findDependentProjects(target: Project): List<Project> = adapter
        .allProjects
        .filter {
            (it.id != target.id) && (it.program.containsProject(target.id) || it.irq.containsProject(target.id))
        }

    override fun setupActionBar() {
        super.setupActionBar()
        val actionBar = findViewById<ActionBarWithSearch?>(ViewIds.actionBar)
        if (actionBar != null) {
            actionBar.setButtonClickListener(::onActionBarButtonClicked)
            // Search input reruns applyFilters, so the query and the check box states are always
            // applied together.
            actionBar.setDebouncedSearchListener { applyFilters() }
            actionBar.setLeftButtonVisible(true)
            actionBar.setTitle(R.string.My_Program)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the example-saving chain, which ends by reloading the list.
        saveNextExampleProject()
        setContentView(R.layout.activity_projects)
        setupFilterButtons()
        setupNewProjectButton()
        setupRecyclerView()
        // The starting filter is Block plus three robot types, applied with an empty query,
        // whatever the state of the check boxes.
        filters.add(ProjectType.Block)
        filters.add(RobotType.Skribot)
        filters.add(RobotType.SkriController)
        filters.add(RobotType.SkriControllerProto)
        adapter.filter(filters, "")
    }

    override fun onStart() {
        super.onStart()
        // Subscribes again each time the activity becomes visible.
        loadProjects()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription still running, including an unfinished example-saving chain.
        disposables.dispose()
    }

    companion object {
        private fun createIntent(context: Context): Intent {
            return Intent(context, ProjectsActivity::class.java)
        }

        /**
         * Public entry point. It starts this activity from any Context using the intent built by
         * createIntent.
         */
        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }
}
