/*
 * Holds a Bluetooth device's MAC address, type and optional name as a serializable value compared
 * by all three fields.
 */
package com.garvenia.robots.bluetooth

import java.io.Serializable

data class Device(val mac: String, val type: Type, val name: String? = null) : Serializable {

    enum class Type {
        HMSOFT,
        SKRIBRAIN
    }

    override fun toString(): String {
        return "$name, $mac, ${type.name}"
    }
}
