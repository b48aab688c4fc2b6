package app.changevalue

import android.content.Context
import android.text.InputType
import app.blocks.Angle
import app.blocks.Constant
import app.blocks.Expression
import app.blocks.TextValue
import app.blocks.Variable
import app.blocks.viewmodel.AbstractExpressionViewModel
import app.blocks.viewmodel.ConstantValueViewModel
import app.blocks.viewmodel.ValueEditable
import app.blocks.viewmodel.VariableViewModel
import app.model.Project
import app.picker.ChangeItem
import app.project.RobotApi
import app.support.OverridableLazy
import app.support.parseNumber
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity.ViewType
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * State of the value screen (ChangeValueActivity) for one block slot: the page (kind of value) and
 * what each page holds. setValueViewModel hands the slot over before the screen starts; reset reads
 * its current value; applyValue writes the value of the current page back into the block.
 */
class ChangeValueViewModel {
    enum class ButtonState { ENABLE, DISABLE }
    enum class KeyboardVisibility { SHOW, HIDE }

    /** The project being edited, where the user's own variables are kept. */
    class SourceModel {
        val project: Project get() = RobotApi.value.currentState
    }

    val sourceModel = SourceModel()

    private lateinit var valueViewModel: ValueEditable
    private val buttonSubject = BehaviorSubject.createDefault(ButtonState.DISABLE)
    private val keyboardSubject = BehaviorSubject.createDefault(KeyboardVisibility.HIDE)
    private var angle = ""

    val buttonState: Observable<ButtonState> = buttonSubject
    val keyboardVisibility: Observable<KeyboardVisibility> = keyboardSubject

    val availablePages: List<ViewType> get() = valueViewModel.getValueOptions()

    var page = ViewType.Constant
        set(value) {
            field = value
            keyboardSubject.onNext(if (value == ViewType.Constant) KeyboardVisibility.SHOW else KeyboardVisibility.HIDE)
            updateButton()
        }

    var customValue = ""
        set(value) {
            field = value
            updateButton()
        }

    var text = ""
        set(value) {
            field = value
            updateButton()
        }

    val builtInVariables = VariableViewModel.variableNames.map { variableItem(it) }
    val userVariables = mutableListOf<ChangeItem>()
    var selectedVariable: ChangeItem? = null
        private set

    val logicItems = ConstantValueViewModel.booleanLabels.map { ChangeItem(it, R.string.empty, R.string.empty) }
    var selectedLogic: ChangeItem? = null
        private set

    private val isDecimal get() = valueViewModel.getStyle().isDecimal
    private val min: Int? get() = valueViewModel.getStyle().min
    private val max: Int? get() = valueViewModel.getStyle().max

    val unit: CharSequence get() = valueViewModel.getStyle().unit ?: ""

    /** A number keyboard, with a minus where the value may be negative and a point for decimals. */
    val inputType: Int
        get() = InputType.TYPE_CLASS_NUMBER or
            (if (min.let { it == null || it < 0 }) InputType.TYPE_NUMBER_FLAG_SIGNED else 0) or
            (if (isDecimal) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0)

    fun setValueViewModel(viewModel: ValueEditable) {
        valueViewModel = viewModel
    }

    /** Starts on the page of the slot's current value, with that value in it. */
    fun reset() {
        val expression = (valueViewModel as? AbstractExpressionViewModel)?.expression
        val current = valueViewModel.getText()
        userVariables.clear()
        userVariables.addAll(sourceModel.project.user_variables.orEmpty().map { variableItem(it) })
        selectedVariable = (builtInVariables + userVariables).firstOrNull { expression is Variable && it.title == current }
        selectedLogic = when {
            expression is Constant && expression.isTrue() -> logicItems[0]
            expression is Constant && expression.isFalse() -> logicItems[1]
            else -> null
        }
        customValue = if (expression is Constant && selectedLogic == null || expression is Angle) current else ""
        angle = if (expression is Angle) current else ""
        text = if (expression is TextValue) current else ""
        page = pageOf(expression).takeIf { it in availablePages } ?: availablePages.first()
    }

    fun getTitle(context: Context): String = page.screenTitle.resolve(context)

    /**
     * Whether the number field may hold this text: the infinity sign where the value is bounded
     * below only, else digits (up to three decimals where the value is decimal) within the
     * value's limits. An empty field and a lone minus pass, as steps of typing.
     */
    fun isCustomValueValid(value: String): Boolean {
        if (value == INFINITY) return min != null && max == null
        if (value.isEmpty()) return true
        if (value == "-") return min.let { it == null || it < 0 }
        val pattern = if (isDecimal) "-?\\d+([.,]\\d{0,3})?" else "-?\\d+"
        if (!value.matches(Regex(pattern))) return false
        val number = value.replace(",", ".").toDoubleOrNull() ?: return false
        val stored = if (isDecimal) number * 1000 else number
        return stored >= Int.MIN_VALUE + 2 && stored <= Int.MAX_VALUE &&
            min.let { it == null || number >= it } && max.let { it == null || number <= it }
    }

    fun setAngle(value: String) {
        angle = value
        updateButton()
    }

    fun setVariableValue(item: ChangeItem) {
        selectedVariable = item
        updateButton()
    }

    /** After NewVariableDialog: the user's variables as the project now holds them (a deleted one is no longer chosen). */
    fun readUserVariables() {
        userVariables.retainAll { it.title in sourceModel.project.user_variables.orEmpty() }
        if (selectedVariable != null && selectedVariable !in builtInVariables + userVariables) selectedVariable = null
        updateButton()
    }

    /** A variable just made with NewVariableDialog joins the user's variables. */
    fun addVariable(item: ChangeItem) {
        if (userVariables.none { it.title == item.title }) userVariables.add(item)
    }

    fun setLogicValue(item: ChangeItem) {
        selectedLogic = item
        updateButton()
    }

    fun applyValue() {
        valueViewModel.setValue(valueOf(page) ?: return)
    }

    /** The value of a page, or null while the page holds none that can be written. */
    private fun valueOf(page: ViewType): Expression? = when (page) {
        ViewType.Constant -> when {
            customValue == INFINITY -> Constant.infinityConstant()
            isNumber(customValue) -> Constant(customValue.parseNumber(isDecimal))
            else -> null
        }
        ViewType.Angle -> if (isNumber(angle)) Angle(angle.parseNumber(isDecimal)) else null
        ViewType.Variable -> selectedVariable?.let { Variable(it.title) }
        ViewType.Logic -> selectedLogic?.let { if (it == logicItems[0]) Constant.trueConstant() else Constant.falseConstant() }
        ViewType.Text -> if (text.isNotEmpty()) TextValue(text) else null
    }

    private fun isNumber(value: String) = value.replace(",", ".").toDoubleOrNull() != null

    private fun updateButton() {
        if (!::valueViewModel.isInitialized) return
        buttonSubject.onNext(if (valueOf(page) != null) ButtonState.ENABLE else ButtonState.DISABLE)
    }

    private fun pageOf(expression: Expression?) = when {
        expression is Angle -> ViewType.Angle
        expression is Variable -> ViewType.Variable
        expression is TextValue -> ViewType.Text
        expression is Constant && selectedLogic != null -> ViewType.Logic
        else -> ViewType.Constant
    }

    private fun variableItem(name: String) = ChangeItem(name, R.string.empty, R.string.info_variable_tutorial_name)

    companion object : OverridableLazy<ChangeValueViewModel>({ ChangeValueViewModel() }) {
        /** The text of an infinite value in the number field (R.string.infinity). */
        const val INFINITY = "\u221e"
    }
}
