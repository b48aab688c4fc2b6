package app.project

import androidx.fragment.app.Fragment
import app.errors.ErrorHandler
import app.errors.ToastErrorHandler

/**
 * The base of the arena's pages.
 */
abstract class BaseFragment : Fragment() {

    /** Shows a failure as a toast; the arena pages hand their send errors to it. */
    val errorHandler: ErrorHandler get() = ToastErrorHandler(context)
}
