/*
 * Pairs a note node with a name index for picker lists; deviceInfo is rebuilt on every read from
 * fixed literal texts.
 */
package app.picker

import app.blocks.NoteNode
import app.support.TextSource
import app.info.DeviceInfo
import app.info.ListItem

data class NoteItem(val nameIndex: Int, val note: NoteNode): ListItem {
    override val deviceInfo: DeviceInfo
        get() = DeviceInfo(
                TextSource.literal("note"),
                TextSource.literal(""),
                null
        )
}
