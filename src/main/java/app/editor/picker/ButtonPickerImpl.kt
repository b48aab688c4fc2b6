/*
 * Offers the ButtonProvider's buttons as ChangeItems and writes the chosen ButtonPort to a
 * TextButtonViewModel. bindViewModel must run before observeItems or applyResult, because it fills
 * the lateinit view model and the map keyed by portId. It also preselects the port whose portId
 * matches the bound button. Each item carries its ButtonPort in obj, and setSelectedItem unwraps
 * it from there.
 */
package app.editor.picker

import android.content.Context
import app.blocks.ButtonPort
import app.blocks.viewmodel.TextButtonViewModel
import app.editor.picker.ItemSelector.ItemType
import app.picker.ChangeItem
import app.robot.ButtonProvider
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import io.reactivex.Single

class ButtonPickerImpl(private val buttonProvider: ButtonProvider) : ButtonPicker {
    private lateinit var buttonViewModel: TextButtonViewModel
    private lateinit var buttonMap: Map<String, ButtonPort>
    private var selectedButton: ButtonPort? = null
    private val mode = ItemType.BUTTON

    override fun getSelectedItem(): ChangeItem? = selectedButton?.let { toItem(it) }

    override fun setSelectedItem(item: ChangeItem) {
        // Throws IllegalStateException when the item's obj is not a ButtonPort.
        selectedButton = checkNotNull(item.obj as? ButtonPort) { "Couldn't find sensor" }
    }

    override fun getType(): ItemType = mode

    override fun applyResult() {
        // With no selection, for example when the bound port was absent from the map, it falls
        // back to the provider's first button.
        buttonViewModel.setResult(selectedButton ?: buttonProvider.buttons.first())
    }

    override fun observeItems(context: Context): Single<List<ChangeItem>> {
        return Single.just(buttonMap.values.map { toItem(it) })
    }

    override fun getTitleResId(): Int = R.string.change_button_title

    override fun bindViewModel(buttonViewModel: TextButtonViewModel) {
        this.buttonViewModel = buttonViewModel
        buttonMap = buildButtonMap()
        selectedButton = findMapped(buttonViewModel.button)
    }

    private fun findMapped(button: ButtonPort): ButtonPort? = buttonMap[button.portId]

    private fun buildButtonMap(): Map<String, ButtonPort> =
        buttonProvider.buttons.sortedWith(ButtonNameComparator()).associateBy { it.portId }

    private fun toItem(button: ButtonPort): ChangeItem = ChangeItem(
        button.name, R.string.empty,
        TextSource.fromResource(R.string.info_button_tutorial_name),
        obj = button
    )

    private class ButtonNameComparator : Comparator<ButtonPort> {
        override fun compare(o1: ButtonPort, o2: ButtonPort): Int = compareValues(o1.name, o2.name)
    }
}
