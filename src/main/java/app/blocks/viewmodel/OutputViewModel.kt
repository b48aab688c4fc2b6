/*
 * Wraps one OutputNode for a view, mapping its port name to a PinType and its type text to a
 * Presenter.Type. Replacements are passed up to the parent.
 */
package app.blocks.viewmodel

import app.blocks.OutputNode
import gpio.PinType
import com.garvenia.robots.model.Presenter
import java.util.Locale

class OutputViewModel(
    val output: OutputNode,
    private val parentViewModel: ParentViewModel
) {

    /**
     * Matching is exact and case-sensitive, and any port name not listed maps to PinType.EMPTY.
     */
    fun getPinMode(): PinType = when (output.portName) {
        "DAW" -> PinType.DAC
        "ALL" -> PinType.ALL
        "TR" -> PinType.TOUCH
        "DW" -> PinType.DIGITAL_WRITE
        "DR" -> PinType.DIGITAL_READ
        "AW" -> PinType.ANALOG_WRITE
        "AR" -> PinType.ANALOG_READ
        else -> PinType.EMPTY
    }

    fun getPinName(): String = output.getDecodedName()

    fun getPresenterType() = try {
        // Upper-casing with Locale.US keeps the match locale-independent. An unmatched name makes
        // valueOf throw, which yields UNKNOWN.
        Presenter.Type.valueOf(output.type.uppercase(Locale.US))
    } catch (e: Exception) {
        Presenter.Type.UNKNOWN
    }

    fun setOutput(newResult: OutputNode) =
        parentViewModel.replaceChild(output, newResult)
}
