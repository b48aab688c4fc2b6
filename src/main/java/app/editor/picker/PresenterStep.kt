/*
 * Narrows ItemSelector to ChangeItem for picking the presenter an output uses, and adds bindOutput
 * to attach the OutputViewModel. The companion builds PresenterStepImpl from
 * PresenterProvider.PROVIDER.value. PresenterStepDefaults forwards each call unchanged to
 * ItemSelectorDelegates, so an implementation that overrides a member can still reach the shared
 * default.
 */
package app.editor.picker

import androidx.recyclerview.widget.RecyclerView
import app.blocks.viewmodel.OutputViewModel
import app.picker.ChangeItem
import app.robot.PresenterProvider
import app.support.OverridableLazy

/**
 * This is ViewModel/Model for step of creating output
 */
interface PresenterStep: ItemSelector<ChangeItem> {
    /**
     * The named companion extends OverridableLazy, handing it a lambda that wires
     * PresenterStepImpl to the provider's current value.
     */
    companion object PresenterStepFactory : OverridableLazy<PresenterStep>({
        PresenterStepImpl(PresenterProvider.PROVIDER.value)
    })

    /**
     * PresenterStepImpl reads what this stores in getTitleResId, observeItems and applyResult, so
     * it must be called before those.
     */
    fun bindOutput(outputViewModel: OutputViewModel)

    /**
     * PresenterStep is an ItemSelector<ChangeItem>, so the delegates' generic Item resolves to
     * ChangeItem here.
     */
    object PresenterStepDefaults {
        fun addItem(step: PresenterStep, item: ChangeItem) {
            ItemSelector.ItemSelectorDelegates.addItem(step, item)
        }

        fun getItems(step: PresenterStep): List<ChangeItem> {
            return ItemSelector.ItemSelectorDelegates.getItems(step)
        }

        fun attachTo(step: PresenterStep, view: RecyclerView) {
            ItemSelector.ItemSelectorDelegates.attachTo(step, view)
        }

        fun getAvailableItems(step: PresenterStep): List<ChangeItem> {
            return ItemSelector.ItemSelectorDelegates.getAvailableItems(step)
        }

        fun getSuggestedItems(step: PresenterStep): List<ChangeItem> {
            return ItemSelector.ItemSelectorDelegates.getSuggestedItems(step)
        }

        fun selectItem(step: PresenterStep, item: ChangeItem) {
            ItemSelector.ItemSelectorDelegates.selectItem(step, item)
        }

        fun reset(step: PresenterStep) {
            ItemSelector.ItemSelectorDelegates.reset(step)
        }
    }
}
