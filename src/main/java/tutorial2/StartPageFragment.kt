/*
 * Shows the titled first page of a tutorial. newInstance stores the page in the fragment's
 * arguments Bundle, and the page is lazily read back from there. Once the view exists, it fills
 * the title, button label, description and image. Its two debounced buttons ask the host
 * TutorialActivity to advance or cancel, and clicks do nothing if the host is another activity.
 */
package tutorial2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.tutorial.TutorialActivity
import app.res.ids.ViewIds
import app.editor.views.setDebouncedClickListener

class StartPageFragment : Fragment() {

    /**
     * The safe cast yields null when the key is missing or holds another type.
     */
    private val pageLazy = lazy { arguments?.getSerializable(START_PAGE_KEY) as? TitledTutorialPage }
    private val startPage by pageLazy

    companion object Factory {
        /**
         * Arguments are restored when the system recreates the fragment, so the page survives
         * that.
         */
        fun newInstance(tutorialPage: TitledTutorialPage): StartPageFragment {
            val fragment = StartPageFragment()
            val args = Bundle(1).apply {
                putSerializable(START_PAGE_KEY, tutorialPage)
            }
            fragment.arguments = args

            return fragment
        }

        private const val START_PAGE_KEY = "start_page_key"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This throws if the fragment was created without newInstance.
        val page = startPage!!
        requireView().findViewById<TextView>(ViewIds.tutorialTitle).text = page.title
        // next_button_text is a string resource id, resolved here against the context.
        requireView().findViewById<AppCompatTextView>(ViewIds.tutorialButton).text = requireContext().getString(page.next_button_text)
        requireView().findViewById<TextView>(ViewIds.tutorialDescription).text = page.desc
        requireView().findViewById<ImageView>(ViewIds.tutorialImage).setImageResource(page.imageRes)
        requireView().findViewById<AppCompatTextView>(ViewIds.tutorialButton)?.setDebouncedClickListener {
            (activity as? TutorialActivity)?.advancePage()
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.tutorialCancelButton)?.setDebouncedClickListener {
            (activity as? TutorialActivity)?.cancelTutorial()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_tutorial_start_page, container, false)
    }

}
