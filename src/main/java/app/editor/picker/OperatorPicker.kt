/*
 * Operator selector contract bound to an OperatorParent; the companion gives OverridableLazy a
 * lambda creating an OperatorChooser.
 */
package app.editor.picker

import app.blocks.viewmodel.OperatorParent
import app.picker.OperatorItem
import app.support.OverridableLazy

interface OperatorPicker : ItemSelector<OperatorItem> {

    companion object : OverridableLazy<OperatorPicker>({ OperatorChooser() })

    fun bindViewModel(viewModel: OperatorParent)
}
