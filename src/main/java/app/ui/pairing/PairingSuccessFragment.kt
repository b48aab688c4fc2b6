/*
 * Shows the pairing-success screen inside either a HandshakeActivity or a PairingActivity.
 * onAttach records which host is present, and onCreateView picks a layout from the robot type that
 * RobotConnectionService reports. onViewCreated then wires the buttons and animates the icon. Done
 * finishes the host, and edit-colour swaps in a ColorTagFragment. View lookups go through a per-id
 * cache that is emptied in onDestroyView.
 */
package app.ui.pairing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.editor.views.setDebouncedClickListener
import app.model.RobotType
import app.res.ids.ViewIds
import app.ui.pairing.FailureIconAnimator
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.pairing.HandshakeActivity
import com.garvenia.robots.screens.pairing.PairingActivity

class PairingSuccessFragment: Fragment() {
    /**
     * Only the field matching the host is set in onAttach, and the other stays uninitialised.
     */
    private lateinit var handshakeActivity: HandshakeActivity
    private lateinit var pairingActivity: PairingActivity

    private fun setupSuccessIcon() {
        // A non-null cast, so a layout without this id fails here.
        val iconSuccess: AppCompatImageView = findView(ViewIds.success_icon) as AppCompatImageView

        FailureIconAnimator.animateIn(iconSuccess)
    }

    private fun setupButtons() {
        val btnDone: VectorCompatTextView = findView(ViewIds.done_btn) as VectorCompatTextView
        // The nullable cast lets a layout without this button skip its listener instead of
        // failing.
        val btnEditColor: VectorCompatTextView? = findView(ViewIds.edit_color_btn) as VectorCompatTextView?

        btnDone.setDebouncedClickListener {
            // This check must match the branch taken in onAttach; reading the field that was never
            // set would throw UninitializedPropertyAccessException.
            if (activity is HandshakeActivity) {
                handshakeActivity.finish()
            } else {
                pairingActivity.finish()
            }
        }

        btnEditColor?.setDebouncedClickListener {
            // ColorTagFragment takes either host, as this fragment does.
            if (activity is HandshakeActivity) {
                handshakeActivity.showFragment(ColorTagFragment())
            } else {
                // The container content is replaced without addToBackStack.
                pairingActivity.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, ColorTagFragment()).commit()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()
        setupSuccessIcon()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is HandshakeActivity) {
            handshakeActivity = context
        } else if (context is PairingActivity) {
            pairingActivity = context
        } else {
            // Any other host throws IllegalStateException at attach time.
            error("Provided activity is not supported")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        when (RobotConnectionService.getRobotType()) {
            RobotType.Skribot -> {
                return inflater.inflate(R.layout.fragment_success_skribot, container, false)
            }
            RobotType.SkriControllerProto -> {
                return inflater.inflate(R.layout.fragment_success_skricontroller_proto, container, false)
            }
            else -> {
                // This branch covers SkriController and any other robot type.
                return inflater.inflate(R.layout.fragment_success_skricontroller, container, false)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Views are cached by id, and the cache is only valid for the current view hierarchy.
     */
    var views = mutableMapOf<Int, View>()

    fun clearViews() {
        views.clear()

    }

    // Looks up a view by id, caching it once found
    fun findView(id: Int): View? {
        // A null lookup result is not stored, so a later call searches again, for example once the
        // view exists.
        return (views[id] ?: this.view?.findViewById<View>(id))?.also { views[id] = it}
    }

}
