/*
 * Shows a short toast for accepted throwables. It uses the fixed message if one was given,
 * otherwise text taken from the throwable or its causes.
 */
package app.errors

import android.content.Context
import android.widget.Toast
import com.daftmobile.Skribots.v2.R

class ToastErrorHandler(
    private val context: Context?,
    private val message: String? = null,
    private val throwableFilter: (Throwable) -> Boolean = { true }
) : ErrorHandler {

    // Uses the first non-blank message along the cause chain, else a generic text.
    private fun Throwable.describe(): String = when {
        // For example, a wrapper with a blank message whose cause is an exception with message
        // "timeout" yields "timeout". With a null context the fallback is an empty string.
        message.isNullOrBlank().not() -> message!!
        cause != null -> cause!!.describe()
        else -> context?.getString(R.string.unknown_exception) ?: ""
    }

    override fun canHandle(throwable: Throwable): Boolean {
        return throwableFilter(throwable)
    }

    override fun handle(throwable: Throwable) {
        // A fixed message replaces the throwable's text completely, even when the throwable has a
        // message of its own.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, throwable.describe(), Toast.LENGTH_SHORT).show()
        }
    }
}
