/*
 * Shows a firmware error dialog with one optional dismiss button. Its layout depends on whether
 * RobotConnectionService reports itself initialized.
 */
package firmware.update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService

class FirmwareErrorDialog(
    context: Context
) : Dialog(context, R.style.FirmwareDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isInitialized is read once in onCreate, so a later change of the flag does not swap the
        // layout already shown.
        if (RobotConnectionService.isInitialized) {
            setContentView(R.layout.dialog_robot_firmware_ble_fail)
        } else {
            setContentView(R.layout.dialog_robot_firmware)
        }

        // Either layout may omit dismissButton; the safe call then leaves no close action bound.
        findViewById<VectorCompatTextView?>(ViewIds.dismissButton)?.setOnClickListener {
            dismiss()
        }
    }
}
