/*
 * Asks the user to confirm disconnecting from the robot, inside RobotInfoActivity. Yes posts a
 * DisconnectEvent on the default EventBus and then calls the inherited resetConnection. Cancel and
 * No both go back to the START screen with a reverse transition. The robot image is chosen from
 * RobotConnectionService's robot type, and views are found through the same per-id cache pattern,
 * cleared when the view is destroyed.
 */
package robotinfo2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.editor.views.setDebouncedClickListener
import app.model.RobotType
import app.res.ids.ViewIds
import app.support.DisconnectEvent
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import robotinfo.RobotInfoBaseFragment
import org.greenrobot.eventbus.EventBus

class RobotInfoDisconnectFragment : RobotInfoBaseFragment() {

    /**
     * Only the yes button leads to a disconnect, while cancel and no share the same handler.
     */
    private fun setupButtons() {
        (findView(ViewIds.cancel_btn) as VectorCompatTextView).setDebouncedClickListener { onCancelClicked() }
        (findView(ViewIds.yes_btn) as VectorCompatTextView).setDebouncedClickListener { onYesClicked() }
        (findView(ViewIds.no_btn) as VectorCompatTextView).setDebouncedClickListener { onCancelClicked() }
    }

    private fun confirmDisconnect() {
        // Bus subscribers are notified before resetConnection runs.
        EventBus.getDefault().post(DisconnectEvent())
        resetConnection()
    }

    private fun openStartScreen() {
        // reverse = true is passed so the switch back to START can be drawn as a backward move.
        switchFragment(RobotInfoActivity.FragmentType.START, reverse = true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        // A missing image view is tolerated, and robot types outside the three listed leave the
        // image as the layout set it.
        val robotImage = findView(ViewIds.robot_image) as AppCompatImageView?
        when (RobotConnectionService.getRobotType()) {

            RobotType.Skribot -> robotImage?.setImageResource(R.drawable.ic_robot_image_3)
            RobotType.SkriController -> robotImage?.setImageResource(R.drawable.ic_skricontroller_board)
            RobotType.SkriControllerProto -> robotImage?.setImageResource(R.drawable.ic_skricontroller_proto_board)
            else -> Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_robot_info_disconnect, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun onCancelClicked() {
        openStartScreen()
    }

    private fun onYesClicked() {
        confirmDisconnect()
    }

    var views = mutableMapOf<Int, View>()

    /**
     * This overrides the base class hook and is called from onDestroyView, so no views from a
     * destroyed hierarchy are returned later.
     */
    override fun clearViews() {
        views.clear()

    }

    // Looks up a view by id, caching it once found
    fun findView(id: Int): View? {
        // A cache hit skips findViewById, and null results are never stored.
        return (views[id] ?: this.view?.findViewById<View>(id))?.also { views[id] = it}
    }
}
