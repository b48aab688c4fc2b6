/*
 * Shows the LED colour screen: a colour wheel and a palette grid of colour items, switched by a
 * radio group, plus an on/off button. Views come through findCachedView, which fills viewCache
 * until onDestroyView clears it. The inner ColorSelector subscribes to the picker view model's
 * items, builds the single-select adapter and passes wheel or palette picks to the LedController
 * as RGB, sending them unless the controller is busy. onViewCreated restores mode and on/off look
 * from the controller, and onStart then installs the listeners that change them. The black string
 * "0 0 0" held by the controller marks the LED as off.
 */
package led.arena

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.picker.ColorPicker as ColorPickerViewModel
import app.editor.views.setDebouncedClickListener
import app.project.BaseFragment
import app.res.ids.ViewIds
import app.support.hide
import app.support.ioToMainSingle
import app.support.show
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.github.antonpopoff.colorwheel.ColorWheel
import app.ui.selection.SingleSelectAdapter as RadioRecyclerAdapter
import app.picker.ColorItem
import app.picker.ColorViewHolder

class LedArenaFragment : BaseFragment() {

    /**
     * Tracks whether the button shows the LED as on; the click listener flips it, and
     * onViewCreated or enableLedView set it to true once a colour is present or picked.
     */
    private var ledOn = false
    /**
     * Mirrors the item subscription made in ColorSelector.bindViewModel so onDestroyView can
     * dispose it.
     */
    private var itemsDisposable: Disposable? = null
    /**
     * Views looked up by id are cached here. onDestroyView clears the cache so views from an earlier view
     * hierarchy are never reused.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private val controller by lazy { LedController.value }
    /**
     * Built on first use in onViewCreated; as an inner class it reaches this fragment's
     * findCachedView and controller.
     */
    private val selector by lazy { ColorSelector(ColorPickerViewModel.instance(), ColorViewHolder.getFactory()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_led_arena, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the palette items, moves the wheel to the selected item and attaches the wheel
        // listener before the mode and on/off state are applied below.
        selector.bindViewModel()
        // Mode is read from the controller so a new view shows the same picker as before. The
        // radios are checked here before onStart installs the group listener, so this does not
        // call bindWheel or refreshSelection; the !! means the layout must contain both radios.
        if (controller.isColorMode) {
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.show()
            findCachedView<View>(ViewIds.arena_color_palette)?.hide()
            findCachedView<RadioButton>(ViewIds.arena_color_rgb_radio)!!.isChecked = true
            findCachedView<RadioButton>(ViewIds.arena_color_palette_radio)!!.isChecked = false
        } else {
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.hide()
            findCachedView<View>(ViewIds.arena_color_palette)?.show()
            findCachedView<RadioButton>(ViewIds.arena_color_rgb_radio)!!.isChecked = false
            findCachedView<RadioButton>(ViewIds.arena_color_palette_radio)!!.isChecked = true
        }
        // "0 0 0" is the string setRgb(0, 0, 0) produces, so a black colour is shown as off: both
        // pickers at half alpha, the off icon, and turnOff sent to the robot.
        if (controller.currentColor == "0 0 0") {
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.alpha = 0.5f
            findCachedView<View>(ViewIds.arena_color_palette)!!.alpha = 0.5f
            findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setImageResource(R.drawable.ic_arena_led_off)
            controller.turnOff()
        } else {
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.alpha = 1f
            findCachedView<View>(ViewIds.arena_color_palette)!!.alpha = 1f
            findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setImageResource(R.drawable.ic_arena_led_on)
            ledOn = true
        }
    }

    /**
     * Called from onStart, so each call replaces the listeners set earlier.
     */
    fun setupListeners() {
        // Any checked id other than the RGB radio counts as palette mode. The chosen mode is saved
        // on the controller; entering RGB re-syncs the wheel to the selected item, entering
        // palette re-marks the selected item in the grid.
        findCachedView<RadioGroup>(ViewIds.arena_color_mode_group)?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == ViewIds.arena_color_rgb_radio) {
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.show()
                findCachedView<View>(ViewIds.arena_color_palette)?.hide()
                controller.isColorMode = true
                selector.bindWheel()
            } else {
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.hide()
                findCachedView<View>(ViewIds.arena_color_palette)?.show()
                controller.isColorMode = false
                selector.refreshSelection()
            }
        }

        findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setDebouncedClickListener {
            // Flipped first, so the branch below handles the new state.
            ledOn = !ledOn
            if (ledOn) {
                findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setImageResource(R.drawable.ic_arena_led_on)
                // Turning on from black would send black again, so it falls back to white, "255
                // 255 255".
                if (controller.currentColor == "0 0 0") {
                    controller.setRgb(255, 255, 255)
                }
                // Sent here without checking isBusy, unlike picks made through ColorSelector.
                controller.sendCurrentColor()
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.alpha = 1f
                findCachedView<View>(ViewIds.arena_color_palette)!!.alpha = 1f
            } else {
                findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setImageResource(R.drawable.ic_arena_led_off)
                // Black is stored so that onViewCreated and later toggles see the LED as off. The palette and
                // wheel are then re-synced to the selected item.
                controller.setRgb(0, 0, 0)
                selector.refreshSelection()
                selector.bindWheel()
                // turnOff sends its own black command and keeps the controller busy until the
                // robot answers.
                controller.turnOff()
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.alpha = 0.5f
                findCachedView<View>(ViewIds.arena_color_palette)!!.alpha = 0.5f
            }
        }
    }

    override fun onStart() {
        super.onStart()
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the items subscription so onItemsLoaded cannot run against a view that is gone.
        itemsDisposable?.dispose()
        viewCache.clear()
    }

    /**
     * Called after each wheel or palette pick; it only switches the look to on and sends nothing.
     * The early return leaves things as they are when already on.
     */
    fun enableLedView() {
        if (ledOn)
            return
        ledOn = true
        findCachedView<AppCompatImageView>(ViewIds.arena_color_changeButton)!!.setImageResource(R.drawable.ic_arena_led_on)
        findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.alpha = 1f
        findCachedView<View>(ViewIds.arena_color_palette)!!.alpha = 1f
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? {
        // A hit returns the cached view; a miss looks it up in the current view and caches only a
        // non-null result. With no view, before onCreateView or after onDestroyView, it returns
        // null and caches nothing.
        return viewCache[id] as? T ?: view?.findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Links the picker view model, the palette recycler and the wheel to the controller.
     */
    inner class ColorSelector(
        private val viewModel: ColorPickerViewModel,
        private val viewHolderFactory: RadioRecyclerAdapter.ViewHolderFactory<ColorItem>
    ) {

        private var disposable: Disposable? = null

        fun bindViewModel() {
            // activity!! requires the fragment to be attached; each list the view model emits goes
            // to onItemsLoaded.
            disposable = viewModel.observeItems(activity!!.baseContext).ioToMainSingle().subscribe(::onItemsLoaded)
            itemsDisposable = disposable
            // The wheel is synced before its listener is attached, so the sync runs with no
            // changeWheelListener in place.
            viewModel.getSelectedItem()?.let { selected ->
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.syncWheelColor(selected.color)
            }
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.colorChangeListener = ::changeWheelListener
        }

        fun bindWheel() {
            // The listener is detached around the sync and then reattached, so moving the wheel in
            // code runs without changeWheelListener attached.
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.colorChangeListener = null
            viewModel.getSelectedItem()?.let { selected ->
                findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.syncWheelColor(selected.color)
            }
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)?.colorChangeListener = ::changeWheelListener
        }

        private fun onItemsLoaded(items: List<ColorItem>?) {
            // A null list is shown as an empty grid.
            showColorItems(items.orEmpty())
        }

        private fun showColorItems(items: List<ColorItem>) {
            // The span count is applied only when the layout manager is a GridLayoutManager; any
            // other manager is left as is.
            findCachedView<RecyclerView>(ViewIds.arena_color_recycler)!!.layoutManager.let {
                when (it) {
                    is GridLayoutManager -> it
                    else -> null
                }
            }?.setSpanCount(viewModel.spanCount)
            // A new adapter is built for each emitted list, pre-selecting the view model's
            // selected item; taps go to setSelectedItemColorRecycler.
            findCachedView<RecyclerView>(ViewIds.arena_color_recycler)!!.adapter = RadioRecyclerAdapter(
                items,
                viewModel.getSelectedItem(),
                ::setSelectedItemColorRecycler,
                viewHolderFactory
            )
            viewModel.attachTo(findCachedView<RecyclerView>(ViewIds.arena_color_recycler)!!)
        }

        // Always applies the colour to the fragment's own wheel view
        private fun ColorWheel.syncWheelColor(color: Long) {
            // Color.red, green and blue read an ARGB int; the Long is cut to its low 32 bits by
            // toInt. Example: 0xFFFF8000 gives 255, 128, 0.
            findCachedView<ColorWheel>(ViewIds.arena_color_color_wheel)!!.setRgb(
                Color.red(color.toInt()),
                Color.green(color.toInt()),
                Color.blue(color.toInt())
            )
        }

        fun setSelectedItemColorRecycler(item: ColorItem) {
            // The colour is always stored; when busy it is only held in currentColor, and after
            // the robot's DONE onColorReady sends it once it differs from the last sent colour.
            controller.setRgb(
                Color.red(item.color.toInt()),
                Color.green(item.color.toInt()),
                Color.blue(item.color.toInt())
            )
            if (!controller.isBusy)
                controller.sendCurrentColor()
            enableLedView()
            viewModel.setSelectedItem(ColorItem(-1, item.color))
        }

        fun refreshSelection() {
            // Uses the RadioRecyclerAdapter set by showColorItems; does nothing if no
            // adapter is set yet.
            findCachedView<RecyclerView>(ViewIds.arena_color_recycler)?.adapter.let { (it as? RadioRecyclerAdapter<ColorItem>)?.updateSelection(viewModel.getSelectedItem()) }
        }

        /**
         * color is an ARGB int; for example 0xFF00FF00 becomes the controller string "0 255 0" and
         * is sent only if the controller is idle.
         */
        private fun changeWheelListener(color: Int) {
            viewModel.setSelectedItem(ColorItem(-1, color.toLong()))
            controller.setRgb(
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
            enableLedView()
            if (!controller.isBusy)
                controller.sendCurrentColor()
        }
    }
}
