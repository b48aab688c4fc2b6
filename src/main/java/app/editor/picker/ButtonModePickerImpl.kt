/*
 * Lets the user pick a button mode from a fixed list built from Commands.ports, then writes the
 * choice back to a ResultButtonViewModel. bindViewModel must come first, because it stores the
 * lateinit view model and preselects the item whose mode matches the bound button's mode.
 * setSelectedItem then replaces that choice, and applyResult passes it to setResult.
 */
package app.editor.picker

import android.content.Context
import app.blocks.Commands
import app.blocks.viewmodel.ResultButtonViewModel
import app.editor.picker.ItemSelector.ItemType
import app.picker.ButtonModeItem
import com.daftmobile.Skribots.v2.R
import io.reactivex.Single

class ButtonModePickerImpl : ButtonModePicker {
    private lateinit var buttonModeViewModel: ResultButtonViewModel
    private var selectedMode: ButtonModeItem? = null
    private val mode = ItemType.BUTTON_MODE

    override val spanCount = 1

    override fun getSelectedItem(): ButtonModeItem? { return selectedMode }

    override fun setSelectedItem(item: ButtonModeItem) {
        selectedMode = item
    }

    override fun getType(): ItemType {
        return mode
    }

    override fun applyResult() {
        // Does nothing while no item is selected, for example when no listed mode matched the
        // bound button.
        selectedMode?.buttonMode?.let { buttonModeViewModel.setResult(it) }
    }

    override fun observeItems(context: Context): Single<List<ButtonModeItem>> {
        return Single.just(buttonModes)
    }

    override fun getTitleResId(): Int {
        return R.string.change_button_mode_title
    }

    override fun bindViewModel(buttonModeViewModel: ResultButtonViewModel) {
        this.buttonModeViewModel = buttonModeViewModel
        selectedMode = buttonModes.firstOrNull {
            it.buttonMode.mode == buttonModeViewModel.button.mode
        }
    }

    companion object {
        /**
         * Built once and shared by every instance; each item's index is its position in
         * Commands.ports.
         */
        private val buttonModes = Commands.ports.mapIndexed { i, buttonMode ->
            ButtonModeItem(
                i,
                buttonMode
            )
        }
    }
}
