/*
 * Builds a horizontal row of radio-button tabs, one per ChangeValueItem, and reports the item of
 * the newly checked tab through tabChangeListener. setTabs replaces the tab list and rebuilds
 * every child view. The first and last tabs get start and end backgrounds and the rest a middle
 * one, and the selected item is then checked. Each button carries its item as its tag, which lets
 * the checked-change listener map a button id back to an item. With one item or none, the whole
 * group is hidden and its existing children are left unchanged.
 */
package com.garvenia.robots.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.support.DialogClickListeners
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity.ViewType as ChangeValueItem

/**
 * View which shows buttons functioning as a pager control
 * with a selection on one option.
 */
class PagerRadioGroup @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : RadioGroup(context, attrs) {

    var tabChangeListener: ((item: ChangeValueItem) -> Unit)? = null

    private val tabs = arrayListOf<ChangeValueItem>()

    init {
        orientation = HORIZONTAL

        // Fires for programmatic checks as well, so checkTab during a rebuild reports the selected
        // item. A checked id whose view has no ChangeValueItem tag is ignored.
        setOnCheckedChangeListener { group, checkedId ->
            val tabItem = group.findViewById<View?>(checkedId)
                    ?.tag
                    ?.let { it as? ChangeValueItem }

            if (tabItem != null) {
                tabChangeListener?.invoke(tabItem)
            }
        }
    }


    private fun addStartTab(item: ChangeValueItem) {
        addTabView(item, R.drawable.selector_tab_start)
    }


    private fun addMiddleTab(item: ChangeValueItem) {
        addTabView(item, R.drawable.selector_tab_middle)
    }


    private fun addEndTab(item: ChangeValueItem) {
        addTabView(item, R.drawable.selector_tab_end)
    }


    private fun addTabView(item: ChangeValueItem, backgroundResId: Int) {

        // 10 dp in pixels, for example 20 px at density 2.0, used as the left and right padding.
        val padding = 10 * resources.displayMetrics.density

        val tab = AppCompatRadioButton(context).apply {
            text = item.screenTitle.resolve(context)
            setBackgroundResource(backgroundResId)
            gravity = Gravity.CENTER
            // With no button drawable, only the background selector and the text colour selector
            // show the checked state.
            buttonDrawable = null
            setTextColor(ContextCompat.getColorStateList(context, R.color.tab_color_selector))
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium)
            setPadding(padding.toInt(), 0, padding.toInt(), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            tag = item
        }

        // Buttons are added without an id, and RadioGroup assigns such children a generated id,
        // which checkTab and the listener depend on.
        addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
    }


    private fun addTab(item: ChangeValueItem, index: Int, countTabs: Int) {
        // With two items the first gets the start background and the second the end one; a middle
        // tab appears only from three items upward.
        if (index == 0) {
            addStartTab(item)
        } else if (index == countTabs - 1) {
            addEndTab(item)
        } else {
            addMiddleTab(item)
        }
    }


    private fun rebuildTabs(selected: ChangeValueItem) {
        // Remove views
        removeAllViews()

        // Add them in order
        val count = tabs.size
        tabs.forEachIndexed { index, item ->
            addTab(item, index, count)
        }

        // Select given index
        val selectedIndex = tabs.indexOf(selected)
        // An item not in the list leaves no tab checked.
        if (selectedIndex >= 0) {
            checkTab(selectedIndex)
        }
    }

    private fun checkTab(index: Int) {
        // Ignores an index past the current children, and skips check when that tab is already
        // checked so the listener is not fired again.
        if (index < childCount) {
            val tab = getChildAt(index)
            if (checkedRadioButtonId != tab.id) {
                check(tab.id)
            }
        }
    }

    fun setTabs(items: List<ChangeValueItem>, selected: ChangeValueItem) {
        if (items.size <= 1) {
            DialogClickListeners.hide(this)
        } else {
            DialogClickListeners.show(this)

            tabs.clear()
            tabs.addAll(items)
            rebuildTabs(selected)
        }
    }
}
