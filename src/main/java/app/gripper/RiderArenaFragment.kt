/*
 * Turns two axis handle views into joystick data for the view model, and mirrors the view model's
 * label, icon and activated streams onto two buttons. onStart binds the handles, then click
 * listeners, then the button streams, and only then calls viewModel.start(). onStop disposes the
 * subscription held in each of the six fields. A button press is dropped while the view model
 * reports busy. Otherwise the press Single goes through ioToMainSingle, its String result is
 * logged and any error goes to errorHandler.
 */
package app.gripper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import app.editor.views.setDebouncedClickListener
import app.project.BaseFragment
import app.res.ids.ViewIds
import app.support.Log2
import app.support.ioToMainSingle
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.rider.AxisHandleView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Arena screen with two axis handles and the grab and position buttons.
 */
class RiderArenaFragment : BaseFragment() {

    private var axisSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null
    private var grabSubscription: Disposable? = null
    private var positionSubscription: Disposable? = null
    private var grabButtonBindings: CompositeDisposable? = null
    private var positionButtonBindings: CompositeDisposable? = null
    /**
     * The instance comes from RiderArenaState.factory the first time viewModel is read, and the
     * Kotlin lazy keeps that same instance for the fragment's lifetime.
     */
    private val viewModelLazy = lazy { RiderArenaState.factory.value }
    private val viewModel by viewModelLazy

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_rider_arena, container, false)
    }

    /**
     * The bindings call requireView(), which throws without a view; onStart runs after
     * onCreateView, so the view exists. Each start creates new subscriptions into the fields, and
     * onStop disposes them, so the two must stay paired.
     */
    override fun onStart() {
        super.onStart()
        bindAxisHandles()
        bindButtonClicks()
        bindButtonStates()
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        axisSubscription?.dispose()
        stateSubscription?.dispose()
        grabSubscription?.dispose()
        positionSubscription?.dispose()
        grabButtonBindings?.dispose()
        positionButtonBindings?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every stream is observed on the main thread because its handler touches views. The view is
     * looked up again on each emission, and label and icon values are resource ids.
     */
    private fun bindButtonStates() {
        grabButtonBindings = CompositeDisposable(
            viewModel.leftLabel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<TextView>(ViewIds.grabLabel).setText(it) },
            viewModel.rightLabel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<TextView>(ViewIds.positionLabel).setText(it) }
        )
        positionButtonBindings = CompositeDisposable(
            viewModel.leftIcon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<ImageButton>(ViewIds.grabButton).setImageResource(it) },
            viewModel.rightActivated()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<ImageButton>(ViewIds.grabButton).setActivated(it) },
            viewModel.rightIcon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<ImageButton>(ViewIds.positionButton).setImageResource(it) },
            viewModel.leftActivated()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireView().findViewById<ImageButton>(ViewIds.positionButton).setActivated(it) }
        )
    }



    /**
     * Any earlier press subscription stored in the field is disposed before the new one replaces
     * it, so only the latest press is tracked. errorHandler is read into a local before
     * subscribing.
     */
    private fun onToggleGrabClicked(view: View) {
        if (viewModel.isBusy()) return

        positionSubscription?.dispose()
        val errorHandler = this.errorHandler
        positionSubscription = viewModel.pressLeft {}
            .ioToMainSingle()
            .doOnSubscribe(::ignoreGrabResult)
            .subscribe({ Log2.log(this, it) }, { errorHandler.handle(it) })
    }

    /**
     * Same flow as the other button: skip while busy, dispose the previous subscription in the
     * field, then log the result or pass the error to errorHandler.
     */
    private fun onTogglePositionClicked(view: View) {
        if (viewModel.isBusy()) return

        grabSubscription?.dispose()
        val errorHandler = this.errorHandler
        grabSubscription = viewModel.pressRight {}
            .ioToMainSingle()
            .doOnSubscribe(::ignorePositionResult)
            .subscribe({ Log2.log(this, it) }, { errorHandler.handle(it) })
    }

    private fun bindAxisHandles() {
        val xAxisEvents = requireView().findViewById<AxisHandleView>(ViewIds.leftAxisHandle).events
        val yAxisEvents = requireView().findViewById<AxisHandleView>(ViewIds.rightAxisHandle).events

        // combineLatest emits nothing until both handles have emitted once; after that, every
        // event from either handle is paired with the other's latest value.
        axisSubscription = Observable.combineLatest(xAxisEvents, yAxisEvents, ::combineAxes)
            .subscribe { viewModel.applyAxes(it) }

        // The returned Disposable is kept only so onStop can dispose it.
        stateSubscription = viewModel.observeAxes()

        requireView().findViewById<AxisHandleView>(ViewIds.leftAxisHandle)?.setButtonLabel(
            resources.getString(R.string.Left_remote)
        )
        requireView().findViewById<AxisHandleView>(ViewIds.rightAxisHandle)?.setButtonLabel(
            resources.getString(R.string.Right_remote)
        )
    }

    private fun bindButtonClicks() {
        requireView().findViewById<ImageButton>(ViewIds.grabButton)
            .setDebouncedClickListener { view ->
                onToggleGrabClicked(view)
            }

        requireView().findViewById<ImageButton>(ViewIds.positionButton)
            .setDebouncedClickListener { view ->
                onTogglePositionClicked(view)
            }
    }

    /**
     * The force flag is true if either handle reports true, e.g. x=(0.5, false), y=(-1, true)
     * gives left 0.5f, right -1f, force true.
     */
    private fun combineAxes(
        xState: Pair<Number, Boolean>,
        yState: Pair<Number, Boolean>
    ) = JoystickData(
        left = xState.first.toFloat(),
        right = yState.first.toFloat(),
        force = xState.second || yState.second
    )

    private fun ignoreGrabResult(disposable: Disposable) {
    }

    private fun ignorePositionResult(disposable: Disposable) {
    }
}
