/*
 * Shows the top-missing layout in a dialog with the firmware dialog theme and closes it when the
 * close button is tapped.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView

class TopMissingDialog(context: Context) : Dialog(context, R.style.FirmwareDialogTheme) {

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_robot_top_missing)

        // If the close button view is absent, the safe call skips the listener and nothing here
        // dismisses the dialog.
        findViewById<VectorCompatTextView>(ViewIds.closeButton)?.setOnClickListener {
            dismissOnClick(it)
        }
    }
}
