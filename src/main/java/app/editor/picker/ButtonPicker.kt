/*
 * Item selector for buttons bound to a TextButtonViewModel; its companion's OverridableLazy builds
 * ButtonPickerImpl from ButtonProvider.value.
 */
package app.editor.picker

import app.blocks.viewmodel.TextButtonViewModel
import app.picker.ChangeItem
import app.robot.ButtonProvider
import app.support.OverridableLazy

interface ButtonPicker : ItemSelector<ChangeItem> {
    fun bindViewModel(buttonViewModel: TextButtonViewModel)

    companion object : OverridableLazy<ButtonPicker>({ ButtonPickerImpl(ButtonProvider.value) })
}
