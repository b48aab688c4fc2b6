/*
 * Standalone FrameLayout action bar with a title and one close button; it inflates its layout at
 * the theme's action bar height and forwards button clicks, with the view id, to a listener set
 * later.
 */
package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.daftmobile.Skribots.v2.R
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds

/**
 * Simple Action Bar with a title and a button
 */
class TitleActionBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Null until setButtonClickListener is called; clicks before that are ignored.
     */
    private var buttonClickListener: ((Int) -> Unit)? = null

    init {
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val actionBarHeight = resources.getDimensionPixelSize(tv.resourceId)

        // Match-parent width at action bar height; setupCloseListener runs after this so
        // findViewById can find closeButton, otherwise wiring would be skipped.
        addView(View.inflate(context, R.layout.action_bar_title, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                actionBarHeight
        )
        setupCloseListener()
    }

    private fun setupCloseListener() {
        findViewById<AppCompatImageView>(ViewIds.closeButton)?.run {
            setDebouncedClickListener { buttonClickListener?.invoke(it.id) }
        }
    }

    fun setButtonVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
        findViewById<View>(ViewIds.closeButton)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonClickListener(listener: (Int) -> Unit) {
        buttonClickListener = listener
    }


    fun setTitle(title: Int) {
        findViewById<AppCompatTextView>(ViewIds.titleText)?.run {
            setText(title)
        }
    }

    /**
     * A null title clears the text instead of being passed on.
     */
    fun setTitle(title: String?) {
        findViewById<AppCompatTextView>(ViewIds.titleText)?.run {
            setText(title ?: "")
        }
    }
}
