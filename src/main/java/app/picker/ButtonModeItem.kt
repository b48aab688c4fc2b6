/*
 * Pairs a name index with a ButtonMode for a picker list; its info is always the literal
 * "button-mode" with an empty description.
 */
package app.picker

import app.blocks.ButtonMode
import app.info.DeviceInfo
import app.info.ListItem
import app.support.TextSource

data class ButtonModeItem(
        val nameIndex: Int,
        val buttonMode: ButtonMode) : ListItem {

    override fun getInfo(): DeviceInfo {
        return DeviceInfo(
                TextSource.factory.literal("button-mode"),
                TextSource.factory.literal(""),
                null)
    }
}
