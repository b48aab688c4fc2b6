/*
 * Shows the failure layout with its button relabelled Try Again, and tapping the button starts
 * PairingActivity from the current activity. onAttach accepts only a HandshakeActivity or
 * PairingActivity host and stores it in the matching field.
 */
package app.ui.pairing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.pairing.HandshakeActivity
import com.garvenia.robots.screens.pairing.PairingActivity

import app.res.ids.ViewIds

class FailureFragment : Fragment() {

    private lateinit var handshakeActivity: HandshakeActivity
    private lateinit var pairingActivity: PairingActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The failure layout's choose_from_list_btn is reused as the retry button, so its text is
        // replaced here before the listener is set.
        requireView().findViewById<AppCompatTextView>(ViewIds.choose_from_list_btn).text = resources.getText(R.string.Try_Again)
        setupRetryButton()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host throws IllegalStateException with this message.
        check(context is HandshakeActivity || context is PairingActivity) {
            "Provided activity is not supported"
        }
        // Only the field matching the host type is set; the other stays uninitialized.
        when (context) {
            is HandshakeActivity -> handshakeActivity = context
            is PairingActivity -> pairingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_failure, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupRetryButton() {

        val retryButton =  requireView().findViewById<AppCompatTextView>(ViewIds.choose_from_list_btn)

        // Starts pairing again; the handshake activity gets the chosen robot and finishes then, so
        // it does not stay in the back stack.
        retryButton.setOnClickListener {
            // requireActivity() throws if the fragment is not attached when the click arrives.
            PairingActivity.start(requireActivity())
        }
    }

}
