/*
 * Lets the user pick which presenter an output block uses. bindOutput must run first: it stores
 * the OutputViewModel, keeps the matching presenters keyed by portId and preselects the one at the
 * output's current port. observeItems lists that map as ChangeItems, setSelectedItem stores the
 * chosen Presenter, and applyResult writes a new OutputNode built from it back to the view model.
 * Other ItemSelector members fall through to the shared defaults.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.blocks.OutputNode
import app.blocks.viewmodel.OutputViewModel
import app.picker.ChangeItem
import app.project.RobotApi
import app.robot.PresenterProvider
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Presenter
import java.net.URLEncoder
import io.reactivex.Single

class PresenterStepImpl(
  private val presentersProvider: PresenterProvider
) : PresenterStep {

  /**
   * RobotApi.getInstance() is fetched on first use, which happens only while filtering GPIO
   * presenters.
   */
  private val translator by lazy { RobotApi.getInstance() }
  /**
   * Both lateinit fields throw UninitializedPropertyAccessException if read before bindOutput.
   */
  private lateinit var outputViewModel: OutputViewModel

  private lateinit var presenterMap: Map<String, Presenter>
  private var selectedPresenter: Presenter? = null
  /**
   * Returns null when the output's port has no matching presenter, leaving nothing selected.
   */
  private fun findPresenter(result: OutputNode): Presenter? {
    return presenterMap[result.portId]
  }

  private fun mapPresentersByPort(resultViewModel: OutputViewModel): Map<String, Presenter> {
    presentersProvider.presenters
    return presentersProvider.presenters
      .filter {
        // A GPIO presenter is kept only if its visibleName is among the pin names for the view
        // model's pin mode; any other must match the presenter type exactly.
        if (it.type == Presenter.Type.GPIO) {
          translator.getPinNames(resultViewModel.getPinMode()).contains(it.visibleName)
        } else {
          it.type == resultViewModel.getPresenterType()
        }
      }
      .associateBy { it.portId }
  }

  /**
   * obj carries the Presenter itself so setSelectedItem can recover it from the chosen item.
   */
  private fun Presenter.toItem()= ChangeItem(
    title = visibleName,
    subtitleRes = R.string.empty,
    infoTutorialName = TextSource.fromResource(R.string.info_presenter_tutorial_name),
    obj = this
  )


  /**
   * One column, overriding the default of 2.
   */
  override val spanCount: Int
    get() = 1

  override fun getSelectedItem(): ChangeItem? {
    return selectedPresenter?.toItem()
  }

  override fun setSelectedItem(item: ChangeItem) {
    // Throws IllegalStateException when obj is null or not a Presenter.
    selectedPresenter = item.obj as? Presenter ?: throw IllegalStateException("Couldn't find presenter")
  }

  override fun getType(): ItemSelector.ItemType {
    return ItemSelector.ItemType.PRESENTER
  }

  override fun getTitleResId(): Int {
    // The title comes from the presenter type's screenType, so it needs bindOutput first.
    return outputViewModel.getPresenterType().screenType
  }

  override fun getItems(): List<ChangeItem> {
    return PresenterStep.PresenterStepDefaults.getItems(this)
  }

  override fun bindOutput(outputViewModel: OutputViewModel) {
    this.outputViewModel = outputViewModel
    // The map must be built before findPresenter, which looks up in it.
    presenterMap = mapPresentersByPort(outputViewModel)
    selectedPresenter = findPresenter(outputViewModel.output)
  }

  override fun observeItems(context: Context): Single<List<ChangeItem>> {
    // associateBy keeps the filtered list's order, and when two presenters share a portId only the
    // last remains.
    return Single.just(presenterMap.values.map { it.toItem() })
  }

  override fun addItem(item: ChangeItem) {
    PresenterStep.PresenterStepDefaults.addItem(this, item)
  }

  override fun getAvailableItems(): List<ChangeItem> {
    return PresenterStep.PresenterStepDefaults.getAvailableItems(this)
  }

  override fun getSuggestedItems(): List<ChangeItem> {
    return PresenterStep.PresenterStepDefaults.getSuggestedItems(this)
  }

  override fun selectItem(item: ChangeItem) {
    PresenterStep.PresenterStepDefaults.selectItem(this, item)
  }

  override fun applyResult() {
    // With no selection, type, name and port become empty strings; the name is URL-encoded as
    // UTF-8, so "Left Led" becomes "Left+Led", and portName is kept from the existing output.
    outputViewModel.setOutput(
      OutputNode(
        selectedPresenter?.type?.name ?: "",
        URLEncoder.encode(selectedPresenter?.visibleName ?: "", "utf-8"),
        selectedPresenter?.portId ?: "",
        outputViewModel.output.portName?: "")
    )
  }

  override fun reset() {
    PresenterStep.PresenterStepDefaults.reset(this)
  }

  override fun attachTo(view: RecyclerView) {
    PresenterStep.PresenterStepDefaults.attachTo(this, view)
  }

}
