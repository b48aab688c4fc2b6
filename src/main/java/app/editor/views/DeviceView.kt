package app.editor.views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.DeviceViewModel
import app.support.DialogClickListeners
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.changeColor.ChangeDeviceActivity
import hardware.config.HardwareDevice

/**
 * Device block: bold, centered text drawn over a background that depends on the device.
 */
class DeviceView(context: Context)
  : AppCompatTextView(context) {

  private val background = View(context)

  init {
    background.setBackgroundResource(R.drawable.expression_background_color)

    applyBlockSize(
      small = false
    )

    DialogClickListeners.setPaddingDimen(this, R.dimen.tiny_margin)
    setBackgroundResource(R.drawable.expression_background_constant)

    TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)
    setPaddingRelative(
      resources.getDimensionPixelSize(R.dimen.small_margin),
      0,
      resources.getDimensionPixelSize(R.dimen.small_margin),
      0
    )
    setTextColor(context.getColor(R.color.placeholderBackgroundColor))
    setTypeface(null, Typeface.BOLD)
    gravity = Gravity.CENTER

    applyBlockSize(
      small = false,
      variableWidth = true
    )
  }

  fun bindDevice(deviceViewModel: DeviceViewModel) {
    // A color_id of -1 takes the plain constant style path: the constant background and no
    // device text.
    if (deviceViewModel.dev.color_id == -1) {
      setBackgroundResource(R.drawable.expression_background_constant)
      setText(null)
    } else {
      // color_id must be a valid index into HardwareDevice.backgroundResIds, or the lookup
      // throws. This local shadows the field, and setBackground applies it to the whole view.
      val background = ContextCompat.getDrawable(
        context,
        HardwareDevice.backgroundResIds[deviceViewModel.dev.color_id]
      )
      setBackground(background)
      // The device's name becomes the label text.
      setText(deviceViewModel.dev.user_name)
    }

    setDebouncedClickListener(this) {
      // Tapping opens the device change screen for this model.
      ChangeDeviceActivity.start(context, deviceViewModel)
    }
  }
}
