/*
 * Shows two angle sliders and forwards their positions to the shared servo robot. When the view is
 * created, the sliders are restored from the robot's stored angles and offsets. Between onStart
 * and onStop, each slider event writes both sliders' values to the robot and starts a send, unless
 * one is already running.
 */
package app.servo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.project.BaseFragment
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.servo.AngleSetBar
import io.reactivex.disposables.CompositeDisposable

class ServoArenaFragment : BaseFragment() {

    /**
     * The robot instance is fetched on first use and then reused by this fragment.
     */
    private val robotHolder = lazy { ServoRobot.getInstance() }
    private val robot: ServoRobot get() = robotHolder.value

    private val sliderSubscriptions = CompositeDisposable()

    private fun bindSliders() {
        val composite = CompositeDisposable()

        // Both slider streams go into one inner composite, which is added to sliderSubscriptions
        // so onStop can release them together.
        val disposable = requireView().findViewById<AngleSetBar>(ViewIds.A1)
            .events
            .subscribe(::onFirstSliderEvent)
        composite.add(disposable)

        val disposable1 = requireView().findViewById<AngleSetBar>(ViewIds.A2)
            .events
            .subscribe(::onSecondSliderEvent)
        composite.add(disposable1)
        sliderSubscriptions.add(composite)
    }

    /**
     * The emitted value is ignored; both sliders are read so the robot always gets a matching pair
     * of angles and offsets.
     */
    private fun onFirstSliderEvent(integer: Int?) {
        val slider = requireView().findViewById<AngleSetBar>(ViewIds.A1)
        val slider2 = requireView().findViewById<AngleSetBar>(ViewIds.A2)

        val value = slider.sliderValue
        val value2 = slider2.sliderValue

        robot.setAngles(value, value2)
        robot.setOffset1(slider.buttonTranslation)
        robot.setOffset2(slider2.buttonTranslation)

        // While a send is in progress nothing more is started here; the Disposable returned by
        // connect is not kept.
        if (!robot.isBusy())
            robot.connect()
    }

    private fun onSecondSliderEvent(integer: Int?) {
        val slider = requireView().findViewById<AngleSetBar>(ViewIds.A1)
        val slider2 = requireView().findViewById<AngleSetBar>(ViewIds.A2)

        val value = slider.sliderValue
        val value2 = slider2.sliderValue

        robot.setAngles(value, value2)
        robot.setOffset1(slider.buttonTranslation)
        robot.setOffset2(slider2.buttonTranslation)

        if (!robot.isBusy())
            robot.connect()
    }

    override fun onStart() {
        super.onStart()
        bindSliders()
    }

    override fun onStop() {
        // Unlike dispose, clear leaves the composite usable, so the next onStart can add new
        // subscriptions.
        sliderSubscriptions.clear()
        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_servo_arena, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onStart binds the listeners, so restoring positions here cannot reach the
        // event handlers.
        requireView().findViewById<AngleSetBar>(ViewIds.A1)
            .applyAngle(robot.getAngle1(), robot.getOffset1())
        requireView().findViewById<AngleSetBar>(ViewIds.A2)
            .applyAngle(robot.getAngle2(), robot.getOffset2())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
