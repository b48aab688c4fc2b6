package app.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.support.ioToMainSingle
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.pairing.PairingActivity
import io.reactivex.disposables.Disposable
import pairing.BasePairingFragment
import java.util.concurrent.TimeUnit

/**
 * Scans for the nearest robot and returns it as the chosen device. When none stands out before the
 * time is up, or the scan fails, the failure screen offers the list of robots found.
 */
class ScanFragment : BasePairingFragment() {

    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscription = ScanViewModel.instance.scanForDevices()
            .timeout(SCAN_SECONDS, TimeUnit.SECONDS)
            .ioToMainSingle()
            .subscribe({ selectDevice(it) }, { changeFragment(PairingActivity.FragmentType.FAILURE) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
    }

    companion object {
        const val SCAN_SECONDS = 10L
    }
}
