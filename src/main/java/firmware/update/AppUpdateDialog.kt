/*
 * Shows a themed dialog that offers a store listing for the app. The close button dismisses it.
 * The update button opens the listing through an ACTION_VIEW intent and leaves the dialog open.
 */
package firmware.update

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView

class AppUpdateDialog(
    context: Context
) : Dialog(context, R.style.FirmwareDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_update)

        // The close button is looked up as nullable, so a layout without it still opens. The
        // update button below is not nullable, so dialog_app_update must contain updateAppButton.
        findViewById<VectorCompatTextView?>(ViewIds.closeButton)?.setOnClickListener {
            dismiss()
        }
        findViewById<VectorCompatTextView>(ViewIds.updateAppButton).setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
            // The intent is started with the dialog's own context.
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, uri), null)
        }
    }
}
