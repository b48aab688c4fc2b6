/*
 * Shows a row of text-only radio buttons built from a list of strings and reports the chosen
 * string to a callback. setTabs stores the list and rebuilds every button, with rounded-end
 * backgrounds on the first and last and a plain one between. It then checks the requested tab.
 * Each button's tag holds its text, which the listener set in init reads back, so selection by
 * touch or by checkTabAt both reach tabChangeListener.
 */
package com.garvenia.robots.screens.skribrain.hardware_config

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.daftmobile.Skribots.v2.R
import extensions.clearListeners

class DeviceGPIORadioGroup(context: Context, attrs: AttributeSet) : RadioGroup(context, attrs) {


    /**
     * Tab texts in display order; their positions match the child indices checkTabAt uses.
     */
    private val tabs = ArrayList<String>()

    init {
        orientation = HORIZONTAL
        setOnCheckedChangeListener { group, id ->
            val checkedView = group.findViewById<View?>(id)
            // The tag is the tab text set in createTab; a missing view or a non-String tag is
            // ignored.
            val tabId = checkedView?.tag
            if (tabId is String) {
                tabChangeListener?.invoke(tabId)
            }
        }
    }

    var tabChangeListener: ((String) -> Unit)? = null


    fun setTabs(items: List<String>, selected: String) {
        clearListeners(this)
        tabs.clear()
        tabs.addAll(items)
        rebuildTabs(selected)
    }

    /**
     * One tab gets the single-tab background; otherwise 3 tabs become start, middle, end and 2
     * become start, end. An empty list adds no views. The active tab is matched by text, so the
     * first duplicate wins and an unknown text checks nothing.
     */
    private fun rebuildTabs(activeTab: String) {
        removeAllViews()
        val count = tabs.count()

        if (count == 1) {
            createTab(tabs.first(), R.drawable.check_selector_single)
        } else {
            tabs.forEachIndexed { index, tab ->
                addTabAt(tab, index, count)
            }
        }
        val activeTabIdx = tabs.indexOf(activeTab)
        if (activeTabIdx >= 0) {
            checkTabAt(activeTabIdx)
        }

    }

    /**
     * Indices past the last child are ignored, and an already checked tab is left alone.
     */
    fun checkTabAt(index: Int) {
        if (index < this.childCount) {
            val child = this.getChildAt(index)
            if (this.checkedRadioButtonId != child.id) {
                check(child.id)
            }
        }
    }


    private fun addTabAt(tab: String, index: Int, count: Int) {
        when (index) {
            0 -> {
                addStartTab(tab)
            }
            count - 1 -> {
                addEndTab(tab)
            }
            else -> {
                addMiddleTab(tab)
            }
        }
    }

    private fun addStartTab(tab: String) = createTab(tab, R.drawable.selector_tab_start)
    private fun addMiddleTab(tab: String) = createTab(tab, R.drawable.selector_tab_middle)
    private fun addEndTab(tab: String) = createTab(tab, R.drawable.selector_tab_end)

    private fun createTab(tab: String, backgroundResId: Int) {
        // 10 dp in pixels, e.g. 20 px at density 2.0.
        val horizontalPadding = 10 * resources.displayMetrics.density

        val rb = AppCompatRadioButton(context)
        rb.text = tab
        rb.setBackgroundResource(backgroundResId)
        rb.gravity = Gravity.CENTER
        // No radio circle, so only the background selector shows the checked state.
        rb.buttonDrawable = null
        rb.setTextColor(ContextCompat.getColorStateList(context, R.color.tab_color_selector))
        rb.typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium)
        rb.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        rb.tag = tab


        addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
    }
}
