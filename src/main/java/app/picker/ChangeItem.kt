/*
 * A picker entry holding a title, an optional subtitle resource, info text and an optional
 * attached object. The secondary constructor takes the info name as a string resource id and wraps
 * it with TextSource.factory.string. getInfo passes the name and the description to DeviceInfo.
 */
package app.picker

import app.info.DeviceInfo
import app.info.ListItem
import app.support.TextSource
import com.daftmobile.Skribots.v2.R

data class ChangeItem(
        val title: String,
        val subtitleRes: Int = R.string.empty,
        val infoTutorialName: TextSource,
        val infoDescription: TextSource = TextSource.factory.literal(""),
        val obj: Any? = null
) : ListItem {

    constructor(title: String, subtitleRes: Int = R.string.empty, infoTutorialName: Int) :
            this(title, subtitleRes, TextSource.factory.string(infoTutorialName))

    override fun getInfo(): DeviceInfo {
        return DeviceInfo(
                this.infoTutorialName,
                this.infoDescription,
                null)
    }
}
