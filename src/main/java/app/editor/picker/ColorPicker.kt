package app.editor.picker

import app.blocks.viewmodel.ColorViewModel
import app.picker.ColorItem
import app.support.OverridableLazy

interface ColorPicker : ItemSelector<ColorItem> {
    /** Takes the block's colour to edit; the selection starts at it. */
    fun bind(colorViewModel: ColorViewModel)

    /** Whether the selected colour is one of the palette's (else the wheel shows it). */
    val isColorMode: Boolean

    /**
     * The companion's factory builds ColorPickerImpl.
     */
    companion object : OverridableLazy<ColorPicker>({ ColorPickerImpl() })
}
