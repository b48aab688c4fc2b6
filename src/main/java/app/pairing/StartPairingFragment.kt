/*
 * Shows the screen that starts pairing, with a start button and a cancel button. Tapping start
 * runs the same check as a permission grant. If the robot connection service is reconnecting or
 * already has a version, the screen is left. Otherwise the first unmet prerequisite is handled,
 * and only when none remain does it move to the scan screen.
 */
package app.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.pairing.PairingActivity
import prerequisite.PrerequisiteFactory
import prerequisite.PrerequisiteProvider

class StartPairingFragment : LocationPermissionFragment() {

    /**
     * The prerequisite provider is built lazily on first access, so it is only created once
     * onPermissionsGranted runs.
     */
    private val presenterLazy: Lazy<PrerequisiteProvider> = lazy { PrerequisiteFactory.getPrerequisites(this) }
    private val presenter: PrerequisiteProvider by presenterLazy

    private fun setupClickListeners() {
        requireView().findViewById<VectorCompatTextView>(ViewIds.start_pairing_btn).setDebouncedClickListener {
            onPermissionsGranted()
        }

        requireView().findViewById<VectorCompatTextView>(ViewIds.cancel_btn).setDebouncedClickListener {
            goBack()
        }
    }

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    override fun onPermissionsGranted() {
        // Either a reconnect in progress or a non-null version ends the flow with goBack instead
        // of pairing.
        if (RobotConnectionService.reconnecting || RobotConnectionService.version != null) {
            goBack()
        } else {
            // Only one prerequisite is handled per call, so this has to run again to reach the
            // next one or the scan screen.
            val unfulfilled = presenter.getFirstUnfulfilled()
            if (unfulfilled != null) {
                unfulfilled.handleNotFulfilled()
            } else {
                changeFragment(PairingActivity.FragmentType.SCAN)
            }
        }
    }
}
