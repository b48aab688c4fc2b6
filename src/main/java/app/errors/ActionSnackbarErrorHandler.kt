/*
 * Reports errors that the filter accepts as one long snackbar with a fixed message. It can add an
 * action button that runs a callback.
 */
package app.errors

import android.view.View
import com.google.android.material.snackbar.Snackbar

class ActionSnackbarErrorHandler(view: View, messageResId: Int, private val throwableFilter: (Throwable) -> Boolean = { true }) : ErrorHandler {

    // The snackbar is built once at construction, so every handle call reuses this same instance.
    private val snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG)

    // This constructor needs an explicit filter, while the primary one accepts every throwable by
    // default.
    constructor(
        view: View,
        messageResId: Int,
        actionMessageId: Int,
        actionHandler: () -> Unit,
        throwableFilter: (Throwable) -> Boolean
    ) : this(view, messageResId, throwableFilter) {
        snackbar.setAction(actionMessageId) { actionHandler() }
    }

    override fun canHandle(throwable: Throwable): Boolean {
        return throwableFilter(throwable)
    }

    override fun handle(throwable: Throwable) {
        // Repeated errors therefore do not queue the same snackbar again while it is showing.
        if (snackbar.isShownOrQueued.not()) {
            snackbar.show()
        }
    }
}
