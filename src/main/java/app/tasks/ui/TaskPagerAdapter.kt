package app.tasks.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.r_2
import com.garvenia.robots.model.Task
import com.garvenia.robots.model.TaskPage

class TaskPagerAdapter(fragmentManager: FragmentManager, task: Task) : r_2(fragmentManager) {

    /**
     * Null slides become an empty list, so d() returns 0.
     */
    private val pages: List<TaskPage> = task.slides ?: emptyList()

    override fun d(): Int {
        return pages.size
    }

    /**
     * A position equal to pages.size yields the closing page. Any other position must be a valid
     * index into pages.
     */
    override fun p(position: Int): Fragment {
        return if (position == pages.size) {
            TaskLastPageFragment.createInstance()
        } else  {
            TaskPageFragment.newInstance(pages[position])
        }
    }
}
