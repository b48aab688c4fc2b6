/*
 * Narrows ItemSelector to ChangeItem for choosing a variable name, with bindViewModel attaching
 * the VariableViewModel; the companion builds VariableStepImpl with no arguments.
 * VariableStepDefaults forwards only attachTo, observeItems, getSpanCount and reset to
 * ItemSelectorDelegates.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.blocks.viewmodel.VariableViewModel
import app.picker.ChangeItem
import app.support.OverridableLazy
import io.reactivex.Single

interface VariableStep: ItemSelector<ChangeItem> {
  companion object VariableStepFactory : OverridableLazy<VariableStep>({
    VariableStepImpl()
  })

  fun bindViewModel(variableViewModel: VariableViewModel)

  object VariableStepDefaults {

    fun attachTo(step: VariableStep, view: RecyclerView) {
      ItemSelector.ItemSelectorDelegates.attachTo(step, view)
    }

    // The delegate emits the step's own getItems() result, taken at call time.
    fun observeItems(step: VariableStep,context: Context): Single<List<ChangeItem>> {
      return ItemSelector.ItemSelectorDelegates.observeItems(step, context)
    }

    fun getSpanCount(step: VariableStep): Int {
      return ItemSelector.ItemSelectorDelegates.getSpanCount(step)
    }

    fun reset(step: VariableStep) {
      ItemSelector.ItemSelectorDelegates.reset(step)
    }
  }
}
