/*
 * Shows the list of tasks and opens a chosen task in TaskDetailsActivity. The list is requested
 * from TaskRepository when the screen is created, and the adapter is refreshed on every onStart. A
 * tap on a row fetches the full task, showing the progress bar meanwhile, and then starts the
 * details screen for a result. If the details screen returns RESULT_OK, this screen finishes as
 * well. Both requests are held in one CompositeDisposable, which is disposed in onDestroy.
 */
package com.garvenia.robots.screens.tasks

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import com.garvenia.robots.model.Task
import com.garvenia.robots.screens.tasks.details.TaskDetailsActivity
import app.errors.ActionSnackbarErrorHandler
import app.support.hide
import app.support.show
import io.reactivex.disposables.CompositeDisposable
import app.tasks2.TaskAdapter
import app.tasks2.TaskRepository

class TaskListActivity : PairingHost() {

    private val taskViewModel = TaskRepository.get()
    private val disposables = CompositeDisposable()

    /**
     * Created on first use, which is setupRecyclerView during onCreate; every row tap is routed to
     * onTaskItemClicked.
     */
    private val adapter: TaskAdapter by lazy {
        TaskAdapter { task -> onTaskItemClicked(task) }
    }

    private fun onTaskItemClicked(task: Task) {
        loadTaskDetails(task)
    }

    /**
     * The tapped row's id is used to fetch the full task rather than passing the row object on,
     * and the details screen gets the fetched result.
     */
    private fun loadTaskDetails(task: Task) {
        findViewById<ProgressBar?>(R.id.pb)?.show()

        // The subscription is kept so that onDestroy can dispose it and a late result is not
        // delivered to a destroyed activity.
        disposables.add(
            taskViewModel.getTask(this, task.id)
                .subscribe(
                    { fullTask ->
                        findViewById<ProgressBar?>(R.id.pb)?.hide()
                        // Started for a result, so the answer comes back to onActivityResult
                        // below.
                        TaskDetailsActivity.start(this, fullTask)
                    },
                    { error ->
                        findViewById<ProgressBar?>(R.id.pb)?.hide()
                        // The snackbar is anchored on the recycler view, and the progress bar is
                        // hidden first so it does not keep spinning after a failure.
                        ActionSnackbarErrorHandler(
                            findViewById(R.id.tasks_recycler_view),
                            R.string.task_details_load_error
                        ).handle(error)
                    }
                )
        )
    }

    private fun refreshAdapterData() {
        adapter.refresh()
    }

    override fun setupActionBar() {
        super.setupActionBar()

        (findViewById<SimpleActionBar?>(R.id.action_bar))?.let { bar ->
            bar.buttonClickListener = { button -> onActionBarButtonClicked(button) }

            bar.setLeftButtonVisible(true)
            bar.setTitle(R.string.Tasks)


        }

    }

    /**
     * TaskDetailsActivity.finishWithResult sets RESULT_OK, so leaving a task through its closing
     * page also closes this list. Any other request or result goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TaskDetailsActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            finish()

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_list)

        // Tints the spinner white; the progress bar is optional in the layout, hence the nullable
        // lookups.
        findViewById<ProgressBar?>(R.id.pb)?.let { pb ->
            (pb.indeterminateDrawable)?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }

        // The adapter must be attached before loadTasks, because showTasks only hands the data to
        // the adapter and never touches the RecyclerView.
        setupRecyclerView()
        loadTasks()
    }

    override fun onStart() {
        super.onStart()
        // This runs on the first start as well, right after the load begins in onCreate, and again
        // whenever the screen returns to the foreground.
        refreshAdapterData()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.tasks_recycler_view).apply {
            adapter = this@TaskListActivity.adapter
        }
    }

    private fun loadTasks() {
        findViewById<ProgressBar?>(R.id.pb)?.show()

        disposables.add(
            taskViewModel.getTasks(this)
                .subscribe(
                    { tasks -> showTasks(tasks) },
                    { error -> onTasksLoadError(error) }
                )
        )
    }

    /**
     * Hides the progress bar that loadTasks showed, then replaces the adapter's data.
     */
    private fun showTasks(tasks: List<Task>) {
        findViewById<ProgressBar?>(R.id.pb)?.hide()
        adapter.setTasks(tasks)
    }

    private fun onTasksLoadError(error: Throwable) {
        findViewById<ProgressBar?>(R.id.pb)?.hide()
        ActionSnackbarErrorHandler(
            findViewById(R.id.tasks_recycler_view),
            R.string.task_list_load_error
        ).handle(error)
    }
}
