package app.info

/**
 * An entry of a list (picker item, block on the shelf, device) that can show its info dialog.
 * Each implementation gives its info under one of the two names; each name answers with the other.
 */
interface ListItem {
    fun getInfo(): DeviceInfo = deviceInfo

    val deviceInfo: DeviceInfo
        get() = getInfo()
}
