/*
 * Dialog that shows a device's info text and image and records its tag. Each onCreate appends
 * deviceTag to a companion list shared by all instances and exposed read-only through tags, so a
 * dialog created twice with one tag lists it twice.
 */
package hardware.config

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R

class ProtoboardInfoDialog(
    context: Context,
    private var textResId: Int,
    private var imageResId: Int,
    private var deviceTag: String,
) : Dialog
    (context, R.style.FirmwareDialogTheme) {

    companion object {
        private val addedTags = mutableListOf<String>()

        val tags: List<String>
            get() = addedTags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addedTags += deviceTag
        setContentView(R.layout.dialog_protoboard_info)

        findViewById<AppCompatTextView>(ViewIds.protoboardInfoText).apply {
            setText(textResId)
            setTextSize(16f)
        }
        findViewById<AppCompatImageView>(ViewIds.protoboardInfoImage).setImageResource(imageResId)
        // The close button is looked up null-safely, so a layout without it still builds; the
        // handler ignores the clicked view and only dismisses.
        findViewById<AppCompatImageView>(ViewIds.closeButton)?.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

}
