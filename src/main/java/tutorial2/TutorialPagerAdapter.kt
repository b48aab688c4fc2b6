/*
 * Serves one fragment per tutorial page and picks the fragment type by the page's class.
 */
package tutorial2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TutorialPagerAdapter(fragmentManager: FragmentManager, private val pages: List<TutorialPage>) :
        FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        // A titled page builds its fragment from the first list entry, whatever the position is.
        return if (pages[position] is TitledTutorialPage) {
            StartPageFragment.newInstance(pages[0] as TitledTutorialPage)
        } else {
            TutorialPageFragment.newInstance(pages[position])
        }
    }
}
