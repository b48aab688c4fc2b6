/*
 * Lets the user edit one value through a page per value kind (constant, variable, logic, text,
 * angle) and writes it back through ChangeValueViewModel. start hands the ValueEditable to the
 * model from ChangeValueViewModel.factory before launching; the activity then reads its pages,
 * lists and starting values from the model it gets from the same factory. onCreate fills each page
 * from the model and then attaches the listeners that push edits back into it. The constant field
 * and the angle bar update each other. Done or creating a variable calls applyValue and finishes
 * with RESULT_OK; the done-button and keyboard subscriptions exist only between onStart and
 * onStop.
 */
package com.garvenia.robots.screens.value

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.changevalue.ChangeValueViewModel
import app.changevalue.ChangeValueViewModel.ButtonState
import app.changevalue.ChangeValueViewModel.KeyboardVisibility
import app.changevalue.NewVariableDialog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.PagerRadioGroup
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import app.ui.selection.LinkedSingleSelectAdapter as RadioRecyclerAdapterVariables
import app.ui.selection.SingleSelectAdapter
import com.garvenia.robots.screens.arena.servo.AngleSetBar
import app.picker.BooleanItemViewHolder
import app.picker.ChangeItem
import app.picker.ChangeItem as Item
import app.errors.ToastErrorHandler
import app.support.TextWatcherUtils
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import app.support.KeyboardUtils
import app.support.Navigation
import app.support.TextSource
import app.support.ioToMainObservable
import app.support.slideLeft
import app.support.slideRight
import app.blocks.viewmodel.ValueEditable
import app.editor.views.setDebouncedClickListener

class ChangeValueActivity : BaseActivity() {

    /**
     * One entry per page the screen can show, each carrying the title text for its tab.
     */
    enum class ViewType(val screenTitle: TextSource) {
        Variable(TextSource.factory.create(R.string.variables_page_title)),
        Constant(TextSource.factory.create(R.string.constant_page_title)),
        Logic(TextSource.factory.create(R.string.logic_page_title)),
        Text(TextSource.factory.create(R.string.text_page_title)),
        Angle(TextSource.factory.create(R.string.angle_page_title))
    }

    companion object {

        private fun createIntent(context: Context): Intent {
            return Intent(context, ChangeValueActivity::class.java)
        }

        /**
         * The model must get the ValueEditable before the intent is sent, because onCreate resets
         * and reads the model at once. The context must be an AppCompatActivity, or the cast
         * throws ClassCastException.
         */
        fun start(context: Context, viewModel: ValueEditable) {
            ChangeValueViewModel.factory.get().setValueViewModel(viewModel)
            val c = context as AppCompatActivity
            Navigation.startActivity(c, createIntent(c), Navigation.makeOptions(c))
        }
    }

    /**
     * Lazy because getString needs the activity's resources, which are not ready when fields are
     * initialised.
     */
    private val infinityText by lazy { getString(R.string.infinity) }
    private val model = ChangeValueViewModel.factory.get()
    private var enabledSubscription: Disposable? = null
    private var dialogSubscription: Disposable? = null

    /**
     * A value of one character is returned unchanged; longer values lose every copy of the
     * infinity text. So typing 7 after the infinity text gives the infinity text followed by 7,
     * which comes back as 7.
     */
    private fun stripInfinityText(value: String): String {
        return when {
            value.length > 1 && value.contains(infinityText) -> value.replace(infinityText, "")
            else -> value
        }
    }

    private fun getPageView(page: ViewType): View? {
        return when (page) {
            ViewType.Constant -> findViewById(R.id.contentChangeValue)
            ViewType.Variable -> findViewById(R.id.variablesChangeValue)
            ViewType.Logic -> findViewById(R.id.logicPageChangeValue)
            ViewType.Text -> findViewById(R.id.textPageChangeValue)
            ViewType.Angle -> findViewById(R.id.angleBarChangeValue)
        }
    }

