package gpio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R

/**
 * Shows the protoboard info layout in a themed dialog. The close icon is looked up as nullable, so
 * it dismisses the dialog when present, and a layout without it still opens.
 */
class ProtoboardInfoDialog(context: Context) : Dialog(context, R.style.FirmwareDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_protoboard_info)
        val close : AppCompatImageView? = findViewById(ViewIds.closeButton)
        close?.setOnClickListener {
            dismiss()
        }
    }
}
