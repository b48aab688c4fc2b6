/*
 * Runs the rename-robot screen: a blank name only sets an inline error, while any other name goes
 * to the view model's applyRename, with a progress overlay shown from subscribe until the rename
 * ends. On success it posts a RobotRenamedEvent over EventBus and returns to the START screen;
 * failures show a snackbar anchored on the cancel button. Two view model streams (navigation lock
 * and name errors) are subscribed when the view is created. onPause stops the view model and
 * disposes every subscription, and onResume subscribes again and restarts it.
 */
package app.quataTro

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.editor.views.setDebouncedClickListener
import app.errors.ActionSnackbarErrorHandler
import app.errors.CompositeErrorHandler
import app.quataTro.model.QuataTroViewModel
import app.quataTro.model.QuataTroViewModelImpl
import app.robot.RobotProxy
import robotinfo.RobotInfoBaseFragment
import app.support.KeyboardUtils
import app.support.RobotRenamedEvent
import app.support.TextSource
import app.support.hide
import app.support.ioToMainCompletable
import app.support.show
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import java.util.concurrent.TimeoutException
import kotlinx.android.synthetic.main.fragment_robot_info_change_name.*
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

class QuataTroFragment : RobotInfoBaseFragment() {

    /**
     * Built in onCreate, so it already exists when onViewCreated subscribes to its streams and
     * when onResume calls start.
     */
    private lateinit var viewModel: QuataTroViewModel

    // Kept so that onPause can call dispose() on each one. A new submit overwrites renameDisposable, so it
    // only ever holds the latest rename.
    private var renameDisposable: Disposable? = null
    private var lockDisposable: Disposable? = null
    private var errorDisposable: Disposable? = null
    /**
     * Set true by showProgress and false by hideProgress, and also overwritten by each
     * navigationDisabled emission.
     */
    private var isRenaming = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_robot_info_change_name, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = QuataTroViewModelImpl(RobotProxy.getInstance(), "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        cancel_btn.setDebouncedClickListener { navigateTo(RobotInfoActivity.FragmentType.SETTINGS) }
        current_name_btn.setOnClickListener { fillCurrentName(it) }
        name_et.setOnEditorActionListener(this::onEditorAction)
        change_btn.setDebouncedClickListener { onChangeButtonClick() }
    }

    private fun fillCurrentName(it: View?) {
        name_et
                .setText(viewModel.getDefaultName())
    }

    /**
     * Only the Done action submits and consumes the event; any other action returns false so the
     * editor's default handling still runs.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitRename()
            return true
        }
        return false
    }

    private fun onChangeButtonClick() {
        submitRename()
    }

    private fun submitRename() {
        val name: AppCompatEditText = name_et
        // Empty or whitespace-only text, e.g. "   ", stops here, so applyRename is never called
        // and no progress is shown.
        if (name.text.isNullOrBlank()) {
            name.error = getString(R.string.Robot_name_cannot_be_empty)
            return
        }
        // doOnError and observeOn are the Rx error callback and scheduler switch, doFinally runs once the rename ends
        val renameObservable = viewModel.applyRename(name.text.toString())
                .doOnError(this::logError)
                .ioToMainCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showProgress)
                .doFinally(this::hideProgress)

        // Both snackbar handlers anchor on cancel_btn. The first is given a predicate matching
        // TimeoutException and the second has none.
        val cancelBtn = cancel_btn
        renameDisposable = renameObservable.subscribe(this::notifyRenamedAndNavigate, CompositeErrorHandler(
                ActionSnackbarErrorHandler(cancelBtn, R.string.robot_connection_problem) { it is TimeoutException },
                ActionSnackbarErrorHandler(cancelBtn, R.string.unknown_exception)
        )::handle)
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Runs at subscribe time, before the rename work starts, and also hides the keyboard opened in
     * onResume.
     */
    private fun showProgress(d: Disposable) {
        isRenaming = true
        progressOverlay.show()
        KeyboardUtils.hideKeyboard(name_et)
    }

    private fun hideProgress() {
        isRenaming = false
        progressOverlay.hide()
    }

    /**
     * Reads name_et again at completion instead of reusing the string passed to applyRename.
     */
    private fun notifyRenamedAndNavigate() {
        EventBus.getDefault().post(RobotRenamedEvent(name_et.text.toString()))
        navigateToStart()

    }

    private fun navigateToStart() {
        // The back stack is cleared, so Back does not return to this screen after a successful
        // rename.
        navigateTo(RobotInfoActivity.FragmentType.START, clearBackStack = true)
    }

    private fun observeViewModel() {
        lockDisposable = viewModel.navigationDisabled()
                .subscribe(this::onSavingChanged)
        // After each message is resolved to a string, distinctUntilChanged drops repeats, so the
        // same error is not set twice in a row; an empty string clears the field's error in
        // showNameError.
        errorDisposable = viewModel.nameErrors().map(this::resolveMessage)
                .distinctUntilChanged()
                .subscribe(this::showNameError)
    }

    private fun onSavingChanged(disableNavigation: Boolean) {
        isRenaming = !disableNavigation
    }

    private fun resolveMessage(it: TextSource): String {
        return it.resolve(requireContext())
    }

    private fun showNameError(error: String) {
        val nameInput: AppCompatEditText = name_et
        if (error.isEmpty()) {
            nameInput.error = null
        } else {
            nameInput.error = error
        }
    }

    // This pairs with onPause, which stops the view model and releases all three subscriptions.
    override fun onResume() {
        super.onResume()
        // On the first resume the subscriptions from onViewCreated are still live, so nothing is
        // added. After a pause has disposed them, observeViewModel runs again and recreates both
        // lockDisposable and errorDisposable.
        if (lockDisposable?.isDisposed == true) observeViewModel()
        viewModel.start()
        KeyboardUtils.showKeyboard(name_et)
    }

    override fun onPause() {
        super.onPause()
        // Disposing renameDisposable cancels a rename still in progress, and its doFinally then
        // runs hideProgress.
        viewModel.stop()
        renameDisposable?.dispose()
        lockDisposable?.dispose()
        errorDisposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
