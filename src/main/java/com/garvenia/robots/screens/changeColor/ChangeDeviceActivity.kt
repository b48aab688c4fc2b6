/*
 * Shows a screen for picking one device from a list and returns RESULT_OK to the launching
 * activity when the change button is pressed. The companion start builds a DevicePicker, binds the
 * given DeviceViewModel and launches this activity for a result, passing the picker's type as the
 * "view_model" extra. onCreate sets the layout, the toolbar and the title bar, then binds the list
 * and the button. Taps in the list update the selection of the presenter's DevicePicker, and the
 * button applies that selection before finishing.
 */
package com.garvenia.robots.screens.changeColor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import app.devices.DeviceItem
import app.devices.DeviceViewHolder
import app.editor.picker.DevicePicker
import app.editor.picker.ItemSelector as SelectableStep
import app.res.ids.ViewIds
import io.reactivex.disposables.Disposable
import app.ui.selection.SingleSelectAdapter
import app.support.ActivityLauncher
import app.blocks.viewmodel.DeviceViewModel
import app.editor.views.setDebouncedClickListener

class ChangeDeviceActivity : BaseActivity() {

    /**
     * Created lazily. initViews reads titleRes first, so the presenter already exists when
     * bindRecycler runs.
     */
    private val presenter by lazy {
        DevicePresenter(
            DevicePicker.factory.create(),
            DeviceViewHolder.factory
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_device)
        initViews()
        // The list is bound synchronously from viewModel.getDevices(), so there is no load step and no
        // subscription here.
        presenter.bindRecycler()
        presenter.bindChangeButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.disposable?.dispose()
    }

    private fun initViews() {
        setSupportActionBar(findView(ViewIds.toolbar) as Toolbar?)
        (findView(ViewIds.titleActionBar) as TitleActionBar?)?.let {
            it.setButtonVisible(true)
            it.setTitle(presenter.titleRes)
            // The title bar's button acts as back, so leaving this way never sets RESULT_OK.
            it.setButtonClickListener { onBackPressed() }
        }
    }

    private inner class DevicePresenter(
        private val viewModel: DevicePicker,
        private val viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<DeviceItem>
    ) {

        var disposable: Disposable? = null
            private set

        val titleRes: Int
            get() = viewModel.getTitleResId()

        fun bindRecycler() {
            (findView(ViewIds.devicesRecycler) as RecyclerView).apply {
                adapter = SingleSelectAdapter(
                    viewModel.getDevices(),
                    viewModel.getSelectedItem(),
                    viewModel::setSelectedItem,
                    viewHolderFactory
                )
                viewModel.attachTo(this)
            }
        }

        fun bindChangeButton() {
            (findView(ViewIds.deviceChangeButton) as AppCompatImageView).apply {
                setDebouncedClickListener {
                    // applyResult runs before setResult and finish, so the choice is applied
                    // before the screen closes with RESULT_OK.
                    viewModel.applyResult()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {

        fun start(context: Context, deviceViewModel: DeviceViewModel) {
            startActivity(
                context,
                DevicePicker.factory.create().apply { bindViewModel(deviceViewModel) })
        }

        private fun startActivity(context: Context, viewModel: SelectableStep<*>) {
            // Any Context that is not an AppCompatActivity makes this cast throw
            // ClassCastException.
            context as AppCompatActivity
            ActivityLauncher.startForResult(
                context,
                createIntent(context, viewModel.getType()),
                ActivityLauncher.requestCode(context)
            )
        }

        private fun createIntent(context: Context, viewModel: SelectableStep.ItemType): Intent {
            return Intent(context, ChangeDeviceActivity::class.java)
                .putExtra("view_model", viewModel)
        }
    }

    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Non-null views are cached by id, and missing ones are searched again on every call, since
     * getOrElse falls back for null values too.
     */
    fun findView(id: Int): View? {
        return viewCache.getOrElse(id) {
            findViewById<View?>(id)?.also { viewCache[id] = it }
        }
    }
}
