/*
 * Wraps a node's index path, comparing and hashing by array contents so equal paths match as map
 * keys.
 */
package app.listing

class NodeIndex(private val indices: IntArray) {
    override fun equals(other: Any?) =
        (other is NodeIndex) && (this.indices contentEquals other.indices)

    override fun hashCode() = indices.contentHashCode()
}
