/*
 * A picker color entry: nameIndex picks its name from color_names, and color holds the ARGB value.
 * Its info is always the literal "color".
 */
package app.picker

import app.info.DeviceInfo
import app.info.ListItem
import app.support.TextSource

data class ColorItem(
        val nameIndex: Int,
        val color: Long) : ListItem {

    override fun getInfo(): DeviceInfo {
        return DeviceInfo(
                TextSource.factory.literal("color"),
                TextSource.factory.literal(""),
                null)
    }

    companion object {
    }
}
