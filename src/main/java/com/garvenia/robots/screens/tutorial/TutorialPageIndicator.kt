/*
 * Draws a page indicator for a ViewPager as a grid of up to ten dots per row, plus one highlighted
 * dot. It shows one dot fewer than there are pages, since page 0 has no dot. The pager's
 * PageChangeListener sets selectedIndex. Each draw paints the grid, paints the highlighted dot at
 * offsetX and offsetY, then calls animateOffsets, which moves the offsets one step toward the
 * selected slot and invalidates, so drawing repeats until the dot arrives. onMeasure sizes the
 * view from the dot count and ignores the parent.
 */
package com.garvenia.robots.screens.tutorial

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.daftmobile.Skribots.v2.R

class TutorialPageIndicator(context: Context,  attrs: AttributeSet) : View(context, attrs) {

    private val indicatorSize = resources.getDimensionPixelSize(R.dimen.info_indicator_size)
    private val indicatorSpace = resources.getDimensionPixelSize(R.dimen.info_indicator_space)
    private val selectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unselectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Start values; the edit-mode branch of init sets the same ones.
     */
    private var itemCount: Int = 3
    private var selectedIndex: Int = 1

    private var offsetY: Int = 0
    private var offsetX: Int = 0
    private val dotsPerRow = 10

    init {
        if (isInEditMode) {
            selectedIndex = 1
            setItemCount(3)
        }
        selectedPaint.color = ContextCompat.getColor(context, R.color.info_indicator_selected)
        unselectedPaint.color = ContextCompat.getColor(context, R.color.info_indicator_unselected)
    }

    private fun animateOffsets() {
        // Page n uses dot slot n - 1, and page 0 is clamped to slot 0.
        val position = Math.max(0,selectedIndex-1)
        val animVisible = selectedIndex > 0

        // This only raises alpha to 1; nothing here lowers it.
        if(animVisible) {
            if (alpha != 1f) {
                val animator = ObjectAnimator.ofFloat(this, "alpha", alpha, 1f)
                animator.duration = 200
                animator.start()
            }
        }

        // row holds the slot within a line and col the line number. selectedIndex 13 gives
        // position 12, row 2 and col 1, so destinationX is 2 × (size + space).
        val row = position % dotsPerRow
        val col = position / dotsPerRow

        val destinationY = col * indicatorSize + col * indicatorSpace
        val destinationX = row * indicatorSize + row * indicatorSpace

        val distX = offsetX - destinationX
        // The dot moves 50 px per frame while it is more than two dot widths away, otherwise 10,
        // and never moves past the target.
        val step = if (Math.abs(distX) > 2 * indicatorSize) 50 else 10
        if(distX > 0) {
            offsetX -= Math.min(step, Math.abs(distX))
            // Each invalidate triggers another draw, which calls back here until both offsets
            // match.
            invalidate()
        } else if(distX < 0) {
            offsetX += Math.min(step, Math.abs(distX))
            invalidate()
        }

        val distY = offsetY - destinationY
        if(distY > 0) {
            offsetY -= Math.min(step, Math.abs(distY))
            invalidate()
        } else if(distY < 0) {
            offsetY += Math.min(step, Math.abs(distY))
            invalidate()
        }
    }

    fun attachToPager(viewPager : ViewPager){
        viewPager.addOnPageChangeListener(PageChangeListener())
        setItemCount(viewPager?.adapter?.count ?: 0)
        setSelectedIndex(viewPager.currentItem)
    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val maxInRow = Math.min(itemCount, dotsPerRow)
        val rows = itemCount / dotsPerRow + 1

        canvas.save()

        for (y in (0 until rows)) {
            canvas.save()
            for (x in (0 until maxInRow)) {
                val i = x + y * maxInRow
                // This check draws itemCount - 1 dots: itemCount 3 gives i 0 and 1 only.
                if (i < itemCount-1) {
                    canvas.drawCircle(
                        indicatorSize / 2f,
                        indicatorSize / 2f,
                        indicatorSize / 2f,
                        unselectedPaint
                    )
                    canvas.translate((indicatorSize + indicatorSpace).toFloat(), 0f)
                }
            }
            canvas.restore()
            // Each row starts again at the left edge, one dot plus one gap lower.
            canvas.translate(0f, indicatorSize + indicatorSpace.toFloat())
        }

        canvas.restore()

        // The selected dot is drawn from the restored origin, shifted by the current animated
        // offsets.
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())

        canvas.drawCircle(
            indicatorSize / 2f,
            indicatorSize / 2f,
            indicatorSize / 2f,
            selectedPaint
        )

        animateOffsets()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dotCount = if (itemCount > 1) itemCount - 1 else itemCount
        val maxInRow = Math.min(dotCount, dotsPerRow)
        // Ignores the parent's specs. For 3 items this gives 2 dots plus 1 gap wide.
        val width = maxInRow * indicatorSize + Math.max(0, maxInRow - 1) * indicatorSpace
        // dotCount 10 gives 2 rows, and the exact multiple drops that to 1; dotCount 0 gives a 0
        // by 0 view.
        var rows = dotCount / dotsPerRow + 1
        if (dotCount % dotsPerRow == 0) rows--
        val height = rows * indicatorSize + Math.max(0, rows - 1) * indicatorSpace
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    fun setItemCount(n: Int) {
        itemCount = n
        // The measured size depends on the count, so a layout is requested as well as a redraw.
        requestLayout()
        invalidate()
    }

    fun setSelectedIndex(n: Int) {
        selectedIndex = n
        requestLayout()
        invalidate()
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // NOOP
        }

        override fun onPageSelected(position: Int) {
            // Only selection changes move the indicator; scroll callbacks are ignored.
            setSelectedIndex(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // NOOP
        }

    }

}
