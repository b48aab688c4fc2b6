/*
 * TextView that reads four drawable references from its XML attributes, loads them through
 * loadDrawableCompat and sets them as relative compound drawables on a later main-thread pass.
 */
package com.garvenia.robots.common.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.StyleableIds
import app.support.loadDrawableCompat

/**
 * Vector compatible TextView that can load drawables vector in XML
 */
class VectorCompatTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Two-argument form used by layout inflation; a null context throws here, and no default style
     * attribute is applied.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context!!, attrs, 0)

    private fun applyCompoundDrawables(
            view: VectorCompatTextView,
            startDrawable: Drawable?,
            topDrawable: Drawable?,
            endDrawable: Drawable?,
            bottomDrawable: Drawable?) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                startDrawable,
                topDrawable,
                endDrawable,
                bottomDrawable
        )
    }

    @SuppressLint("NewApi")
    private fun loadDrawable(c: Context, a: TypedArray?, id: Int): Drawable? {
        val resId = a?.let { it.getResourceId(id, 0) } ?: 0
        // Id 0 means the attribute is absent or the array is null, so no load is attempted.
        if (resId == 0) return null
        return loadDrawableCompat(c, resId)
    }

    init {
        val a = context.theme?.obtainStyledAttributes(attrs, StyleableIds.VectorCompatTextView, 0, 0)
        try {
            // Load drawables
            val drawableStart = loadDrawable(context, a, 2)
            val drawableEnd = loadDrawable(context, a, 1)
            val drawableTop = loadDrawable(context, a, 3)
            val drawableBottom = loadDrawable(context, a, 0)

            // All four sides are replaced together, so a side with no attribute ends up empty, and
            // compound drawables set before this runnable executes are overwritten.
            post { applyCompoundDrawables(this, drawableStart, drawableTop, drawableEnd, drawableBottom) }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The posted lambda holds loaded drawables, not the array, so recycling here does not
            // affect it.
            a?.recycle()
        }
    }
}
