/*
 * Clips an image view to a rectangle with curved corners, using a radius read from its styled
 * attributes, or 0 when no attributes are given. onMeasure rebuilds the clip path for the measured
 * size. draw and onDraw both clip to that path whenever it is not empty, so nothing is clipped
 * until the view has a positive measured width and height.
 */
package com.garvenia.robots.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.res.ids.StyleableIds

class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Read once at construction; with a radius of 0 the path is a plain rectangle.
     */
    private val cornerRadius = attrs?.let { readCornerRadius(context, it) } ?: 0F

    private fun readCornerRadius(context: Context, attrs: AttributeSet): Float {
        // Index 0 of the StyleableIds.RoundedImageView array is read as a dimension, and the typed
        // array is recycled even if reading throws.
        context.theme.obtainStyledAttributes(attrs, StyleableIds.RoundedImageView, 0, 0).let {
            return try {
                it.getDimension(0, 0F)
            } finally {
                it.recycle()
            }
        }
    }

    private val clipPath = Path()

    init {
        // Ensures the view's own drawing pass runs, so the onDraw clipping takes effect.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        canvas.also {
            if (!clipPath.isEmpty) {
                it.clipPath(clipPath)
            }

            super.draw(it)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.also {
            if (!clipPath.isEmpty) {
                it.clipPath(clipPath)
            }

            super.onDraw(it)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        measuredWidth.toFloat().also { width ->
            measuredHeight.toFloat().also { height ->

                if (width > 0 && height > 0)
                    clipPath.apply {
                        reset()
                        // Each corner is a quadratic curve with the corner itself as the control
                        // point. For a 200 by 100 view and radius 16, the top edge runs from x 16
                        // to x 184 and then curves down to (200, 16).
                        moveTo(cornerRadius, 0F)
                        lineTo(width - cornerRadius, 0F)
                        quadTo(width, 0F, width, cornerRadius)
                        lineTo(width, height - cornerRadius)
                        quadTo(width, height, width - cornerRadius, height)
                        lineTo(cornerRadius, height)
                        quadTo(0F, height, 0F, height - cornerRadius)
                        lineTo(0F, cornerRadius)
                        quadTo(0F, 0F, cornerRadius, 0F)
                        close()
                    }
            }
        }
    }
}
