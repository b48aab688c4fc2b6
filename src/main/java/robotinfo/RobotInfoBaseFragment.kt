package robotinfo

import androidx.fragment.app.Fragment
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity.FragmentType

/**
 * The base of the robot info pages, which live in a RobotInfoActivity and move between its pages.
 * Pages replace each other without a back stack, so going back closes the screen.
 */
abstract class RobotInfoBaseFragment : Fragment() {
    private val robotInfoActivity: RobotInfoActivity
        get() = requireActivity() as RobotInfoActivity

    fun showFragment(fragmentType: FragmentType, animate: Boolean = true, reverse: Boolean = false) {
        robotInfoActivity.showFragment(fragmentType, animate, reverse)
    }

    // The other names the pages use for showFragment. No page enters a back stack, so there is
    // none to clear.
    fun navigateTo(fragmentType: FragmentType, clearBackStack: Boolean = false) = showFragment(fragmentType)
    fun changeFragment(fragmentType: FragmentType) = showFragment(fragmentType)
    fun switchFragment(fragmentType: FragmentType, reverse: Boolean = false) = showFragment(fragmentType, reverse = reverse)

    fun goBack() {
        robotInfoActivity.closeWithTransition()
    }

    /** After the robot is disconnected there is nothing to show about it: the screen closes. */
    fun resetConnection() {
        robotInfoActivity.closeWithTransition()
    }

    /** Pages that cache their views drop them here. */
    open fun clearViews() {}
}
