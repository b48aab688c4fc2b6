/*
 * Draws a bit-matrix image as a square grid of on/off cells, animating through frames of eight
 * rows each. setImage splits the image's rows into frames and restarts at the first one. onDraw
 * paints the current frame and, when there are several frames and animation is on, posts nextFrame
 * 500 ms later. nextFrame advances the index and invalidates, which triggers the next draw and so
 * continues the loop. Selection swaps the paint and background colors.
 */
package com.garvenia.robots.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.blocks.ImageNode
import app.blocks.LongArrayConstant
import com.daftmobile.Skribots.v2.R
import kotlin.math.min

open class HexImageView : View {

    private val bitOnPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitOffPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val frames = ArrayList<LongArrayConstant>()
    private var animate = false
    private var frameIndex = 0
    private var framePending = false

    // Steps to the next frame; onDraw posts it, and only while none is pending, so a draw for
    // another reason starts no second cycle.
    private val nextFrame = Runnable {
        framePending = false
        // Wraps around, e.g. with 3 frames the index goes 0, 1, 2, 0.
        if (frames.size > 1 && animate) frameIndex = (frameIndex + 1) % frames.size
        invalidate()
    }

    /**
     * First is the on-cell color, second the off-cell and background color; these initializers run
     * before either constructor body calls updateColors.
     */
    private val normalColors = Pair(
        ContextCompat.getColor(context, R.color.image_color_normal),
        ContextCompat.getColor(context, R.color.image_bg_normal)
    )

    private val selectedColors = Pair(
        ContextCompat.getColor(context, R.color.image_color_selected),
        ContextCompat.getColor(context, R.color.image_bg_selected)
    )

    constructor(context: Context) : super(context) {
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        updateColors()
    }

    private fun drawBits(canvas: Canvas, source: Long, cellSize: Int, bitCount: Int) {
        // Only the low 32 bits of each row are read; toBinaryString drops leading zeros, e.g. 5
        // gives "101", padded below to 00000101 for 8 cells.
        var bits = Integer.toBinaryString(source.toInt())

        // Left-pad so every row has bitCount cells
        while (bits.length < bitCount) {
            bits = "0$bits"
        }

        // Each cell is drawn at the origin and the canvas is shifted right one cell; onDraw's
        // save/restore returns the next row to the left edge.
        bits.toCharArray().forEach {

            if (it == '1') {
                canvas.drawRect(
                    0f,
                    0f,
                    cellSize.toFloat(),
                    cellSize.toFloat(),
                    bitOnPaint
                )
            } else {
                canvas.drawRect(
                    0f,
                    0f,
                    cellSize.toFloat(),
                    cellSize.toFloat(),
                    bitOffPaint
                )
            }

            canvas.translate(cellSize.toFloat(), 0f)
        }
    }

    private fun updateColors() {

        if (isSelected) {
            bitOnPaint.color = selectedColors.first
            bitOffPaint.color = selectedColors.second
            setBackgroundColor(selectedColors.second)
        } else {
            bitOnPaint.color = normalColors.first
            bitOffPaint.color = normalColors.second
            setBackgroundColor(normalColors.second)
        }
    }

    fun setImage(image: ImageNode, animate: Boolean = true) {

        frames.clear()

        // Every 8 rows form one animation frame
        for (i in 0 until image.image.value.size step 8) {
            // The row count must be a multiple of 8: with 12 rows, copyOfRange(8, 16) runs past
            // the array and throws.
            frames.add(LongArrayConstant(image.image.value.copyOfRange(i, i + 8)))
        }

        this.animate = animate

        frameIndex = 0

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Returning here also skips scheduling nextFrame, so an out-of-range index stops the
        // animation.
        if (measuredWidth == 0 || measuredHeight == 0 || frames.isEmpty() || frames.size <= frameIndex) {
            return
        }

        val bits = frames[frameIndex].value

        val dimen = bits.size

        // Integer cell size, e.g. 8 rows in a 100 px content area give 12 px cells, leaving 4 px
        // unused.
        val side = (min(
            measuredWidth - paddingStart - paddingEnd,
            measuredHeight - paddingTop - paddingBottom
        ) / dimen)

        canvas.translate(paddingStart.toFloat(), paddingTop.toFloat())

        bits.forEach { bitString ->
            canvas.save()
            drawBits(canvas, bitString, side, dimen)
            canvas.restore()
            canvas.translate(0f, side.toFloat())
        }

        if (frames.size > 1 && animate && !framePending) {
            framePending = true
            postDelayed(nextFrame, 500)
        }
    }

    // Keeps the view square, using the smaller of the two sizes
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
            // e.g. 200 wide by 300 high measures as 200 by 200, taking the width spec's mode too.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // updateColors reads isSelected, so it must run after super.setSelected.
        updateColors()
        invalidate()
    }
}
