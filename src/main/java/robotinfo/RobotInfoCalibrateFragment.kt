/*
 * Shows the robot info calibration screen. It has three buttons: one returns to the settings
 * fragment, one opens engine calibration, and one opens sensor calibration. onCreateView inflates
 * the layout. onViewCreated then binds the buttons, which is required because binding reads the
 * view through requireView and would throw before the view exists.
 */
package robotinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daftmobile.Skribots.v2.R
import app.res.ids.ViewIds
import app.editor.views.setDebouncedClickListener
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.screens.calibrate.CalibrateEnginesActivity
import com.garvenia.robots.screens.calibrate.CalibrateSensorsActivity
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity

class RobotInfoCalibrateFragment() : RobotInfoBaseFragment() {
    private fun bindClickListeners() {
        // These lookups use no safe call, so a button id missing from the layout throws when its
        // listener is set.
        requireView().findViewById<VectorCompatTextView>(ViewIds.cancel_btn)
                .setDebouncedClickListener { showFragment(RobotInfoActivity.FragmentType.SETTINGS) }

        requireView().findViewById<VectorCompatTextView>(ViewIds.engines_btn)
                .setDebouncedClickListener { CalibrateEnginesActivity.start(activity) }

        requireView().findViewById<VectorCompatTextView>(ViewIds.reflection_sensors_btn)
                .setDebouncedClickListener { CalibrateSensorsActivity.start(activity) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_robot_info_calibrate, container, false)
    }
}
