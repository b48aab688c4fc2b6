/*
 * Pairs a melody node with a name index for picker lists; each read of deviceInfo builds a new
 * DeviceInfo from fixed literal texts.
 */
package app.picker

import app.blocks.MelodyNode
import app.support.TextSource
import app.info.DeviceInfo
import app.info.ListItem

data class MelodyItem(val nameIndex: Int, val melody: MelodyNode): ListItem {
    override val deviceInfo: DeviceInfo
        get() = DeviceInfo(
                TextSource.literal("melody"),
                TextSource.literal(""),
                null
        )
}
