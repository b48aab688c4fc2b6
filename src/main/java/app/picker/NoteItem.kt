package app.picker

import app.blocks.NoteNode
import app.support.TextSource
import app.ui.list.DeviceInfo
import app.ui.list.ListItem

data class NoteItem(val nameIndex: Int, val note: NoteNode): ListItem {
    /**
     * Built anew on each read, with literal text and no image.
     */
    override val deviceInfo: DeviceInfo
        get() = DeviceInfo(
                TextSource.literal("note"),
                TextSource.literal(""),
                null
        )
}
