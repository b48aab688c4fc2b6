package app.editor.picker

import app.picker.ColorItem
import app.support.OverridableLazy

interface ColorPicker : ItemSelector<ColorItem> {
    /**
     * The companion's factory builds ColorPickerImpl.
     */
    companion object : OverridableLazy<ColorPicker>({ ColorPickerImpl() })
}
