/*
 * Shows one untitled tutorial page. newInstance puts the page in the arguments Bundle, and it is
 * read back lazily. onViewCreated applies the image, description, image scaling and button
 * visibility. The button saves the tutorial tag and then finishes the host TutorialActivity with a
 * result.
 */
package tutorial2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.tutorial.TutorialActivity
import app.res.ids.ViewIds

class TutorialPageFragment : Fragment() {

    /**
     * The safe cast yields null when the key is missing or holds another type.
     */
    private val pageLazy = lazy { arguments?.getSerializable(PAGE_KEY) as? TutorialPage }
    private val page by pageLazy

    companion object Factory {
        fun newInstance(tutorialPage: TutorialPage): TutorialPageFragment {
            val fragment = TutorialPageFragment()
            val args = Bundle(1).apply {
                putSerializable(PAGE_KEY, tutorialPage)
            }
            fragment.arguments = args

            return fragment
        }

        private const val PAGE_KEY = "page_key"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null page the layout's defaults stay, but the button listener below is still
        // attached.
        page?.let {
            view.findViewById<ImageView>(ViewIds.tutorialImage).setImageResource(it.imageRes)
            view.findViewById<TextView>(ViewIds.tutorialDescription).text = it.desc
            // When set, the ImageView resizes its bounds to keep the drawable's aspect ratio.
            view.findViewById<ImageView>(ViewIds.tutorialImage).adjustViewBounds = it.scaleImage
            // GONE removes the button from the layout, so pages without it take no space for it.
            view.findViewById<View>(ViewIds.tutorialButton).visibility = if (it.showButton) View.VISIBLE else View.GONE
        }

        // The tag is saved before finishing, so the record exists when the activity closes.
        view.findViewById<View>(ViewIds.tutorialButton).setOnClickListener {
            (activity as? TutorialActivity)?.saveTutorialTag()
            (activity as? TutorialActivity)?.finishWithResult()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_page, container, false)
    }

}
