/*
 * Edits a ColorViewModel's colour by choosing among palette items built once from Commands.colors.
 * bind stores the view model and preselects the palette item with the same colour value, so a
 * colour equal to Commands.colors[2] starts as ColorItem(2, that colour). applyResult wraps the
 * selected item's colour in RgbColor and calls setColor. It does nothing when no item is selected.
 */
package app.editor.picker

import app.blocks.Commands
import app.blocks.RgbColor
import app.blocks.viewmodel.ColorViewModel
import app.editor.picker.ItemSelector.ItemType
import app.picker.ColorItem
import com.daftmobile.Skribots.v2.R

class ColorPickerImpl : ColorPicker {
    private lateinit var colorViewModel: ColorViewModel
    private var selectedColor: ColorItem? = null
    private val mode = ItemType.COLOR

    override fun getSelectedItem(): ColorItem? = selectedColor

    override fun setSelectedItem(item: ColorItem) {
        this.selectedColor = item
    }

    override fun getType(): ItemType = mode

    override fun getItems(): List<ColorItem> = colors

    override fun applyResult() {
        selectedColor?.let { colorViewModel.setColor(RgbColor(it.color)) }
    }

    override fun getTitleResId(): Int = R.string.change_color_title

    override val isColorMode: Boolean
        get() = selectedColor.let { it == null || it in colors }

    override fun bind(colorViewModel: ColorViewModel) {
        this.colorViewModel = colorViewModel
        // A colour off the palette (set with the wheel) is kept as an item of its own.
        selectedColor = colors.firstOrNull { it.color == colorViewModel.getColor() } ?: ColorItem(-1, colorViewModel.getColor())
    }

    companion object {
        private val colors = Commands.colors.mapIndexed { i: Int, color: Long -> ColorItem(i, color) }
    }
}
