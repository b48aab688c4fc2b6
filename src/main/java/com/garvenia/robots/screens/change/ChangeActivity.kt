/*
 * Shows a picker screen where the user changes one value of a block, such as an operator, sensor,
 * color, image, note, melody, button or variable, with the kind taken from a StepType extra in the
 * launching Intent. The Launcher companion builds a step, binds it to the caller's view model and
 * starts the activity, passing only the step's type. onCreate picks a layout from that type, and a
 * lazily built ScreenBinder pairs the matching step with a view holder factory. ScreenBinder fills
 * either two linked lists for variables or one chooser list from an Rx subscription, and the
 * change button calls applyResult and finishes with RESULT_OK.
 */
package com.garvenia.robots.screens.change

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.blocks.viewmodel.InputViewModel
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.MelodyViewModel
import app.blocks.viewmodel.NoteViewModel
import app.blocks.viewmodel.OperatorParent
import app.blocks.viewmodel.OutputViewModel
import app.blocks.viewmodel.ResultButtonViewModel
import app.blocks.viewmodel.TextButtonViewModel
import app.blocks.viewmodel.VariableViewModel
import app.changevalue.NewVariableDialog
import app.devices.DeviceViewHolder
import app.editor.picker.ButtonModePicker
import app.editor.picker.ButtonPicker
import app.editor.picker.ColorPicker
import app.editor.picker.DevicePicker
import app.editor.picker.ImagePicker
import app.editor.picker.MelodyPicker
import app.editor.picker.NotePicker
import app.editor.picker.OperatorPicker
import app.editor.picker.PresenterStep
import app.editor.picker.ItemSelector as SelectableStep
import app.editor.picker.ItemSelector.ItemType as StepType
import app.editor.picker.SensorStep
import app.editor.picker.VariableStep
import app.editor.views.setDebouncedClickListener
import app.info.ListItem
import app.picker.BooleanItemViewHolder
import app.picker.ButtonColorViewHolder
import app.picker.ButtonModeViewHolder
import app.picker.ChangeImageViewHolder
import app.picker.ChangeItem
import app.picker.ColorViewHolder
import app.picker.NoteViewHolder
import app.picker.OperatorViewHolder
import app.picker.SongViewHolder
import app.project.RobotApi
import app.support.ioToMainSingle
import app.support.options
import app.support.start
import app.ui.selection.LinkedSingleSelectAdapter
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import base.BaseActivity
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import io.reactivex.disposables.Disposable

class ChangeActivity : BaseActivity() {

    /**
     * Lazy, so buildScreen runs on first access, after the Intent is available; setupToolbar is
     * that first access, and because the binder calls findViewById it has to come after
     * setContentView.
     */
    private val screen: ScreenBinder<out ListItem> by lazy { buildScreen() }
    /**
     * Used only to hand currentState to NewVariableDialog.
     */
    val root: RobotApi by lazy { RobotApi.Default.get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The variable layout has availableList, suggestedList and new_var_dialog, and the
        // expression layout has chooserList. ScreenBinder branches on the step's own getType(),
        // which must agree with this extra, or its findViewById lookups find nothing.
        if (readViewModel() == StepType.VARIABLE) {
            setContentView(R.layout.activity_change_variable)
        } else {
            setContentView(R.layout.activity_change_expression)
        }

        setupToolbar()

        screen.loadItems()
        screen.bindChangeButton()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The disposable stays null on the variable screen because loadItems subscribes nothing
        // there, hence the safe call.
        screen.disposable?.dispose()
    }

    private fun readViewModel(): StepType {
        // With as?, an extra of another type becomes null as well, so a missing or wrong extra
        // makes onCreate throw IllegalStateException.
        return intent.getSerializableExtra(Launcher.EXTRA_VIEW_MODEL) as? StepType
            ?: throw IllegalStateException("Must have ChangeScreenViewModel in starting Intent")
    }