    /**
     * Runs on every edit of the constant field. Invalid text leaves customValue unchanged. When
     * stripping changed the text, the field is rewritten, which runs this method again; that
     * second pass sees no change, so it does not loop.
     */
    private fun handleConstantValueChange(s: String) {
        val strippedValue = stripInfinityText(s)

        if (model.isCustomValueValid(strippedValue)) {
            if (strippedValue != s) {
                findViewById<AppCompatEditText>(R.id.constantDialogInput)
                        .setText(SpannableStringBuilder(strippedValue))
                moveCursorToEnd()
            }

            if (model.availablePages.contains(ViewType.Angle)) {
                model.setAngle(strippedValue)
                val angleSet = findViewById<AngleSetBar>(R.id.angleSetBarChangeValue)
                // The angle bar writes back into this field on its own events, so it is only set
                // when its value really differs; this stops the two views from feeding each other.
                if (angleSet.sliderValue != strippedValue) {
                    angleSet.setValue(strippedValue)
                }
            }

            model.customValue = strippedValue

        }
    }

    /**
     * Tabs are built from availablePages with the model's current page selected. When an Angle
     * page exists, the infinity button is hidden whatever setupClickListeners decides.
     */
    private fun setupPageSelector() {
        findViewById<PagerRadioGroup>(R.id.viewsRadioSetChangeValue).let { pagerRadioGroup ->
            pagerRadioGroup.setTabs(model.availablePages, model.page)
            if (model.availablePages.contains(ViewType.Angle)) {
                findViewById<AppCompatImageView>(R.id.infinityButton).visibility = View.GONE
            }
            pagerRadioGroup.tabChangeListener = { onPageChanged(it) }
        }
    }

