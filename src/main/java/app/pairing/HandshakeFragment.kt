package app.pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R

/**
 * Shown by HandshakeActivity while the service connects to the robot and asks for its versions.
 */
class HandshakeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_handshake, container, false)
    }
}
