/*
 * Describes one device in a selectable list by type, color index, id and name; the -1 defaults
 * mean no color or no id.
 */
package app.devices

import app.support.TextSource
import hardware.config.DeviceType
import app.info.DeviceInfo
import app.info.ListItem

data class DeviceItem(
    val type: DeviceType,
    val colorId: Int = -1,
    val id: Int = -1,
    val user_devie_name: String = ""
) : ListItem {
    /**
     * The info text is built the same way for every item.
     */
    override fun getInfo()
        = TextSource.factory.let {
            DeviceInfo(
                it.literal("device"),
                it.literal(""),
                null
            )
        }
}
