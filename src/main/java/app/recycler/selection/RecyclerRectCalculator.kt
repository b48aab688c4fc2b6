/*
 * Computes the rectangle of a selected adapter-position span in a RecyclerView and animates its
 * top and bottom edges when the span changes. highlight stores the positions; the first call only
 * takes left and right from the start item's view and redraws, and later calls start 75 ms
 * animators from the current rect edges to the new views' edges. fillSelectionRect uses the
 * animated values while the animators run and the live view bounds otherwise. Each animation frame
 * posts an invalidate so the highlight is redrawn.
 */
package app.recycler.selection

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ui.blocks.SelectionDecoration.SelectionProvider

class RecyclerRectCalculator(
    private val recyclerView: RecyclerView
) : SelectionProvider, RectCalculator, ValueAnimator.AnimatorUpdateListener {

    /**
     * True between the first highlight and the next clear.
     */
    override val isActive: Boolean get() = startPosition != null && endPosition != null

    private var startPosition: Int? = null
    private var endPosition: Int? = null

    /**
     * Holds the last computed bounds; the animators start from its edges.
     */
    private val rect = Rect()
    private val bottomAnimator = createAnimator()
    private val topAnimator = createAnimator()

    private fun createAnimator() = ValueAnimator().apply {
        duration = 75
        addUpdateListener(this@RecyclerRectCalculator)
    }

    private fun getViewsBetween(startPosition: Int?, endPosition: Int?): Pair<View, View>? {
        if (startPosition == null || endPosition == null)
            return null
        // Only positions with a laid-out view holder count, so the result spans the visible ends
        // of the range and is null when none are on screen.
        val views = (startPosition..endPosition)
            .mapNotNull { findViewAt(it) }
        if (views.isEmpty())
            return null
        return views.first() to views.last()
    }

    /**
     * Decorated bottom includes item decoration insets; the plain view bottom is used when there
     * is no layout manager.
     */
    private fun getBottomOf(view: View) =
        recyclerView.layoutManager?.getDecoratedBottom(view) ?: view.bottom

    private fun findViewAt(position: Int) =
        recyclerView.findViewHolderForAdapterPosition(position)?.itemView

    private fun getTopOf(view: View) = view.top

    private fun clearVerticalBounds(rectF: RectF) {
        rectF.top = 0f
        rectF.bottom = 0f
    }

    private fun updateHorizontalBounds(position: Int) {
        findViewAt(position)?.let { view ->
            rect.left = view.left
            rect.right = view.right
        }
    }

    private fun animateTo(startPosition: Int, endPosition: Int) {
        val (start, end) = getViewsBetween(startPosition, endPosition) ?: return
        val top = getTopOf(start)
        val bottom = getBottomOf(end)
        // Starting from rect.bottom lets the edge move on from where it was last drawn, even
        // mid-animation.
        bottomAnimator.setIntValues(rect.bottom, bottom)
        if (bottomAnimator.isRunning)
            bottomAnimator.cancel()
        bottomAnimator.start()
        topAnimator.setIntValues(rect.top, top)
        if (topAnimator.isRunning)
            topAnimator.cancel()
        topAnimator.start()
    }

    override fun clear() {
        // Clearing the positions makes getViewsBetween return null, so the next fill zeroes the
        // vertical bounds.
        rect.setEmpty()
        startPosition = null
        endPosition = null
        recyclerView.invalidate()
    }

    override fun fillSelectionRect(rectF: RectF) {
        val views = getViewsBetween(this.startPosition, this.endPosition)
        if (views != null) {
            val (start, end) = views
            // animatedValue is an Int because the animators are fed with setIntValues.
            rect.bottom = if (bottomAnimator.isRunning)
                bottomAnimator.animatedValue as Int else getBottomOf(end)
            rect.top = if (topAnimator.isRunning)
                topAnimator.animatedValue as Int else getTopOf(start)
            rectF.set(rect)
        } else
            clearVerticalBounds(rectF)
    }

    override fun highlight(startPosition: Int, endPosition: Int) {
        // With no prior selection there is nothing to animate from, so the rect is drawn in place.
        if (this.startPosition == null) {
            updateHorizontalBounds(startPosition)
            recyclerView.invalidate()
        } else {
            animateTo(startPosition, endPosition)
        }
        this.startPosition = startPosition
        this.endPosition = endPosition
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        recyclerView.postInvalidateOnAnimation()
    }
}