    private fun setupTextInput() {
        findViewById<View>(R.id.textPageChangeValue)
                ?.findViewById<AppCompatEditText>(R.id.textDialogInput)
                ?.setText(SpannableStringBuilder(model.text))
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.my_toolbar_change_value))
        findViewById<TitleActionBar>(R.id.titleActionBarChangeValue)?.apply {
            setButtonVisible(true)
            setTitle(model.getTitle(this@ChangeValueActivity))
            setButtonClickListener { onBackPressed() }
        }
    }

    /**
     * Both lists use the same selectedVariable and report picks through setVariableValue. This
     * also runs again after the new-variable dialog closes, so the lists are rebuilt from the
     * re-read user variables.
     */
    private fun setupAdapters() {
        val firstList = findViewById<RecyclerView>(R.id.builtInVariablesListChangeValue).apply {
            this.adapter = RadioRecyclerAdapterVariables(model.builtInVariables, model.selectedVariable, { model.setVariableValue(it) }, BooleanItemViewHolder.getFactory())
        }

        val secondList = findViewById<RecyclerView>(R.id.userVariablesListChangeValue).apply {
            this.adapter = RadioRecyclerAdapterVariables(model.userVariables, model.selectedVariable, { model.setVariableValue(it) }, BooleanItemViewHolder.getFactory())

        }

        // Unchecked casts; they hold only because both adapters were created just above.
        val firstAdapter = firstList.adapter as RadioRecyclerAdapterVariables<Item>
        val secondAdapter = secondList.adapter as RadioRecyclerAdapterVariables<Item>

        // Both lists share one selection, so each adapter knows the other.
        firstAdapter.setLinkedAdapter(secondAdapter)
        secondAdapter.setLinkedAdapter(firstAdapter)
    }

    /**
     * Falls back to position 0 when the field has no text.
     */
    private fun moveCursorToEnd() {
        findViewById<AppCompatEditText>(R.id.constantDialogInput).let {
            it.setSelection(it.text?.length ?: 0)
        }
    }

    private fun updateDoneEnabled(state: ButtonState) {
        val enabled = when (state) {
            ButtonState.ENABLE -> true
            ButtonState.DISABLE -> false
        }
        findViewById<AppCompatImageView>(R.id.doneButton).isEnabled = enabled
    }

    private fun updateDialogVisibility(visibility: KeyboardVisibility) {
        when (visibility) {
            KeyboardVisibility.SHOW -> KeyboardUtils.showKeyboard(findViewById(R.id.constantDialogInput))
            KeyboardVisibility.HIDE -> KeyboardUtils.hideKeyboard(findViewById(R.id.constantDialogInput))
        }
    }

    private fun handleTextValueChange(s: String) {
        model.text = s
    }

    private fun observeEnabled() {
        enabledSubscription = model.buttonState
                .ioToMainObservable()
                .subscribe(
                        this::updateDoneEnabled,
                        ToastErrorHandler(this)::handle
                )
    }

    private fun observeDialog() {
        dialogSubscription = model.keyboardVisibility
                .ioToMainObservable()
                .subscribe(
                        this::updateDialogVisibility,
                        ToastErrorHandler(this)::handle
                )
    }

    /**
     * The old page view must be looked up before model.page changes. A target with a lower index
     * than the current page slides left; anything else slides right, including reselecting the
     * same page. Example with pages Variable, Constant, Angle: going from Angle (index 2) to
     * Variable (index 0) gives 2 > 0, so slideLeft.
     */
    private fun onPageChanged(page: ViewType) {
        val oldView = getPageView(model.page)
        val newView = getPageView(page)
        if (model.availablePages.indexOf(model.page) > model.availablePages.indexOf(page)) {
            slideLeft(oldView, newView)
        } else {
            slideRight(oldView, newView)
        }
        model.page = page
    }

    /**
     * setText still passes through the field's input filter and then the text watcher, so the
     * model gets the value through handleConstantValueChange.
     */
    private fun resetToInfinity() {
        findViewById<AppCompatEditText>(R.id.constantDialogInput).setText(SpannableStringBuilder(infinityText))
    }

    /**
     * Reads the constant field's text, so it must run after setupConstantInput has filled it.
     */
    private fun loadStartingAngle() {
        findViewById<AngleSetBar>(R.id.angleSetBarChangeValue).apply {
            startingAngle = this@ChangeValueActivity.findViewById<View>(R.id.contentChangeValue)
                    ?.findViewById<AppCompatEditText>(R.id.constantDialogInput)?.text.toString()
        }
    }

    /**
     * The starting value is set before the filter is installed, so it is not checked by it. The
     * filter builds the text the edit would produce; for example, dest "12" with destStart and
     * destEnd both 2 and src "3" gives "123". If the model rejects that text, the filter returns
     * "" and the edit is dropped; returning null keeps the edit. The whole text is then selected,
     * so the first keystroke replaces it.
     */
    private fun setupConstantInput() {

        findViewById<View>(R.id.contentChangeValue)?.let {
            it.findViewById<AppCompatEditText>(R.id.constantDialogInput)?.apply {
                setText(SpannableStringBuilder(model.customValue))
            }
            it.findViewById<AppCompatTextView>(R.id.unitChangeValue)?.apply {
                text = model.unit
            }
            // Rejects any edit that would leave an invalid value.
            it.findViewById<AppCompatEditText>(R.id.constantDialogInput)?.filters = arrayOf(InputFilter { src, start, end, dest, destStart, destEnd ->
                val currentValue = "$dest".substring(0, destStart) + src + "$dest".substring(destEnd)
                val strippedValue = stripInfinityText(currentValue)

                if (model.isCustomValueValid(strippedValue)) {
                    null
                } else {
                    ""
                }
            })
            it.findViewById<AppCompatEditText>(R.id.constantDialogInput)?.inputType = model.inputType
            it.findViewById<EditText>(R.id.constantDialogInput)
                    ?.setSelection(0, findViewById<AppCompatEditText>(R.id.constantDialogInput)
                            ?.text
                            ?.length ?: 0)
        }


    }

    @SuppressLint("CheckResult")
    private fun setupClickListeners() {
        // Commits the edit to the model before reporting RESULT_OK and closing.
        findViewById<AppCompatImageView>(R.id.doneButton).setDebouncedClickListener {
            model.applyValue()
            setResult(Activity.RESULT_OK)
            finish()
        }

        findViewById<VectorCompatTextView>(R.id.newVariableButton).setDebouncedClickListener {
            // A blank name does nothing, and the dialog only closes. Any other name is added,
            // selected, applied and ends the screen with RESULT_OK.
            NewVariableDialog(this, model.sourceModel.project) { name ->
                if (name != "") {
                    model.addVariable(ChangeItem(name, R.string.empty, R.string.empty))
                    model.setVariableValue(ChangeItem(name, R.string.empty, R.string.empty))
                    setResult(Activity.RESULT_OK)
                    model.applyValue()
                    finish()
                }

            }.apply {
                // Runs on every dismiss, including after a successful add, so the variable lists
                // match the model's user variables.
                setOnDismissListener { model.readUserVariables(); setupAdapters() }
            }.show()
        }

        findViewById<AngleSetBar>(R.id.angleSetBarChangeValue).let { angleSet ->
            CompositeDisposable().add(
                    angleSet.events
                            .subscribe {
                                // The model always gets the slider value. The constant field is
                                // only rewritten when an Angle page exists, and that rewrite goes
                                // back through handleConstantValueChange.
                                model.setAngle(angleSet.sliderValue)

                                if (model.availablePages.contains(ViewType.Angle)) {
                                    findViewById<AppCompatEditText>(R.id.constantDialogInput)
                                            .setText(SpannableStringBuilder(angleSet.sliderValue))
                                    moveCursorToEnd()
                                }
                            }
            )
        }

        // Watchers are attached here, after onCreate has filled both fields, so filling the fields
        // does not call the handlers.
        findViewById<AppCompatEditText>(R.id.constantDialogInput).let { editText ->
            TextWatcherUtils.addListener(editText, this::handleConstantValueChange)
        }

        findViewById<AppCompatEditText>(R.id.textDialogInput).let { editText ->
            TextWatcherUtils.addListener(editText, this::handleTextValueChange)
        }

        // The infinity button is only offered when the model accepts the infinity text as a
        // constant.
        if (model.isCustomValueValid(infinityText)) {
            findViewById<AppCompatImageView>(R.id.infinityButton).setDebouncedClickListener {
                resetToInfinity()
            }
        } else {
            findViewById<AppCompatImageView>(R.id.infinityButton).visibility = View.GONE
        }

    }

    /**
     * The logic list is only built when a Logic page exists. Item add animations are shortened to
     * 75 ms.
     */
    private fun setupLogicList() {
        if (model.availablePages.contains(ViewType.Logic)) {
            findViewById<View>(R.id.logicPageChangeValue)?.findViewById<RecyclerView>(R.id.itemSetChangeValue)?.apply {
                this.adapter = SingleSelectAdapter(model.logicItems, model.selectedLogic, { model.setLogicValue(it) }, BooleanItemViewHolder.getFactory())
            }

            findViewById<View>(R.id.logicPageChangeValue)?.findViewById<RecyclerView>(R.id.itemSetChangeValue)?.itemAnimator?.addDuration = 75
        }
    }

    /**
     * Only the model's current page is made visible here; tab changes are handled by
     * onPageChanged.
     */
    private fun showCurrentPage() {
        when (model.page) {
            ViewType.Variable -> findViewById<View>(R.id.variablesChangeValue)?.visibility = View.VISIBLE
            ViewType.Constant -> findViewById<View>(R.id.contentChangeValue)?.visibility = View.VISIBLE
            ViewType.Logic -> findViewById<View>(R.id.logicPageChangeValue)?.visibility = View.VISIBLE
            ViewType.Text -> findViewById<View>(R.id.textPageChangeValue)?.visibility = View.VISIBLE
            ViewType.Angle -> findViewById<View>(R.id.angleBarChangeValue)?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_value)
        // reset runs before anything reads the model, so every page and list starts from state
        // that is reset.
        model.reset()
        showCurrentPage()
        setupPageSelector()
        setupAdapters()
        setupLogicList()
        setupToolbar()
        setupConstantInput()
        setupTextInput()
        loadStartingAngle()
        setupClickListeners()
    }

    /**
     * New subscriptions are made on each start, because onStop disposes of the old ones.
     */
    override fun onStart() {
        super.onStart()
        observeEnabled()
        observeDialog()
    }

    override fun onStop() {
        super.onStop()
        enabledSubscription?.dispose()
        dialogSubscription?.dispose()
    }

}
