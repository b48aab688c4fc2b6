/*
 * Item selector for button modes that binds to a ResultButtonViewModel; its companion is an
 * OverridableLazy that builds ButtonModePickerImpl.
 */
package app.editor.picker

import app.blocks.viewmodel.ResultButtonViewModel
import app.picker.ButtonModeItem
import app.support.OverridableLazy

interface ButtonModePicker : ItemSelector<ButtonModeItem> {
    fun bindViewModel(buttonModeViewModel: ResultButtonViewModel)

    companion object : OverridableLazy<ButtonModePicker>({ ButtonModePickerImpl() })
}
