/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager that it gets from the
 * view's context.
 */
package app.support

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal object KeyboardUtils {

    private fun getInputMethodManager(view: View): InputMethodManager {
        return view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    fun hideKeyboard(view: View): Boolean {
        // Returns the manager's result, so false means no keyboard was hidden, for example when
        // windowToken is null.
        return getInputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        // The keyboard is requested only when the view actually took focus.
        if (view.requestFocus()) {
            getInputMethodManager(view).showSoftInput(view, 1)
        }
    }

}
