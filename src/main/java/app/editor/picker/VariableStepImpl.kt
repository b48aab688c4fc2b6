/*
 * Holds an editable list of names for a variable block: the built-in
 * VariableViewModel.variableNames followed by the translator's port names. Selection is kept only
 * as a name string; bindViewModel sets it from the expression, selectItem and setSelectedItem
 * replace it, and applyResult writes a ReadOnlyVariable with that name. reset rebuilds the list
 * from both sources, dropping anything added through addItem.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.blocks.ReadOnlyVariable
import app.blocks.viewmodel.VariableViewModel
import app.picker.ChangeItem
import app.project.RobotApi
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import io.reactivex.Single

class VariableStepImpl: VariableStep {

  /**
   * init reads portNames, so this lazy value is fetched during construction.
   */
  val translator by lazy { RobotApi.getInstance() }

  private lateinit var variableViewModel: VariableViewModel
  /**
   * getSelectedItem and applyResult throw UninitializedPropertyAccessException until bindViewModel
   * or a selection sets this.
   */
  private lateinit var variableName: String

  private var allVariables: List<ChangeItem>
  private var items: MutableList<ChangeItem>

  init {
    // Built-in names come first; with variableNames x, y and portNames A1 the list is x, y, A1,
    // and a null portNames adds nothing.
    allVariables = VariableViewModel.variableNames.map {
      ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
    } +
        translator.portNames?.map {
          ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
        }.orEmpty()

    // A mutable copy, so addItem grows items without touching allVariables.
    items = allVariables.toMutableList()
  }

  override val spanCount: Int
    get() = VariableStep.VariableStepDefaults.getSpanCount(this)

  override fun getSelectedItem(): ChangeItem? {
    // Matches by title, taking the first hit; null when the bound name is in neither source.
    return items.firstOrNull { it.title == variableName }
  }

  override fun setSelectedItem(item: ChangeItem) {
    variableName = item.title
  }

  override fun getType(): ItemSelector.ItemType {
    return ItemSelector.ItemType.VARIABLE
  }

  override fun getTitleResId(): Int {
    return R.string.change_variable_title
  }

  override fun getItems(): List<ChangeItem> {
    // Returns the live list itself, so later addItem calls show up through it.
    return items
  }

  override fun bindViewModel(variableViewModel: VariableViewModel) {
    this.variableViewModel = variableViewModel
    variableName = variableViewModel.expression.name
  }

  override fun observeItems(context: Context): Single<List<ChangeItem>> {
    // Through the defaults this emits the same items instance getItems returns.
    return VariableStep.VariableStepDefaults.observeItems(this, context)
  }

  override fun addItem(item: ChangeItem) {
    // Appends even when the title already exists.
    items.add(item)
  }

  override fun getAvailableItems(): List<ChangeItem> {
    // Built-in names only, rebuilt on each call.
    return VariableViewModel.variableNames.map {
      ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
    }
  }

  override fun getSuggestedItems(): List<ChangeItem> {
    // Port names only; empty when the translator has none.
    return translator.portNames?.map {
      ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
    } ?: listOf()
  }

  override fun selectItem(item: ChangeItem) {
    // Stores the title without checking that it is in items.
    variableName = item.title
  }

  override fun applyResult() {
    variableViewModel.setValue(ReadOnlyVariable(variableName))
  }

  override fun reset() {
    // The delegate does nothing, so the rebuild below does the work, rereading both sources to
    // pick up names that changed since construction.
    VariableStep.VariableStepDefaults.reset(this)
    allVariables = VariableViewModel.variableNames.map {
      ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
    } +
        translator.portNames?.map {
          ChangeItem(title = it, infoTutorialName = TextSource.fromResource(R.string.info_variable_tutorial_name))
        }.orEmpty()

    items = allVariables.toMutableList()
  }

  override fun attachTo(view: RecyclerView) {
    VariableStep.VariableStepDefaults.attachTo(this, view)
  }

}
