/*
 * Pairs a robot's description with its optional Bluetooth device.
 */
package app.model

import com.garvenia.robots.bluetooth.Device
import java.io.Serializable

data class Robot(val info: RobotInfo, val device: Device?): Serializable
