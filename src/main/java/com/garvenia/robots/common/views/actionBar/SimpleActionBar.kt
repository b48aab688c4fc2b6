/*
 * Plain connection action bar whose layout is inflated at the theme's action bar height.
 */
package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import com.daftmobile.Skribots.v2.R

class SimpleActionBar(context: Context, attrs: AttributeSet?) : ConnectionActionBar(context, attrs) {
    init {
        val tv = TypedValue()
        context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        // actionBarSize is resolved through the theme and its resource id converted to whole
        // pixels.
        val actionBarHeight = resources.getDimensionPixelSize(tv.resourceId)

        inflateLayout(R.layout.action_bar_simple, actionBarHeight)
    }
}
