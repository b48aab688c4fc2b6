/*
 * Shows a color picker that lets the user choose a color from a grid list or from a color wheel,
 * then returns RESULT_OK to the activity that launched it. The companion start builds a
 * ColorPicker, binds the given ColorViewModel and launches this activity for a result, with the
 * picker's type as the "view_model" extra. onCreate sets the layout, wires the views, has the
 * presenter subscribe to the color items and binds the change button. The subscription is disposed
 * in onDestroy. The list and the wheel both read and write the selected item of the presenter's
 * ColorPicker, and the radio group switches between them.
 */
package com.garvenia.robots.screens.changeColor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.editor.picker.ColorPicker
import com.daftmobile.Skribots.v2.R
import com.github.antonpopoff.colorwheel.ColorWheel
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import app.editor.picker.ItemSelector as SelectableStep
import app.res.ids.ViewIds
import app.picker.ColorItem
import app.picker.ColorViewHolder
import io.reactivex.disposables.Disposable
import app.ui.selection.SingleSelectAdapter
import app.support.ActivityLauncher
import app.support.hide
import app.support.ioToMainSingle
import app.support.show
import app.blocks.viewmodel.ColorViewModel
import app.editor.views.setDebouncedClickListener

class ChangeColorActivity : BaseActivity() {
    /**
     * Created on first access, which is the titleRes read in initViews, so one ColorPicker serves
     * the whole screen.
     */
    private val presenter by lazy {
        ColorPresenter(ColorPicker.create(), ColorViewHolder.getFactory())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_color)
        initViews()
        // load must follow setContentView, since it finds the containers and the wheel through
        // findView.
        presenter.load()
        presenter.bindChangeButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the items subscription so that a late emission does not reach showColors after the
        // activity is destroyed.
        presenter.disposable?.dispose()
    }

    private fun initViews() {
        setSupportActionBar(findView(ViewIds.toolbar) as Toolbar?)
        (findView(ViewIds.titleActionBar) as TitleActionBar?)?.let {
            it.setButtonVisible(true)
            it.setTitle(presenter.titleRes)
            it.setButtonClickListener { onBackPressed() }
        }
        (findView(ViewIds.colorModeGroup) as RadioGroup?)?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.color_check) {
                findView(ViewIds.colorListContainer)?.show()
                (findView(ViewIds.colorWheelContainer) as ConstraintLayout?)?.hide()
                presenter.refreshAdapter()
            } else {
                findView(ViewIds.colorListContainer)?.hide()
                (findView(ViewIds.colorWheelContainer) as ConstraintLayout?)?.show()
                presenter.updateWheel()
            }
        }
    }

    private inner class ColorPresenter(
        private val viewModel: ColorPicker,
        private val viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<ColorItem>
    ) {

        var disposable: Disposable? = null
            private set

        val titleRes: Int
            get() = viewModel.getTitleResId()

        fun refreshAdapter() {
            // Expects showColors to have set the adapter already. Before the first emission the
            // adapter is null and nothing is updated.
            val adapter =
                (findView(ViewIds.colorsRecycler) as RecyclerView?)?.adapter as SingleSelectAdapter<ColorItem>?
            adapter?.updateSelection(viewModel.getSelectedItem())
        }

        fun updateWheel() {
            (findView(ViewIds.color_wheel) as ColorWheel?)?.colorChangeListener = null
            viewModel.getSelectedItem()?.let { item ->
                (findView(ViewIds.color_wheel) as ColorWheel?)?.let { wheel ->
                    wheel.applyColor(item.color.toLong())
                }
            }
            (findView(ViewIds.color_wheel) as ColorWheel?)?.colorChangeListener = ::changeWheelListener
        }

        fun bindChangeButton() {
            (findView(ViewIds.changeButton) as AppCompatImageView).apply {
                // applyResult runs before setResult(RESULT_OK) and finish, so the selection is
                // committed before the screen closes. The non-null cast above requires the layout
                // to contain changeButton.
                setDebouncedClickListener {
                    viewModel.applyResult()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        fun load() {
            // Each emission rebuilds the grid, and a null list is shown as an empty one.
            disposable =
                viewModel.observeItems(this@ChangeColorActivity).ioToMainSingle().subscribe { colorItems ->
                    showColors(colorItems ?: emptyList())
                }
            // Sets only the initial visibility from isColorMode; after that, the radio group
            // listener in initViews decides which container is shown.
            if (viewModel.isColorMode) {
                findView(ViewIds.colorListContainer)?.show()
                (findView(ViewIds.colorWheelContainer) as ConstraintLayout?)?.hide()
            } else {
                findView(ViewIds.colorListContainer)?.hide()
                (findView(ViewIds.colorWheelContainer) as ConstraintLayout?)?.show()
            }
            // Here the wheel listener is attached only after the starting color is applied, so
            // that first setRgb does not feed back into the selection.
            viewModel.getSelectedItem()?.let { item ->
                (findView(ViewIds.color_wheel) as ColorWheel?)?.let { wheel ->
                    wheel.applyColor(item.color.toLong())
                }
            }
            (findView(ViewIds.color_wheel) as ColorWheel?)?.colorChangeListener = ::changeWheelListener
        }

        private fun showColors(colors: List<ColorItem>) {
            (findView(ViewIds.colorsRecycler) as RecyclerView).layoutManager?.let { manager ->
                if (manager is GridLayoutManager) {
                    manager.spanCount = viewModel.spanCount
                }
            }
            (findView(ViewIds.colorsRecycler) as RecyclerView).apply {
                // A new adapter is built on every emission and seeded with the current selection,
                // and each tap is written back through setSelectedItem.
                adapter = SingleSelectAdapter(
                    colors,
                    viewModel.getSelectedItem(),
                    viewModel::setSelectedItem,
                    viewHolderFactory
                )
                viewModel.attachTo(this)
            }
        }

        private fun ColorWheel.applyColor(colorInt: Long) {
            // The stored value is an unsigned 32-bit ARGB held in a Long, and toInt keeps its low
            // 32 bits. For example, 0xFFFF0000 (4294901760) becomes -65536, giving red 255, green
            // 0 and blue 0. Alpha is dropped because setRgb takes only three channels.
            val color = colorInt.toInt()
            setRgb(Color.red(color), Color.green(color), Color.blue(color))
        }

        private fun changeWheelListener(color: Int) {
            // Masking with 0xFFFFFFFF stores the Int in unsigned form, so -65536 becomes
            // 4294901760 rather than a negative Long, which is the form applyColor converts back.
            // The new item gets id -1 rather than the id of a list entry.
            viewModel.setSelectedItem(ColorItem(-1, color.toLong() and 0xFFFFFFFFL))
        }
    }

    companion object {

        /**
         * Only the type of the picker built here travels in the Intent, and the opened screen
         * creates its own ColorPicker in the presenter.
         */
        fun start(context: Context, colorViewModel: ColorViewModel) {
            startActivity(
                context,
                ColorPicker.create().apply { bind(colorViewModel) }
            )
        }

        private fun startActivity(context: Context, viewModel: SelectableStep<*>) {
            // The context must be an AppCompatActivity; any other Context makes this cast throw
            // ClassCastException.
            context as AppCompatActivity
            ActivityLauncher.startForResult(
                context,
                createIntent(context, viewModel.getType()),
                ActivityLauncher.requestCode(context)
            )
        }

        private fun createIntent(context: Context, viewModel: SelectableStep.ItemType): Intent {
            return Intent(context, ChangeColorActivity::class.java)
                .putExtra("view_model", viewModel)
        }
    }

    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Returns the cached view for id, or else calls findViewById and caches a non-null result. A
     * miss is not remembered, because getOrElse also falls back when the stored value is null. The
     * cache is never cleared, so it stays tied to the one content view.
     */
    fun findView(id: Int): View? {
        return viewCache.getOrElse(id) {
            findViewById<View?>(id)?.also { viewCache[id] = it }
        }
    }
}
