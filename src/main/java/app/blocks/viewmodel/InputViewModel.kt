/*
 * Wraps one InputNode for a view, turns its type text into a Sensor.Type, and hands replacements
 * up to the parent.
 */
package app.blocks.viewmodel

import app.blocks.InputNode
import com.garvenia.robots.model.Sensor
import java.util.Locale

class InputViewModel(
    val input: InputNode,
    private val parentViewModel: ParentViewModel
) {
    fun getInputName() = input.name

    /**
     * Upper-casing with Locale.US keeps the match independent of the device locale. A type with no
     * matching constant makes valueOf throw, which yields UNKNOWN.
     */
    fun getSensorType() = try {
        Sensor.Type.valueOf(input.type.uppercase(Locale.US))
    } catch (e: Exception) {
        Sensor.Type.UNKNOWN
    }

    fun setInput(newInput: InputNode) = parentViewModel.replaceChild(input, newInput)

}
