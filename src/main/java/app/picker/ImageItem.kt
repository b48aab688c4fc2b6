/*
 * Pairs a name index with an ImageNode for a picker list; its info is always the literal "image"
 * with an empty description.
 */
package app.picker

import app.blocks.ImageNode
import app.info.DeviceInfo
import app.info.ListItem
import app.support.TextSource

data class ImageItem(
        val nameIndex: Int,
        val image: ImageNode) : ListItem {

    override fun getInfo(): DeviceInfo {
        return DeviceInfo(
                TextSource.factory.literal("image"),
                TextSource.factory.literal(""),
                null)
    }
}
