/*
 * Shows a button port by its name and lets the parent replace it with another port.
 */
package app.blocks.viewmodel

import app.blocks.ButtonPort

class TextButtonViewModel(val button: ButtonPort, private val parentViewModel: ParentViewModel) {

    val text: String get() = button.name

    fun setResult(newResult: ButtonPort) {
        parentViewModel.replaceChild(button, newResult)
    }

}
