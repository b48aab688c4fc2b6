/*
 * Draws one dot per page of a ViewPager in a grid of at most ten per row, plus a filled dot that
 * slides to the current page's cell. setViewPager fills itemCount and selectedIndex and registers
 * a listener that updates selectedIndex on each page change. draw paints every unselected dot,
 * paints the selected dot at offsetX/offsetY, then calls updateOffsets, which moves those offsets
 * and invalidates while they differ from the target cell. onMeasure sizes the view exactly to the
 * grid.
 */
package com.garvenia.robots.common.views.infodialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.daftmobile.Skribots.v2.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class InfoPageIndicator(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val indicatorSize = resources.getDimensionPixelSize(R.dimen.info_indicator_size)
    private val indicatorSpacing = resources.getDimensionPixelSize(R.dimen.info_indicator_space)

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The starting values match what the edit-mode branch in init sets, so the layout preview
     * shows three dots with the second selected.
     */
    private var itemCount = 3
    private var selectedIndex = 1
    private val itemsPerRow = 10

    private var offsetX = 0
    private var offsetY = 0

    init {
        if (isInEditMode) {
            selectedIndex = 1
            setItemCount(3)
        }

        selectedPaint.color = ContextCompat.getColor(context, R.color.info_indicator_selected)
        unselectedPaint.color = ContextCompat.getColor(context, R.color.info_indicator_unselected)
    }

    // Moves the selected dot a step towards the selected index; draw() keeps calling this until it arrives.
    private fun updateOffsets() {
        val col = selectedIndex % itemsPerRow
        val row = selectedIndex / itemsPerRow
        val newOffsetX = col * indicatorSize + col * indicatorSpacing
        val newOffsetY = row * indicatorSize + row * indicatorSpacing
        val diffX = offsetX - newOffsetX
        val diffY = offsetY - newOffsetY
        // The step size comes from the horizontal distance but is used on both axes. With size 20
        // and spacing 10, index 12 gives a target of (60, 30); from offsetX 0 the gap is 60, more
        // than 40, so steps are 50 and then 10.
        val offsetDiff = if (abs(diffX) > indicatorSize * 2) 50 else 10
        if (diffX > 0) {
            offsetX -= min(abs(diffX), offsetDiff)
            invalidate()
        } else if (diffX < 0) {
            offsetX += min(abs(diffX), offsetDiff)
            invalidate()
        }
        if (diffY > 0) {
            offsetY -= min(abs(diffY), offsetDiff)
            invalidate()
        } else if (diffY < 0) {
            offsetY += min(abs(diffY), offsetDiff)
            invalidate()
        }
    }

    private fun setItemCount(count: Int) {
        itemCount = count
        requestLayout()
        invalidate()
    }

    private fun setSelectedIndex(index: Int) {
        selectedIndex = index
        requestLayout()
        invalidate()
    }

    fun setViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(PageChangeListener())
        // A ViewPager with no adapter gives zero dots.
        setItemCount(viewPager.adapter?.count ?: 0)
        setSelectedIndex(viewPager.currentItem)
    }

    inner class PageChangeListener: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            setSelectedIndex(position)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val colsNumber = min(itemCount, itemsPerRow)
        // This is one more row than onMeasure uses when itemCount is a multiple of ten, but the
        // index check below skips every cell of that row.
        val rowsNumber = itemCount / itemsPerRow + 1
        canvas.save()
        for (i in 0 until rowsNumber) {
            canvas.save()
            for (j in 0 until colsNumber) {
                if (i * colsNumber + j < itemCount) {
                    canvas.drawCircle(indicatorSize / 2f, indicatorSize / 2f, indicatorSize / 2f, unselectedPaint)
                    // Only drawn cells advance the canvas, and the save/restore pair returns each
                    // row to column zero.
                    canvas.translate(indicatorSize + indicatorSpacing.toFloat(), 0f)
                }
            }
            canvas.restore()
            canvas.translate(0f, indicatorSize + indicatorSpacing.toFloat())
        }
        canvas.restore()
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        canvas.drawCircle(indicatorSize / 2f, indicatorSize / 2f, indicatorSize / 2f, selectedPaint)
        // Called after drawing, so each frame shows the previous position, and the invalidate
        // inside keeps frames coming until the target is reached.
        updateOffsets()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val colsNumber = min(itemCount, itemsPerRow)
        // Rows round up, so 13 items give 10 columns and 2 rows, and zero items give a 0×0 view.
        val rowsNumber = itemCount / itemsPerRow + if (itemCount % itemsPerRow != 0) 1 else 0
        val width = indicatorSize * colsNumber + max(0, colsNumber - 1) * indicatorSpacing
        val height = indicatorSize * rowsNumber + max(0, rowsNumber - 1) * indicatorSpacing
        // The parent's measure specs are ignored and the grid size is always forced as EXACTLY.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
