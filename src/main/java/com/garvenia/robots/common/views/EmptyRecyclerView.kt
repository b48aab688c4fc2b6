/*
 * A RecyclerView that draws an inflated placeholder layout in place of its list while the adapter
 * has no items. The placeholder's layout id is read once from a styled attribute. Each layout pass
 * inflates a fresh placeholder and sizes it exactly to the view's bounds. onDraw then picks the
 * placeholder or the normal list, setting the view's tag to the layout id or to 0.
 */
package com.garvenia.robots.common.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daftmobile.Skribots.v2.R

class EmptyRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var emptyView: View? = null

    private val emptyViewId: Int = readEmptyViewId(context, attrs)

    private fun readEmptyViewId(context: Context, attrs: AttributeSet): Int {
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.EmptyRecyclerView,
            0,
            0
        )
        try {
            // Index 0 is the first attribute of the EmptyRecyclerView styleable; when it is absent
            // the result is 0, which stops onLayout from inflating any placeholder.
            return array.getResourceId(0, 0)
        } finally {
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // With no adapter, itemCount is null rather than 0, so the normal list branch runs.
        val emptyViewLocal = emptyView

        // With an empty adapter the inflated placeholder is drawn instead of the list
        if (adapter?.itemCount == 0 && emptyViewLocal != null) {
            tag = emptyViewId
            emptyView?.draw(canvas)
        } else {
            tag = 0
            super.onDraw(canvas)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (emptyViewId != 0) {
            val newView = LayoutInflater.from(context).inflate(
                emptyViewId,
                this,
                false
            )
            newView.measure(
                MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY)
            )
            newView.layout(l, t, r, b)
            emptyView = newView
        }
        super.onLayout(changed, l, t, r, b)
    }
}
