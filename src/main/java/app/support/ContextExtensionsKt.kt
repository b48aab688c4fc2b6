package app.support

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

/**
 * Returns null when the current theme does not define the attribute.
 */
fun Context.resolveDrawableAttr(attr: Int): Drawable? {
    val styledAttrs = obtainStyledAttributes(intArrayOf(attr))
    val drawable = styledAttrs.getDrawable(0)
    // Recycle only after the drawable has been read, since the typed array is unusable once
    // returned.
    styledAttrs.recycle()
    return drawable
}

fun Context?.loadDrawableCompat(id: Int): Drawable? {
    // A null context or the empty resource id 0 yields null instead of throwing.
    if (this == null || id == 0) {
        return null
    }
    return try {
        ContextCompat.getDrawable(this, id)
    } catch (e: Exception) {
        // Fall back to the vector drawable compat loader
        try {
            VectorDrawableCompat.create(this.resources, id, null)
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * The call form of loadDrawableCompat that takes the context as its first argument.
 */
@JvmName("loadDrawableCompatFor")
fun loadDrawableCompat(context: Context?, id: Int): Drawable? = context.loadDrawableCompat(id)
