/*
 * Gives each firmware update page a typed handle to its host activity, set in onAttach. It also
 * provides a hook that clears a view cache when the view is destroyed.
 */
package firmware.update

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.garvenia.robots.screens.firmwareUpdate.FirmwareUpdateActivity

abstract class FirmwareUpdateBaseFragment : Fragment() {

    /**
     * Private and never filled here, so subclasses keep their own maps and override clearViewCache
     * to clear them.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Reading this before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var firmwareUpdateActivity: FirmwareUpdateActivity

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to any other host fails with the IllegalStateException thrown by error().
        if (context !is FirmwareUpdateActivity) {
            error("Provided activity is not a FirmwareUpdateActivity")
        }
        firmwareUpdateActivity = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
