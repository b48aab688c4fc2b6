/*
 * Base for blocks that show tutorial information. getInfo pairs the stored tutorial name and
 * description sources with this block as the reference; the rest is left to subclasses.
 */
package app.block.ui

import app.info.DeviceInfo
import app.info.ListItem
import app.support.IconSource
import app.support.TextSource
import java.util.UUID

abstract class TutorialBlock(
    id: UUID,
    background: Int,
    color: Int,
    labelFactory: TextSource,
    iconFactory: IconSource,
    private val infoTutorialName: TextSource,
    private val infoDescFactory: TextSource
) : BlockBase(id, background, color, labelFactory, iconFactory), BlockBase.Creator, ListItem {

    override fun getInfo(): DeviceInfo =
        DeviceInfo(infoTutorialName, infoDescFactory, referenceBlock = this)

}
