/*
 * Wraps Android's TextWatcher so a caller passes one lambda; addListener and the EditText
 * extension both route to onTextChanged, and each call adds a further watcher, so registering
 * twice makes the listener run twice per edit.
 */
package app.support

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Tells the listener the whole text of the field after each change, clearing included.
 */
object TextWatcherUtils {
    fun onTextChanged(editText: EditText, listener: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // A null Editable reaches the listener as an empty string, so the listener never
                // gets null.
                listener(s?.toString() ?: "")
            }
        })
    }

    fun addListener(editText: EditText, listener: (String) -> Unit) = onTextChanged(editText, listener)
}

fun EditText.onTextChanged(listener: (String) -> Unit) = TextWatcherUtils.onTextChanged(this, listener)
