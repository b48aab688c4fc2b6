/*
 * Shows the not-connected layout with a pair button and a cancel button. Either tap sends a fixed
 * result string to the optional listener and then closes the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView

class NotConnectedDialog(
    context: Context,
    private val dialogListener: ((String) -> Unit)?
) : Dialog(context, R.style.FirmwareDialogTheme) {

    /**
     * The listener runs before dismiss, so it gets the choice while the dialog is still showing. A
     * null listener only closes the dialog. Closing it any other way sends no result.
     */
    private fun dispatchResult(result: String) {
        dialogListener?.invoke(result)
        dismiss()
    }

    private fun onPairClicked(view: View) {
        dispatchResult("Pair")
    }

    private fun onCancelClicked(view: View) {
        dispatchResult("Cancel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_robot_not_connected)

        findViewById<VectorCompatTextView>(ViewIds.pairButton)?.setOnClickListener {
            onPairClicked(it)
        }
        findViewById<AppCompatTextView>(ViewIds.cancelButton)?.setOnClickListener {
            onCancelClicked(it)
        }
    }
}
