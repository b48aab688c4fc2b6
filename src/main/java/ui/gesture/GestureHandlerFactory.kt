/*
 * Builds the tap handlers behind the TouchListener interface, so callers hold no concrete handler
 * type.
 */
package ui.gesture

import android.content.Context

object GestureHandlerFactory {

    /**
     * Returns this same object.
     */
    val instance: GestureHandlerFactory get() = this

    fun createSingleTapHandler(context: Context, onTap: (Float, Float) -> Unit): TouchListener {
        return SingleTapGestureHandler(context, onTap)
    }

    fun createDoubleTapHandler(
        context: Context,
        onTap: () -> Unit,
        onDoubleTap: () -> Unit
    ): TouchListener {
        return DoubleTapGestureHandler(context, onTap, onDoubleTap)
    }
}