    /**
     * With no else branch this when compiles only if it lists every StepType, so adding a StepType
     * requires a branch here.
     */
    private fun buildScreen(): ScreenBinder<out ListItem> = when (readViewModel()) {
        StepType.OPERATOR -> ScreenBinder(
                viewModel= OperatorPicker.create(),
                viewHolderFactory = OperatorViewHolder.Factory
        )

        // Sensor, presenter and variable steps share the BooleanItemViewHolder factory.
        StepType.SENSOR -> ScreenBinder(
            viewModel = SensorStep.factory(),
            viewHolderFactory = BooleanItemViewHolder.getFactory()
        )

        StepType.PRESENTER -> ScreenBinder(
            viewModel = PresenterStep.factory(),
            viewHolderFactory = BooleanItemViewHolder.getFactory()
        )

        StepType.VARIABLE -> ScreenBinder(
            viewModel = VariableStep.factory(),
            viewHolderFactory = BooleanItemViewHolder.getFactory()
        )

        StepType.COLOR -> ScreenBinder(
                viewModel = ColorPicker.factory(),
                viewHolderFactory = ColorViewHolder.getFactory()
        )

        StepType.IMAGE -> ScreenBinder(
                viewModel = ImagePicker.create(),
                viewHolderFactory = ChangeImageViewHolder.Factory
        )

        StepType.NOTE -> ScreenBinder(
                viewModel = NotePicker.create(),
                viewHolderFactory = NoteViewHolder.Factory
        )

        StepType.MELODY -> ScreenBinder(
                viewModel = MelodyPicker.create(),
                viewHolderFactory = SongViewHolder.Factory
        )

        StepType.BUTTON -> ScreenBinder(
                viewModel = ButtonPicker.factory(),
                viewHolderFactory = ButtonColorViewHolder.getFactory()
        )

        StepType.BUTTON_MODE -> ScreenBinder(
                viewModel = ButtonModePicker.factory(),
                viewHolderFactory = ButtonModeViewHolder.getFactory()
        )

        StepType.DEVICE_INPUT -> ScreenBinder(
            viewModel = DevicePicker.factory(),
            viewHolderFactory = DeviceViewHolder.factory
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The title bar is optional: if the layout lacks it, no title or back button is set up.
        findViewById<TitleActionBar>(R.id.titleActionBar)?.apply {
            setButtonVisible(true)

            // getSelectedIndex returns the step's title resource id, so a string resource id is
            // passed here.
            setTitle(screen.getSelectedIndex())

            setButtonClickListener {
                // Back goes through onBackPressed without setResult, so the caller gets the
                // activity's default RESULT_CANCELED.
                onBackPressed()
            }
        }
    }

    /**
     * T ties the step and the view holder factory to one item type; being inner, the binder uses
     * the activity's findViewById, setResult and finish.
     */
    private inner class ScreenBinder<T : ListItem>(
            private val viewModel: SelectableStep<T>,
            private val viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<T>
    ) {
        /**
         * Set only by loadItems on the non-variable path.
         */
        var disposable: Disposable? = null
            private set

        fun bindChangeButton() {
            val button = findViewById<AppCompatImageView>(R.id.buChange)
            button.setDebouncedClickListener {
                // Only a result code is returned, with no data Intent, so the caller receives
                // nothing but RESULT_OK.
                viewModel.applyResult()
                setResult(Activity.RESULT_OK)
                finish()
            }
            // Only the variable layout contains new_var_dialog; in the expression layout this
            // lookup would find nothing.
            if(viewModel.getType() == StepType.VARIABLE) {
                val newVarButton = findViewById<VectorCompatTextView>(R.id.new_var_dialog)
                newVarButton.setDebouncedClickListener {
                    NewVariableDialog(
                        this@ChangeActivity,
                        root.currentState
                    ) {
                            varName ->
                        if (varName != "") {
                            viewModel.addItem(ChangeItem(varName, R.string.empty, R.string.empty))
                            // A second ChangeItem with the same name and empty string ids is
                            // passed as the selection, then the result is applied and the screen
                            // closes without the user pressing change.
                            viewModel.selectItem(
                                ChangeItem(
                                    varName,
                                    R.string.empty,
                                    R.string.empty
                                )
                            )
                            // Here setResult comes before applyResult, the reverse of the change
                            // button; both run before finish, so the result code is still
                            // delivered.
                            setResult(Activity.RESULT_OK)
                            viewModel.applyResult()
                            finish()
                        }
                    }.show()
                }
            }
        }

        /**
         * The annotation only silences a lint warning about indentation.
         */
        @SuppressLint("SuspiciousIndentation")
        fun loadItems() {
            // reset runs before any items or the selection are read for the lists below.
            viewModel.reset()
            if(viewModel.getType() == StepType.VARIABLE) {
                // The variable path binds synchronously and stores no disposable.
                val availableList = findViewById<RecyclerView>(R.id.availableList)
                availableList.setAdapter(
                    LinkedSingleSelectAdapter(
                        viewModel.getAvailableItems(), viewModel.getSelectedItem(),
                        viewModel::setSelectedItem,
                        viewHolderFactory)
                )
                val suggestedList = findViewById<RecyclerView>(R.id.suggestedList)
                suggestedList.setAdapter(
                    LinkedSingleSelectAdapter(
                        viewModel.getSuggestedItems(), viewModel.getSelectedItem(),
                        viewModel::setSelectedItem,
                        viewHolderFactory)
                )
                (availableList.adapter as LinkedSingleSelectAdapter<T>).setLinkedAdapter(
                    (suggestedList.adapter as LinkedSingleSelectAdapter<T>)
                )
                (suggestedList.adapter as LinkedSingleSelectAdapter<T>).setLinkedAdapter(
                    (availableList.adapter as LinkedSingleSelectAdapter<T>)
                )

            } else {
                // The subscription is kept so onDestroy can dispose it; each emitted list rebuilds
                // the chooser adapter.
                disposable = viewModel.observeItems(this@ChangeActivity)
                    .ioToMainSingle()
                    .subscribe { items -> onListChanged(items) }
            }
        }

        fun getSelectedIndex(): Int = viewModel.getTitleResId()

        private fun onListChanged(items: List<T>?) {
            // A null list is treated as empty, which disables the change button and shows the
            // warning.
            bindList(items ?: emptyList())
        }

        private fun bindList(items: List<T>) {
            val chooserList = findViewById<RecyclerView>(R.id.chooserList)

            (chooserList.layoutManager as? GridLayoutManager)?.setSpanCount(viewModel.spanCount)

            // A new adapter is created on each call, built from the step's current selection and
            // feeding selections back through setSelectedItem.
            chooserList.setAdapter(
                    SingleSelectAdapter(
                            items, viewModel.getSelectedItem(),
                            viewModel::setSelectedItem,
                            viewHolderFactory
                    )
            )
            // Change animations, which run when an item's selection toggles, take 75 ms; if there
            // is no item animator this is skipped.
            chooserList.itemAnimator?.changeDuration = 75

            // attachTo runs after the adapter is set, so the step sees the list already populated.
            viewModel.attachTo(chooserList)

            // Nothing here re-enables the button, so once a list arrives empty, change stays
            // disabled.
            if(items.isEmpty()) {
                findViewById<AppCompatImageView>(R.id.buChange).isEnabled = false
                findViewById<AppCompatTextView>(R.id.change_item_warning).visibility = View.VISIBLE
            }
        }
    }

    companion object Launcher {
        /**
         * Key for the StepType extra; only the type travels in the Intent, never the step object.
         */
        private const val EXTRA_VIEW_MODEL: String = "view_model"

        /**
         * Each start method creates a fresh step, binds the caller's view model to it and hands it
         * to startActivity, which uses only getType().
         */
        fun startNote(context: Context, noteViewModel: NoteViewModel) {
            NotePicker.create().also { step ->
                step.bindViewModel(noteViewModel)
                startActivity(context, step)
            }
        }

        fun startMelody(context: Context, melodyViewModel: MelodyViewModel) {
            MelodyPicker.create().also { step ->
                step.bindViewModel(melodyViewModel)
                startActivity(context, step)
            }
        }

        fun startOperator(context: Context, operatorViewModel: OperatorParent) {
            OperatorPicker.create().also { step ->
                step.bindViewModel(operatorViewModel)
                startActivity(context, step)
            }
        }

        fun startVariable(context: Context, variableViewModel: VariableViewModel) {
            VariableStep.factory().also { step ->
                step.bindViewModel(variableViewModel)
                startActivity(context, step)
            }
        }
        
        fun startResult(context: Context, resultViewModel: InputViewModel) {
            // Sensor and presenter steps are bound with bindResult and bindOutput instead of
            // bindViewModel.
            SensorStep.factory().also { step ->
                step.bindResult(resultViewModel)
                startActivity(context, step)
            }
        }

        fun startOutput(context: Context, outputViewModel: OutputViewModel) {
            PresenterStep.factory().also { step ->
                step.bindOutput(outputViewModel)
                startActivity(context, step)
            }
        }

        fun startImage(context: Context, imageViewModel: ImageViewModel) {
            ImagePicker.create().also { step ->
                step.bindViewModel(imageViewModel)
                startActivity(context, step)
            }
        }

        fun startButton(context: Context, buttonViewModel: TextButtonViewModel) {
            ButtonPicker.factory().also { step ->
                step.bindViewModel(buttonViewModel)
                startActivity(context, step)
            }

        }

        fun startButtonMode(context: Context, buttonModeViewModel: ResultButtonViewModel) {
            ButtonModePicker.factory().also { step ->
                step.bindViewModel(buttonModeViewModel)
                startActivity(context, step)
            }

        }

        private fun startActivity(context: Context, step: SelectableStep<*>) {
            // The cast requires an AppCompatActivity; any other Context, such as an application
            // context, throws ClassCastException.
            val activity = context as AppCompatActivity
            val intent = createIntent(activity, step.getType())
            val options = activity.options()
            activity.start(intent, options)
        }

        private fun createIntent(context: Context, step: StepType): Intent {
            return Intent(context, ChangeActivity::class.java).apply {
                // readViewModel reads this back with getSerializableExtra under the same key.
                putExtra(EXTRA_VIEW_MODEL, step)
            }
        }
    }
}
