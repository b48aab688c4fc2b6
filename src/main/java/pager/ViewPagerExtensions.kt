package pager

import androidx.viewpager.widget.ViewPager

/** Calls [onSelected] with the position of each newly selected page. */
fun ViewPager.onPageChanged(onSelected: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = onSelected(position)
    })
}
