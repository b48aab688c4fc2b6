/*
 * Draws a fixed-size rounded bar split into equal segments, with an accent fill that grows towards
 * the selected segment. bindViewPager sets the segment count from the pager, and the inner
 * listener moves the selection whenever a page is selected. Each draw moves the accent's width at
 * most 10 px nearer its target and invalidates again until it arrives, so the movement runs over
 * successive frames rather than following the swipe. In the layout editor it shows three segments
 * with the second selected.
 */
package com.garvenia.robots.screens.tasks.details

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.daftmobile.Skribots.v2.R
import kotlin.math.abs
import kotlin.math.min

class TaskDetailsPageIndicator(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val indicatorHeight: Int = resources.getDimensionPixelSize(R.dimen.task_details_indicator_height)
    private val indicatorWidth: Int = resources.getDimensionPixelSize(R.dimen.task_details_indicator_width)
    private val itemPadding: Float = resources.getDimension(R.dimen.task_details_indicator_item_padding)

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * These defaults are used in the layout editor preview or until bindViewPager replaces them.
     */
    private var itemCount: Int = 3
    private var selectedIndex: Int = 1
    private val indicatorRect = RectF()

    /**
     * The current width of the accent fill in pixels; draw steps it towards selectedIndex times
     * the segment width.
     */
    private var animatedOffset: Int = 0

    init {
        if (isInEditMode) {

            selectedIndex = 1
            animatedOffset = 1
            setItemCount(3)
        }

        backgroundPaint.apply {
            color = ContextCompat.getColor(context, R.color.task_details_indicator_background)
        }

        linePaint.apply {
            color = ContextCompat.getColor(context, R.color.task_details_indicator_lines)
            // The width of the divider lines is set to the item padding dimension.
            strokeWidth = itemPadding
        }

        accentPaint.apply {
            color = ContextCompat.getColor(context, R.color.task_details_indicator_accent)
        }
    }

    fun bindViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(PageChangeListener())
        // The last pager page gets no segment: with 5 pages (4 slides plus the closing page) there
        // are 4 segments. Without an adapter the count becomes 0.
        setItemCount((viewPager.adapter?.count ?: 1) - 1)
        setSelectedIndex(viewPager.currentItem)
    }

    private fun setItemCount(itemCount: Int) {
        this.itemCount = itemCount
        invalidate()
    }

    private fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Half the height, so both ends of the bars are fully rounded.
        val radius = measuredHeight.toFloat() / 2

        indicatorRect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())

        canvas?.drawRoundRect(indicatorRect, radius, radius, backgroundPaint)

        if (itemCount > 1) {
            // Dividers sit at each segment boundary; with a width of 300 and 3 items they fall at
            // x=100 and x=200.
            for (lineIndex in 1 until itemCount) {
                val pos = (measuredWidth.toFloat() / itemCount) * lineIndex
                canvas?.drawLine(pos, 0f, pos, measuredHeight.toFloat(), linePaint)
            }
        }

        if (animatedOffset > 0) {
            // The accent is stretched one radius past the offset so its rounded end covers the
            // divider. With a height of 20 and an offset of 100, it ends at 110, clamped to the
            // view width.
            val right = min(animatedOffset + radius, measuredWidth.toFloat())

            indicatorRect.set(0f, 0f, right, measuredHeight.toFloat())

            canvas?.drawRoundRect(indicatorRect, radius, radius, accentPaint)
        }

        // Moves the accent bar towards the selected item by at most 10 px per frame.
        val targetOffset = (selectedIndex * (measuredWidth.toFloat() / itemCount)).toInt()
        val delta = animatedOffset - targetOffset
        if (delta > 0) {
            animatedOffset -= min(abs(delta), 10)
            invalidate()
        } else if (delta < 0) {
            animatedOffset += min(abs(delta), 10)
            invalidate()
        }
    }

    /**
     * The incoming specs are ignored; the view is always exactly the size given by the two
     * indicator dimensions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                indicatorWidth,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                indicatorHeight,
                MeasureSpec.EXACTLY
            )
        )
    }

    /**
     * Only page selection is forwarded; scroll offsets are ignored, so the accent starts moving
     * only after a page has been selected.
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            setSelectedIndex(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

        override fun onPageScrollStateChanged(state: Int) = Unit
    }
}
