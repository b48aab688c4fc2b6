/*
 * The closing page of the task pager inflates its layout and wires the finish button to end the
 * hosting TaskDetailsActivity with a result.
 */
package app.tasks.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.screens.tasks.details.TaskDetailsActivity

class TaskLastPageFragment : Fragment() {
    
    /**
     * This map is emptied in onDestroyView, so any views stored in it last no longer than the
     * current fragment view.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    
    companion object {
        fun createInstance(): TaskLastPageFragment {
            return TaskLastPageFragment()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_task_last_page, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        
        // Both steps are null-safe. If the button is missing from the layout, or the host is not a
        // TaskDetailsActivity, no finish happens.
        view.findViewById<VectorCompatTextView>(ViewIds.finishTaskButton)
            ?.setDebouncedClickListener {
                (activity as? TaskDetailsActivity)
                    ?.finishWithResult()
            }
    }
}
