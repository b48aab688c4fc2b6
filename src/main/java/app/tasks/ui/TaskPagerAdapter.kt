/*
 * Supplies the pager's fragments for a task: one TaskPageFragment per slide, then a single
 * TaskLastPageFragment at the end.
 */
package app.tasks.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garvenia.robots.model.Task
import com.garvenia.robots.model.TaskPage

class TaskPagerAdapter(fragmentManager: FragmentManager, task: Task) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Null slides become an empty list, so only the closing page is left.
     */
    private val pages: List<TaskPage> = task.slides ?: emptyList()

    override fun getCount(): Int {
        // The extra 1 is the closing page. For example, 3 slides give a count of 4, and position
        // 3, which equals pages.size, returns the closing fragment.
        return pages.size + 1
    }

    override fun getItem(position: Int): Fragment {
        return if (position == pages.size) {
            TaskLastPageFragment.createInstance()
        } else  {
            TaskPageFragment.newInstance(pages[position])
        }
    }
}
