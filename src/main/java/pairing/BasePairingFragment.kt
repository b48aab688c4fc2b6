/*
 * Base for fragments hosted by the pairing screens. It lets subclasses switch fragments, cancel,
 * or return a chosen device, and it does each of these by delegating to pairingActivity. onAttach
 * records the host by its type, so these helpers may only be used after attachment.
 */
package pairing

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.screens.pairing.HandshakeActivity
import com.garvenia.robots.screens.pairing.PairingActivity

abstract class BasePairingFragment : Fragment() {
    private lateinit var pairingActivity: PairingActivity
    private var handshakeActivity: HandshakeActivity? = null
    protected fun changeFragment(fragmentType: PairingActivity.FragmentType, bundle: Bundle? = null, cleanHistory: Boolean = true) {
        pairingActivity.showFragment(fragmentType, bundle, cleanHistory)
    }

    protected fun goBack() {
        pairingActivity.cancel()
    }

    protected fun selectDevice(device: Device?) {
        pairingActivity.finishWithDevice(device)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // HandshakeActivity is tested first, so a host of both types is stored only as
        // handshakeActivity.
        if (context is HandshakeActivity) {
            handshakeActivity = context
        } else if (context is PairingActivity) {
            pairingActivity = context
        } else {
            // Any other host makes attachment fail with an IllegalStateException.
            error("Provided activity is not supported")
        }
    }

    /** Drops the views that a subclass keeps, when its view is destroyed. */
    open fun clearViews() {}
}
