/*
 * Shows one task slide. newInstance stores the TaskPage in the arguments bundle under "page_key",
 * the lazy page property reads it back, and onViewCreated fills the image, title and content views
 * from it. If no page is found in the arguments, the inflated layout is left untouched.
 */
package app.tasks.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.RoundedImageView
import com.garvenia.robots.model.TaskPage
import com.squareup.picasso.Picasso

class TaskPageFragment : Fragment() {
    
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    
    /**
     * This value is read once, on first access after the arguments are attached. The key must
     * match the one written in newInstance, or the value is null.
     */
    private val page: TaskPage? by lazy {
        arguments?.getParcelable("page_key")
    }
    
    companion object {
        fun newInstance(page: TaskPage): TaskPageFragment {
            val myFragment = TaskPageFragment()
            val args = Bundle(1)
            args.putParcelable("page_key", page)
            myFragment.arguments = args
            return myFragment
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_task_page, container, false)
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
        
        page?.run {
            
            val roundedImageView: RoundedImageView? = view.findViewById(ViewIds.taskPageImage)
            // If the image view is missing or the image URL is null or blank, the image is cleared
            // with resource 0. Otherwise Picasso loads the URL into the view asynchronously.
            if (roundedImageView == null || image.isNullOrBlank()) {
                roundedImageView?.setImageResource(0)
            } else {
                Picasso.get()
                    .load(page?.image)
                    .into(roundedImageView)
            }
            
            view.findViewById<AppCompatTextView>(ViewIds.taskPageTitle)?.let {
                // A null title or content is shown as empty text.
                it.text = title ?: ""
            }
            
            view.findViewById<AppCompatTextView>(ViewIds.taskPageContent)?.let {
                it.text = content ?: ""
            }
        }
    }
}
