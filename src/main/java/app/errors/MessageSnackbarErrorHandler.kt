/*
 * Shows the throwable's own message in one reused long snackbar, for throwables that the filter
 * accepts.
 */
package app.errors

import android.view.View
import com.google.android.material.snackbar.Snackbar

class MessageSnackbarErrorHandler(
    view: View,
    private val throwableFilter: (Throwable) -> Boolean
) : ErrorHandler {

    private val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
    override fun canHandle(throwable: Throwable): Boolean {
        return throwableFilter(throwable)
    }

    override fun handle(throwable: Throwable) {
        // A throwable with a null message shows nothing.
        throwable.message?.let {
            snackbar.setText(it)
            snackbar.show()
        }
    }
}
