/*
 * Describes an operator choice by its symbol and resource ids; deviceInfo is built on each read
 * from only the tutorial-name and description string ids.
 */
package app.picker

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.info.DeviceInfo
import app.info.ListItem

data class OperatorItem(
        val operator: String,
        @DrawableRes val iconRes: Int,
        @StringRes val subtitleRes: Int,
        @StringRes val infoTutorialName: Int,
        @StringRes val infoDescription: Int): ListItem {
    override val deviceInfo: DeviceInfo
        get() = DeviceInfo(tutorialResId = infoTutorialName, descriptionResId = infoDescription)
}
