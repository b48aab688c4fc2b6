/*
 * Spinner that reads two drawable references from its XML attributes when it is built and applies
 * them as its background and popup background through loadDrawableCompat.
 */
package com.garvenia.robots.common.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Spinner
import app.res.ids.StyleableIds
import app.support.loadDrawableCompat

/**
 * Vector compatible spinner that can load drawables vector in XML
 */
@SuppressLint("AppCompatCustomView")
class VectorCompatSpinner(context: Context?, attrs: AttributeSet?) : Spinner(context, attrs, android.R.attr.spinnerStyle) {

    @SuppressLint("NewApi")
    private fun loadDrawable(c: Context, array: TypedArray?, id: Int): Drawable? {
        // A null array or a missing attribute gives resource id 0, which is still passed on to
        // loadDrawableCompat.
        return loadDrawableCompat(c, array?.getResourceId(id, 0) ?: 0)
    }

    private fun applyStyledAttributes(set: AttributeSet?) {
        context?.run {
            val array = context.theme?.obtainStyledAttributes(set, StyleableIds.VectorCompatSpinner, 0, 0)
            try {
                // Index 0 of StyleableIds.VectorCompatSpinner feeds the background and index 1 the
                // popup background.
                val backgroundDrawable = loadDrawable(this, array, 0)
                val popupDrawable = loadDrawable(this, array, 1)

                // A null drawable leaves the current background in place rather than clearing it.
                backgroundDrawable?.let {
                    background = it
                }

                popupDrawable?.let {
                    setPopupBackgroundDrawable(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Recycled in finally so the array is released even when loading throws; such
                // errors are only printed.
                array?.recycle()
            }
        }
    }

    init {
        applyStyledAttributes(attrs)
    }
}
