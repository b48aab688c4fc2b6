package app.blocks.viewmodel

/**
 * A dragged value that can take itself out of the block it came from.
 */
interface Removable {
    fun remove()
}
