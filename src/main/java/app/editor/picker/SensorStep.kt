/*
 * Narrows ItemSelector to ChangeItem for choosing the sensor an input reads, adding bindResult to
 * attach the InputViewModel. The companion builds SensorStepImpl from the SensorSource and
 * SensorTranslator instances. SensorStepDefaults forwards each call unchanged to
 * ItemSelectorDelegates, so overriding implementations can still call the shared defaults.
 */
package app.editor.picker

import androidx.recyclerview.widget.RecyclerView
import app.blocks.viewmodel.InputViewModel
import app.picker.ChangeItem
import app.robot.SensorSource
import app.sensor.SensorTranslator
import app.support.OverridableLazy

interface SensorStep: ItemSelector<ChangeItem> {
  companion object SensorStepFactory : OverridableLazy<SensorStep>({
    SensorStepImpl(
      sensorsProvider = SensorSource.getInstance(),
      sensorTranslator = SensorTranslator.getInstance()
    )
  })

  /**
   * SensorStepImpl needs this before observeItems or applyResult, which read what it stores.
   */
  fun bindResult(resultViewModel: InputViewModel)

  /**
   * The generic Item of each delegate resolves to ChangeItem because SensorStep is an
   * ItemSelector<ChangeItem>.
   */
  object SensorStepDefaults {
    fun addItem(step: SensorStep, item: ChangeItem) {
      ItemSelector.ItemSelectorDelegates.addItem(step, item)
    }

    fun getItems(step: SensorStep): List<ChangeItem> {
      return ItemSelector.ItemSelectorDelegates.getItems(step)
    }

    fun attachTo(step: SensorStep, view: RecyclerView) {
      ItemSelector.ItemSelectorDelegates.attachTo(step, view)
    }

    fun getAvailableItems(step: SensorStep): List<ChangeItem> {
      return ItemSelector.ItemSelectorDelegates.getAvailableItems(step)
    }

    fun getSuggestedItems(step: SensorStep): List<ChangeItem> {
      return ItemSelector.ItemSelectorDelegates.getSuggestedItems(step)
    }

    fun selectItem(step: SensorStep, item: ChangeItem) {
      ItemSelector.ItemSelectorDelegates.selectItem(step, item)
    }

    fun reset(step: SensorStep) {
      ItemSelector.ItemSelectorDelegates.reset(step)
    }
  }
}
