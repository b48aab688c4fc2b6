/*
 * A sensor, with its type and port data, that can be turned into an InputNode.
 */
package com.garvenia.robots.model

import app.blocks.InputNode
import java.io.Serializable

data class Sensor(
        val type: Type, val portId: String,
        val visibleName: String,
        val portName: String): Serializable {

    enum class Type(val ordering: Int) {
        DISTANCE(0),
        TEMPERATURE(2),
        CONTRAST(1),
        UNKNOWN(3),
        PININT(4)
    }

    /**
     * type.toString() gives the enum name in upper case, such as "DISTANCE", unlike the lowercased
     * name in toString.
     */
    fun mapToInput() = InputNode(type.toString(), visibleName, portId, portName)

    override fun toString(): String {
        return "${type.name.lowercase(java.util.Locale.getDefault())}_$portId"
    }
}
