package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.daftmobile.Skribots.v2.R
import io.reactivex.disposables.Disposable
import app.res.ids.ViewIds
import views.setDebouncedClickListener
import com.garvenia.robots.common.views.VectorCompatTextView

/**
 * Action buttons run their callback and then close the dialog; the close button only closes,
 * calling neither callback.
 */
class ConfirmationDialog(
    context: Context,
    private val infoTextRes: Int,
    private val positiveButtonTextRes: Int,
    private val negativeButtonTextRes: Int,
    private val positiveButtonClickListener: () -> Unit,
    private val negativeButtonClickListener: () -> Unit
) : Dialog(context, R.style.DeleteCodeDialog) {
    private var controller: Disposable? = null

    private fun setupButtonListeners() {
        findViewById<View>(ViewIds.close_btn)?.setDebouncedClickListener {
            dismiss()
        }

        findViewById<AppCompatTextView>(ViewIds.positive_btn)?.setDebouncedClickListener {
            positiveButtonClickListener()
            dismiss()
        }

        findViewById<VectorCompatTextView>(ViewIds.cancel_btn)?.setDebouncedClickListener {
            negativeButtonClickListener()
            dismiss()
        }
    }

    /**
     * Views missing from the layout are skipped by the safe calls.
     */
    private fun populateTexts() {
        findViewById<AppCompatTextView>(ViewIds.info_text)?.setText(infoTextRes)
        findViewById<AppCompatTextView>(ViewIds.positive_btn)?.setText(positiveButtonTextRes)
        findViewById<VectorCompatTextView>(ViewIds.cancel_btn)?.setText(negativeButtonTextRes)
    }

    override fun dismiss() {
        if (controller?.isDisposed != true) {
            controller?.dispose()
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // populateTexts and setupButtonListeners look up views in this layout, so they must run
        // after it is set.
        setContentView(R.layout.dialog_error)

        populateTexts()
        setupButtonListeners()
    }
}
