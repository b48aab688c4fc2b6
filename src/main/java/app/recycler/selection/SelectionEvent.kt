/*
 * Immutable selection gesture event holding a type, an adapter position and a drag direction, with
 * equality, hash and text form over all three fields.
 */
package app.recycler.selection

class SelectionEvent(
    val type: EventType,
    val position: Int = -2,
    val direction: Direction = Direction.NONE
) {

    enum class Direction {
        UP, DOWN, NONE
    }

    enum class EventType {
        UPDATE, EDIT, STOP, CANCEL
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionEvent) return false

        if (type != other.type) return false
        if (position != other.position) return false
        return direction == other.direction
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Combines the same fields that equals compares, so equal events hash alike.
        result = 31 * result + position.hashCode()
        result = 31 * result + direction.hashCode()
        return result
    }

    override fun toString(): String {
        return "$type: $position, $direction"
    }
}
