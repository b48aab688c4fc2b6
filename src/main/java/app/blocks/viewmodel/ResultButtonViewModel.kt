/*
 * Holds a button mode and lets the parent replace it with a newly chosen one.
 */
package app.blocks.viewmodel

import app.blocks.ButtonMode

class ResultButtonViewModel(val button: ButtonMode, private val parentViewModel: ParentViewModel) {

    fun setResult(newResult: ButtonMode) {
        parentViewModel.replaceChild(button, newResult)
    }

}
