/*
 * Defers drawable creation until a Context is at hand. A provider is built from a drawable id,
 * from an index into an array resource, or from nothing. createDrawable, which resolve delegates
 * to, loads a new mutated Drawable on each call. The companion hides the concrete providers, and
 * its extra names only forward to fromResource, fromArrayIndex and none.
 */
package app.support

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

interface DrawableProvider {
    fun createDrawable(context: Context): Drawable?

    fun resolve(context: Context): Drawable? = createDrawable(context)

    companion object DrawableProviderFactory {
        fun fromResource(@DrawableRes drawableId: Int): DrawableProvider {
            return ResourceDrawableProvider(drawableId)
        }

        fun fromArrayIndex(@ArrayRes drawableArrayRes: Int, index: Int): DrawableProvider {
            return TypedArrayDrawableProvider(drawableArrayRes, index)
        }

        // Returns the shared singleton, so every none() result is the same object.
        fun none(): DrawableProvider {
            return NullDrawableProvider
        }

        // The other names the callers use for the factories above.
        val instance get() = this
        fun resource(@DrawableRes drawableId: Int) = fromResource(drawableId)
        fun drawable(@DrawableRes drawableId: Int) = fromResource(drawableId)
        fun arrayItem(@ArrayRes drawableArrayRes: Int, index: Int) = fromArrayIndex(drawableArrayRes, index)
        fun fromArray(@ArrayRes drawableArrayRes: Int, index: Int) = fromArrayIndex(drawableArrayRes, index)
        fun empty() = none()
        fun noIcon() = none()

        // tint is a colour resource id; the factory never passes one, so the TRANSPARENT (0)
        // default skips tinting.
        private class ResourceDrawableProvider(@DrawableRes private val drawableId: Int, private val tint: Int = Color.TRANSPARENT) : DrawableProvider {
            override fun createDrawable(context: Context): Drawable? {
                // mutate gives this drawable its own state, so setTint does not change other
                // drawables loaded from the same resource.
                return loadDrawableCompat(context, drawableId)?.mutate()?.apply {
                    if (tint != Color.TRANSPARENT) {
                        DrawableCompat.setTint(this, ContextCompat.getColor(context, tint))
                    }
                }
            }
        }

        object NullDrawableProvider : DrawableProvider {
            /**
             * The Nothing? return type narrows the override, and the result is always null.
             */
            override fun createDrawable(context: Context): Nothing? {
                return null
            }
        }

        private class TypedArrayDrawableProvider(@ArrayRes private val drawableArrayRes: Int, private val index: Int) : DrawableProvider {
            override fun createDrawable(context: Context): Drawable? {
                // recycle sits in finally, so the TypedArray is released even when getResourceId
                // throws.
                val drawableId = context.resources
                        .obtainTypedArray(drawableArrayRes)
                        .let { typedArray ->
                            try {
                                // An entry that is not a resource reference yields
                                // Resources.ID_NULL (0).
                                typedArray.getResourceId(index, Resources.ID_NULL)
                            } finally {
                                typedArray.recycle()
                            }
                        }
                // The id, which may be ID_NULL, goes to loadDrawableCompat, and any result is
                // mutated as in ResourceDrawableProvider.
                return drawableId.let { loadDrawableCompat(context, it)?.mutate() }
            }
        }
    }
}

/** The names under which the block and instruction code uses DrawableProvider. */
typealias IconSource = DrawableProvider
typealias ImageSource = DrawableProvider
