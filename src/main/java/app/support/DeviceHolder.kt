package app.support

import com.garvenia.robots.bluetooth.Device

/**
 * The device may be null, meaning no device is held.
 */
internal class DeviceHolder(val device: Device?)
