/*
 * Contract for starting a copy or a move drag of blocks from a touch point and index.
 */
package app.cyrorex

import android.graphics.Point
import app.block.ui.BlockBase

interface DragInitializer {
    fun startCopy(items: List<BlockBase>, point: Point, index: Int)
    fun startMove(items: List<BlockBase>, point: Point, index: Int)
}
