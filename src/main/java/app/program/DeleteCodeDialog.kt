/*
 * Dialog that asks whether to delete the whole program and reports the answer through an optional
 * callback. On creation the content fades in over 300 ms after a 300 ms delay. Confirming reports
 * true, while cancelling or tapping the background reports false, and each of these closes the
 * dialog. Clicks go through debounced listeners, and if a view is missing it simply gets no
 * handler.
 */
package app.program

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import app.res.ids.ViewIds
import app.editor.views.setDebouncedClickListener

class DeleteCodeDialog(context: Context, private val dialogListener: ((isDelete: Boolean) -> Unit)?) :
    Dialog(context, R.style.DeleteCodeDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_whole_code)
        ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.dialogContent), "alpha", 0f, 1f).apply {
            duration = 300
            startDelay = 300
        }.start()

        findViewById<VectorCompatTextView>(ViewIds.confirmButton)?.setDebouncedClickListener {
            dialogListener?.invoke(true)
            dismiss()
        }
        findViewById<AppCompatTextView>(ViewIds.cancelButton)?.setDebouncedClickListener {
            dialogListener?.invoke(false)
            dismiss()
        }
        // Taps on the background count as cancel, so the callback receives false here as well.
        findViewById<FrameLayout>(ViewIds.backgroundLayout)?.setDebouncedClickListener {
            dialogListener?.invoke(false)
            dismiss()
        }
    }
}
