package app.info

import app.block.ui.BlockBase
import app.support.TextSource

/**
 * What the info dialog shows for a list entry: [name] is the key of its pages in raw/info.json,
 * [description] a short text; [referenceBlock] is the shelf block the info was made for, if any.
 */
class DeviceInfo(
    val name: TextSource,
    val description: TextSource,
    val referenceBlock: BlockBase? = null
) {
    constructor(tutorialResId: Int, descriptionResId: Int, referenceBlock: BlockBase? = null) :
        this(TextSource.string(tutorialResId), TextSource.string(descriptionResId), referenceBlock)

    /** One page of the info dialog: an image of the info images folder and its text. */
    data class InfoItem(val imageName: String, val text: String)
}
