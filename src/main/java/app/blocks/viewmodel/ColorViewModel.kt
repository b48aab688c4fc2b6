/*
 * Exposes a color's packed rgb value and hands a new color to the parent as a replacement.
 */
package app.blocks.viewmodel

import app.blocks.RgbColor

class ColorViewModel(private val color: RgbColor, private val parentViewModel: ParentViewModel) {

    fun getColor(): Long {
        return color.rgb
    }

    fun setColor(newColor: RgbColor) {
        parentViewModel.replaceChild(color, newColor)
    }

}
