/*
 * Describes a piece of text that can be stored in a Parcel and turned into a string later, once a
 * Context is available. The companion's factory methods each create one of the private parcelable
 * implementations, and these resolve in different ways: a string resource, a resource formatted
 * with string or resource-id arguments, an entry of a string array or typed array, or a literal.
 * Several companion functions are only other names for the same factories.
 */
package app.support

import android.content.Context
import android.os.Parcelable
import com.daftmobile.Skribots.v2.R
import kotlinx.parcelize.Parcelize

sealed interface TextSource : Parcelable {
    fun resolve(context: Context): String

    companion object Factory {
        fun string(stringId: Int): TextSource = ResourceFactory(stringId)
        /**
         * Each id in params is resolved to its string first, and those strings are then passed as
         * format arguments to stringId.
         */
        fun resource(stringId: Int, vararg params: Int): TextSource = ResourceFactoryWithResParams(stringId, params)
        fun resourceWithParams(stringId: Int, vararg params: String): TextSource = ResourceFactoryWithParams(stringId, params)
        fun literal(name: String): TextSource = StringFactory(name)
        fun typedArray(arrayId: Int, index: Int): TextSource = TypedArrayFactory(arrayId, index)
        fun arrayItem(arrayId: Int, index: Int): TextSource = ArrayFactory(arrayId, index)

        // The other names the callers use for the factories above.
        val factory get() = this
        fun fromResource(stringId: Int) = string(stringId)
        fun fromStringRes(stringId: Int) = string(stringId)
        fun create(stringId: Int) = string(stringId)
        fun fromString(name: String) = literal(name)
        fun fromArrayItem(arrayId: Int, index: Int) = arrayItem(arrayId, index)
        fun res(arrayId: Int, index: Int) = arrayItem(arrayId, index)
    }

    @Parcelize
    private data class ResourceFactory(val resourceId: Int) : TextSource {
        override fun resolve(context: Context): String {
            // A zero id is not a valid resource, so it is mapped to R.string.empty instead of
            // failing the lookup.
            return context.resources.getString(if (resourceId == 0) R.string.empty else resourceId)
        }
    }

    @Parcelize
    private data class ResourceFactoryWithParams(val resourceId: Int, val params: Array<out String>) : TextSource {
        override fun resolve(context: Context): String {
            return context.resources.getString(resourceId, *params)
        }
    }

    @Parcelize
    private data class ResourceFactoryWithResParams(val resourceId: Int, val params: IntArray) : TextSource {
        override fun resolve(context: Context): String {
            val resParams = params.map {
                context.resources.getString(it)
            }.toTypedArray()
            return context.resources.getString(resourceId, *resParams)
        }
    }

    @Parcelize
    private data class TypedArrayFactory(val arrayId: Int, val index: Int) : TextSource {
        override fun resolve(context: Context): String {
            // A missing string at index yields an empty string. The typed array is recycled after
            // reading, as the API requires.
            val typedArray = context.resources?.obtainTypedArray(arrayId)
            val result = typedArray?.getString(index) ?: ""
            typedArray?.recycle()

            return result
        }
    }

    @Parcelize
    private data class ArrayFactory(val arrayId: Int, val index: Int) : TextSource {
        override fun resolve(context: Context): String {
            // Unlike the typed-array case, an index outside the array throws instead of yielding
            // an empty string.
            return context.resources.getStringArray(arrayId)[index]
        }
    }

    @Parcelize
    private data class StringFactory(val name: String) : TextSource {
        override fun resolve(context: Context): String {
            return name
        }
    }
}
