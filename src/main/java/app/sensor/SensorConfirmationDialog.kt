package app.sensor

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.model.SensorType
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R

/**
 * Confirms that a sensor's port was set: the sensor's icon on its colour, and OK. onClose runs
 * however the dialog closes.
 */
class SensorConfirmationDialog(
    context: Context,
    private val sensorType: SensorType,
    private val onClose: () -> Unit
) : Dialog(context, R.style.DeleteCodeDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sensor_confirmation)
        findViewById<AppCompatImageView>(ViewIds.sensorImage).apply {
            setBackgroundColor(ContextCompat.getColor(context, sensorType.color))
            setImageResource(sensorType.icon)
        }
        findViewById<View>(ViewIds.dismissButton).setOnClickListener { dismiss() }
        setOnDismissListener { onClose() }
    }
}
