/*
 * Answers geometry questions about a RecyclerView for the selection gestures: which item and
 * adapter position lie under a point, where the two selection handles sit, and how to bring an
 * item into view. It also keeps which handle is being dragged. beginHandleDrag sets it, the
 * canMove checks read it and resetSide clears it, so within one drag they are called in that
 * order.
 */
package app.selection

import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daftmobile.Skribots.v2.R
import kotlin.math.max

class RecyclerSelectionHelper(private val recyclerView: RecyclerView) {
    /**
     * Read once from resources in pixels, and used as the half-width of each handle's touch
     * square.
     */
    private val handleDiameter: Float = recyclerView.resources.getDimension(
        R.dimen.instruction_selection_handle_diameter
    )

    /**
     * Which handle the current drag holds. While it is NONE, both canMove checks return false.
     */
    private var side: HandleSide =
        HandleSide.NONE

    /**
     * The handle is a square 2 × handleDiameter wide. It is centred on the item's horizontal
     * middle and sits on its top edge (start) or bottom edge (end). Example: left 0, right 400,
     * top 100, diameter 24 gives (176, 76, 224, 124). Returns null when recyclerView.findViewHolderForAdapterPosition gives no
     * view holder.
     */
    private fun getHandleRect(position: Int, isStartPosition: Boolean): RectF? {
        val vh = recyclerView.findViewHolderForAdapterPosition(position)
        val view = vh?.itemView ?: return null
        val innerX = (view.left + view.right) / 2f
        val innerY = if (isStartPosition) view.top.toFloat() else view.bottom.toFloat()
        return RectF(innerX, innerY, innerX, innerY).apply {
            inset(-handleDiameter, -handleDiameter)
        }
    }

    private fun isPointInHandle(point: PointF, position: Int, isStartPosition: Boolean): Boolean {
        // An off-screen item has no view holder, so its handle cannot be hit.
        return getHandleRect(position, isStartPosition)?.contains(point.x, point.y) ?: false
    }

    private fun isTouchingEndHandle(touchPoint: PointF, selectionRange: IntRange): Boolean =
        isPointInHandle(touchPoint, selectionRange.last, false)

    private fun isTouchingStartHandle(touchPoint: PointF, selectionRange: IntRange): Boolean =
        isPointInHandle(touchPoint, selectionRange.first, true)

    fun toItemPoint(point: PointF): Point? {
        val itemView = findItemViewAt(point.x, point.y) ?: return null
        // x is measured from the item's left edge, and y is fixed at the item's vertical middle.
        // For example, touch x 150 on an item with left 20 and height 80 gives (130, 40).
        return Point(point.x.toInt() - itemView.left, itemView.height / 2)
    }

    fun findItemViewAt(x: Float, y: Float): View? =
        recyclerView.findChildViewUnder(x, y)?.let(recyclerView::findContainingItemView)

    fun getPositionAt(point: PointF): Int? {
        val itemView = findItemViewAt(point.x, point.y) ?: run {
            System.err.println("NULL POSITION FOUND")
            return null
        }
        // Also null when no layout manager is set.
        return recyclerView.layoutManager?.getPosition(itemView)
    }

    fun getSelectionRects(selectionRange: IntRange): Array<RectF> {
        // Handles whose ends are off-screen are dropped, so the array holds zero, one or two
        // rects.
        if (selectionRange.isEmpty()) {
            return emptyArray()
        } else {
            val range = selectionRange
            return arrayOf(
                getHandleRect(range.first, true),
                getHandleRect(range.last, false)
            ).filterNotNull().toTypedArray()
        }
    }

    /**
     * The lower handle may move to any position after first. For range 3..7, 4 and up are accepted
     * and 3 or less is refused.
     */
    fun canMoveLowerHandleTo(position: Int, selectionRange: IntRange): Boolean =
        side == HandleSide.LOWER && position > selectionRange.first

    fun canMoveUpperHandleTo(position: Int, selectionRange: IntRange): Boolean =
        side == HandleSide.UPPER && position < selectionRange.last

    fun resetSide() {
        side =
            HandleSide.NONE
    }

    fun beginHandleDrag(touchPoint: PointF, selectionRange: IntRange): Boolean {
        // When both handle squares hold the point, as in a one-item range, the start handle wins
        // because it is checked first.
        side = when {
            isTouchingStartHandle(touchPoint, selectionRange) ->
                HandleSide.UPPER
            isTouchingEndHandle(touchPoint, selectionRange) ->
                HandleSide.LOWER
            else ->
                return false
        }
        return true
    }

    fun ensureVisibleWithMargin(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Needs a LinearLayoutManager; with any other manager this cast throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // At an edge item, scroll one item further so its neighbour comes into view.
        val displayPosition = when (position) {
            // Example: with first visible 10, position 10 scrolls to 9. At position 0, max keeps
            // the target at 0.
            layoutManager.findFirstVisibleItemPosition() ->
                max(position - 1, 0)
            layoutManager.findLastVisibleItemPosition() ->
                position + 1
            else ->
                position
        }
        recyclerView.smoothScrollToPosition(displayPosition)
    }

    private enum class HandleSide {
        NONE, UPPER, LOWER
    }
}
