package app.support

import com.garvenia.robots.bluetooth.Device

/**
 * The device may be null, meaning no device is held.
 */
class PairingEvent(val device: Device?)
