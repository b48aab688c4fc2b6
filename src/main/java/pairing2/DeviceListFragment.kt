/*
 * Shows the devices passed in the fragment arguments, lets the user pick one, and then either
 * hands the pick on for pairing or switches to the scan screen. The view model is built on first
 * use from the arguments. onViewCreated then sets up the recycler, the click listeners and the
 * pair-button observer, in that order. The pair button starts disabled and faded, and it turns on
 * once the view model reports a selection.
 */
package pairing2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ids.ViewIds
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.screens.pairing.PairingActivity
import pairing.BasePairingFragment
import pairing.DeviceListBundle
import io.reactivex.android.schedulers.AndroidSchedulers

class DeviceListFragment : BasePairingFragment() {

    /**
     * Lazy, so the arguments are read only on first access, which happens in setupRecycler during
     * onViewCreated.
     */
    private val viewModel by lazy { PairingViewModel(loadDevices()) }

    private fun loadDevices(): List<Device> {
        return DeviceListBundle.getDeviceList(arguments)
    }

    private fun observePairButton() {
        viewModel.pairButtonState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updatePairButton(it) }
    }

    private fun updatePairButton(enabled: Boolean) {
        requireView().findViewById<AppCompatTextView>(ViewIds.pair_button).let {
            it.isEnabled = enabled
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.pair_button).let {
            // A disabled button is drawn at 30% opacity, so it reads as inactive as well as
            // refusing clicks.
            it.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    private fun onPairClicked(view: View?) {
        // The button is enabled only after onDeviceSelected has run, so the view model normally
        // holds a device by the time this is clicked.
        selectDevice(viewModel.getSelectedDevice())
    }

    private fun onScanClicked(view: View?) {
        changeFragment(PairingActivity.FragmentType.SCAN)
    }

    private fun setListeners() {
        requireView().findViewById<AppCompatTextView>(ViewIds.pair_button).let {
            it.setOnClickListener(this::onPairClicked)
        }

        requireView().findViewById<Button>(ViewIds.scan_button).let {
            it.setOnClickListener(this::onScanClicked)
        }
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.device_list).let {
            // The initial selection is null on a fresh view model, and every row tap is routed to
            // the view model.
            it.adapter = SingleSelectAdapter(
                    viewModel.devices,
                    viewModel.getSelectedDevice(),
                    viewModel::onDeviceSelected,
                    DeviceViewHolder.FACTORY
            )
        }
    }

    override fun clearViews() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_robot_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        setListeners()
        // The button state comes from a BehaviorSubject, so the current state is applied as soon
        // as this subscribes.
        observePairButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
