/*
 * Edits a name through a DeviceProvider that is picked from the intent extras, and finishes at
 * once if neither extra is present. Typed text flows into the provider. Its validity stream
 * enables or disables the done button, and its message stream feeds the error text. Submitting
 * runs the provider's rename Completable behind a progress overlay, then finishes on success or
 * shows a snackbar on failure. All subscriptions are disposed in onPause and re-created in
 * onResume.
 */
package com.garvenia.robots.screens.robot.rename

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import base.BaseNavigationActivity
import com.daftmobile.Skribots.v2.R
import app.data.ProjectRepository
import app.errors.ActionSnackbarErrorHandler
import app.errors.CompositeErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeoutException
import kotlinx.android.synthetic.main.activity_rename.*
import app.model.Project
import app.newproject.ProjectIntents
import projectrename.ProjectDeviceProvider
import rename.DeviceProvider
import rename.RobotKeyDeviceProvider
import app.robot.RobotProxy
import app.support.KeyboardUtils
import app.support.TextSource
import app.support.hide
import app.support.ioToMainCompletable
import app.support.show
import app.support.TextWatcherUtils
import app.editor.views.setDebouncedClickListener

class RenameActivity : BaseNavigationActivity() {

    /**
     * Assigned in onCreate only when createViewModel returns a provider.
     */
    private lateinit var viewModel: DeviceProvider

    private var doneDisposable: Disposable? = null
    private var nameStateDisposable: Disposable? = null
    private var messageDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rename)

        // With no provider the activity finishes and returns before any view setup runs.
        val viewModel: DeviceProvider = createViewModel() ?: run {
            finish()
            return
        }
        this.viewModel = viewModel

        // These calls all read viewModel, so they must come after the assignment above.
        setScreenTitle()
        setupButtons()
        observeViewModel()
        setupNameInput()
    }

    // Renames either a project or a remembered robot, depending on the intent extras.
    private fun createViewModel(): DeviceProvider? {
        return when {
            // The project extra is checked first, so it wins if both extras are present. The !!
            // throws if the extra exists but cannot be read back as a Project.
            intent.hasExtra(EXTRA_PROJECT) -> ProjectDeviceProvider(
                getProjectFromIntent()!!,
                ProjectRepository.provider()
            )
            intent.hasExtra(EXTRA_ROBOT_KEY_TO_FORGET) -> RobotKeyDeviceProvider(
                RobotProxy.instance(),
                getRobotKeyFromIntent()!!
            )
            else -> null
        }
    }

    private fun getProjectFromIntent(): Project? {
        return ProjectIntents.getProject(intent)
    }

    private fun getRobotKeyFromIntent(): String? {
        return intent.getStringExtra(EXTRA_ROBOT_KEY_TO_FORGET)
    }

    private fun setupButtons() {
        renameDoneButton.setDebouncedClickListener {
            onRenameClicked(it)
        }

        // The suggest button is removed when the provider cannot suggest a name.
        if (viewModel.canSuggestName()) {
            inspireMeButton.setOnClickListener { fillSuggestedName(it) }
        } else {
            inspireMeButton.hide()
        }
    }

    private fun setupNameInput() {
        // The initial name is set before the text listener is attached.
        nameInput.setText(viewModel.currentName())

        TextWatcherUtils.onTextChanged(nameInput, viewModel::onInputChanged)
    }

    private fun observeViewModel() {
        nameStateDisposable = viewModel.nameValidity().subscribe {
            updateDoneButtonEnabled(it)
        }
        // Messages are resolved to strings before distinctUntilChanged, so two sources that
        // resolve to the same text update the view only once. An empty string hides the error
        // text.
        messageDisposable = viewModel.messages()
            .map { resolveErrorMessage(it) }
            .distinctUntilChanged()
            .subscribe {
                showErrorMessage(it)
            }
    }

    private fun updateDoneButtonEnabled(valid: Boolean) {
        renameDoneButton.isEnabled = valid
    }

    private fun resolveErrorMessage(message: TextSource): String {
        return message.resolve(this)
    }

    private fun showErrorMessage(message: String) {
        // INVISIBLE rather than GONE keeps the error text's space, so the layout does not jump.
        if (message.isEmpty()) {
            errorText.visibility = View.INVISIBLE
        } else {
            errorText.run {
                text = message
                visibility = View.VISIBLE
            }
        }
    }

    private fun setScreenTitle() {
        setTitle(getString(viewModel.getTitle()))
    }

    private fun onRenameClicked(view: View) {
        submitRename(view)
    }

    private fun fillSuggestedName(view: View?) {
        nameInput.setText(viewModel.suggestName())
    }

    private fun submitRename(view: View?) {
        // An empty name is rejected here without calling the provider. The error is shown directly
        // instead of through the message stream.
        if (nameInput.text.isEmpty()) {
            val error = resources.getString(R.string.Robot_name_cannot_be_empty)
            showErrorMessage(error)
            return
        }

        // doOnSubscribe disables the button and shows the overlay. doFinally undoes both on
        // success, on error, or when the subscription is disposed in onPause.
        val submitCompletable = viewModel.rename(nameInput.text.toString())
            .ioToMainCompletable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showProgressOverlay(it) }
            .doFinally { hideProgressOverlay() }

        // The first handler is limited to TimeoutException by its predicate and shows the
        // connection-problem text. The second takes no predicate and carries the unknown-error
        // text.
        val errorHandler = CompositeErrorHandler(
            ActionSnackbarErrorHandler(
                renameDoneButton,
                R.string.robot_connection_problem,
                { it is TimeoutException }
            ),
            ActionSnackbarErrorHandler(renameDoneButton, R.string.unknown_exception)
        )

        // Each submit replaces the stored disposable. The click debounce and the button being
        // disabled during the request keep double submits down.
        doneDisposable =
            submitCompletable.subscribe({ finishRename() }, errorHandler::handle)
    }

    private fun showProgressOverlay(it: Disposable?) {
        renameDoneButton.isEnabled = false
        progressOverlay.show()
    }

    private fun hideProgressOverlay() {
        renameDoneButton.isEnabled = true
        progressOverlay.hide()
    }

    private fun finishRename() {
        finish()
    }

    /**
     * Disposing doneDisposable cancels a rename still in flight, so it will not finish the
     * activity later.
     */
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        doneDisposable?.dispose()
        nameStateDisposable?.dispose()
        messageDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // nameStateDisposable stands for all three subscriptions. On the first resume it is still
        // live, so nothing is subscribed twice, and after a pause it is disposed and
        // observeViewModel runs again.
        if (nameStateDisposable?.isDisposed == true) {
            observeViewModel()
        }
        viewModel.onResume()
        // The keyboard is shown again on every resume, including returning from the background.
        KeyboardUtils.showKeyboard(nameInput)
    }

    companion object Launcher {
        /**
         * Intent extra keys that createViewModel uses to choose which provider to build.
         */
        private const val EXTRA_PROJECT = "project"

        private const val EXTRA_ROBOT_KEY_TO_FORGET = "robot_key"

        private fun getLaunchIntent(context: Context, project: Project): Intent {
            return ProjectIntents.putProject(
                Intent(context, RenameActivity::class.java),
                project
            )
        }

        /**
         * Opens the screen in project mode only, storing the project through ProjectIntents under
         * its own extra.
         */
        fun start(
            activity: Activity,
            project: Project
        ) {
            activity.startActivity(getLaunchIntent(activity, project))
        }
    }
}
