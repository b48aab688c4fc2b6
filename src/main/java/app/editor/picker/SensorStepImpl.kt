/*
 * Picks the sensor an input block reads from. bindResult stores the InputViewModel, keeps sensors
 * whose type equals the view model's sensor type keyed by portId, and preselects the one at the
 * input's port. observeItems shows those sensors with a subtitle naming their type,
 * setSelectedItem stores the chosen Sensor, and applyResult writes an InputNode built from it. The
 * remaining members use the shared defaults.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.blocks.InputNode
import app.blocks.viewmodel.InputViewModel
import app.picker.ChangeItem
import app.robot.SensorSource
import app.sensor.SensorTranslator
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Sensor
import io.reactivex.Single

class SensorStepImpl(
  private val sensorsProvider: SensorSource,
  private val sensorTranslator: SensorTranslator
): SensorStep {

  /**
   * Both lateinit fields throw UninitializedPropertyAccessException if read before bindResult.
   */
  private lateinit var resultViewModel: InputViewModel

  private lateinit var sensorsMap: Map<String, Sensor>
  private var selectedSensor: Sensor? = null
  /**
   * Returns null when the input's port has no sensor of the wanted type, so nothing starts
   * selected.
   */
  private fun findSensor(input: InputNode): Sensor? {
    return sensorsMap[input.portId]
  }

  /**
   * Only sensor type is compared; when two sensors share a portId, associateBy keeps the last.
   */
  private fun mapSensorsByPort(resultViewModel: InputViewModel): Map<String, Sensor> {
    return sensorsProvider.sensors
      .filter {
        it.type == resultViewModel.getSensorType()
      }
      .associateBy { it.portId }
  }

  /**
   * The subtitle names the sensor type, looked up through the translator.
   */
  private fun Sensor.toItem()= ChangeItem(
    title = visibleName,
    subtitleRes = sensorTranslator.getResId(type),
    infoTutorialName = TextSource.fromResource(R.string.info_sensor_tutorial_name),
    obj = this
  )


  /**
   * One column, overriding the default of 2.
   */
  override val spanCount: Int
    get() = 1

  override fun getSelectedItem(): ChangeItem? {
    return selectedSensor?.toItem()
  }

  override fun setSelectedItem(item: ChangeItem) {
    // Throws IllegalStateException when obj is null or not a Sensor.
    selectedSensor = item.obj as? Sensor ?: throw IllegalStateException("Couldn't find presenter")
  }

  override fun getType(): ItemSelector.ItemType {
    return ItemSelector.ItemType.SENSOR
  }

  override fun getTitleResId(): Int {
    // A fixed title, so unlike the presenter step this works before binding.
    return R.string.change_sensor_title
  }

  override fun getItems(): List<ChangeItem> {
    return SensorStep.SensorStepDefaults.getItems(this)
  }

  override fun bindResult(resultViewModel: InputViewModel) {
    this.resultViewModel = resultViewModel
    // The map is built before findSensor, which reads it.
    sensorsMap = mapSensorsByPort(resultViewModel)
    selectedSensor = findSensor(resultViewModel.input)
  }

  override fun observeItems(context: Context): Single<List<ChangeItem>> {
    // Items follow the order of the filtered sensor list and are rebuilt on every call.
    return Single.just(sensorsMap.values.map { it.toItem() })
  }

  override fun addItem(item: ChangeItem) {
    SensorStep.SensorStepDefaults.addItem(this, item)
  }

  override fun getAvailableItems(): List<ChangeItem> {
    return SensorStep.SensorStepDefaults.getAvailableItems(this)
  }

  override fun getSuggestedItems(): List<ChangeItem> {
    return SensorStep.SensorStepDefaults.getSuggestedItems(this)
  }

  override fun selectItem(item: ChangeItem) {
    SensorStep.SensorStepDefaults.selectItem(this, item)
  }

  override fun applyResult() {
    // With no selection every field becomes an empty string; the name is passed as is, and
    // portName comes from the sensor, not from the old input.
    resultViewModel.setInput(
        InputNode(
          selectedSensor?.type?.name ?: "",
          selectedSensor?.visibleName ?: "",
          selectedSensor?.portId ?: "",
          selectedSensor?.portName ?: "")
    )
  }

  override fun reset() {
    SensorStep.SensorStepDefaults.reset(this)
  }

  override fun attachTo(view: RecyclerView) {
    SensorStep.SensorStepDefaults.attachTo(this, view)
  }

}
