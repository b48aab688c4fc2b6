/*
 * Shows the failure layout with a bouncing icon and a button that starts a device scan. On tap the
 * button is disabled and relabelled, and the scan is observed through ioToMainObservable. A device
 * list then switches to the LIST pairing fragment, carrying the devices in a bundle. The scan
 * subscription lives in one field and is disposed after a result or when the view is destroyed.
 */
package app.ui.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.pairing.PairingActivity

import io.reactivex.disposables.Disposable
import app.res.ids.ViewIds
import pairing.BasePairingFragment
import pairing.DeviceListBundle
import app.pairing.ScanViewModel
import app.support.ioToMainObservable
import app.editor.views.setDebouncedClickListener

class ChooseFromListFragment : BasePairingFragment() {

    /**
     * Holds the scan subscription. It is set on tap and disposed either after a device list
     * arrives or in onDestroyView.
     */
    private var subscription: Disposable? = null
    private val service = ScanViewModel.instance

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChooseButton()
        setupFailureIcon()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_failure, container, false)
    }

    override fun onDestroyView() {
        subscription?.dispose()
        subscription = null
        super.onDestroyView()
    }

    private fun setupFailureIcon() {
        val icon = requireView().findViewById<AppCompatImageView>(ViewIds.failure_icon)
        FailureIconAnimator.animateIn(icon)
    }

    private fun setupChooseButton() {

        val chooseButton = requireView().findViewById<AppCompatTextView>(ViewIds.choose_from_list_btn)

        chooseButton.setDebouncedClickListener {
            // Disabling the button keeps further taps from starting a second scan while one is
            // pending.
            chooseButton.isEnabled = false
            chooseButton.text = resources.getText(R.string.Connecting__)
            subscription = service.observeDevices()
                    .ioToMainObservable()
                    .subscribe { devices ->
                        changeFragment(PairingActivity.FragmentType.LIST, DeviceListBundle.toBundle(devices))
                        subscription?.dispose()
                    }
        }
    }
}
