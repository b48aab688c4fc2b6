package app.support

import android.content.Context

/**
 * Initialises the support providers that need a Context before their first read.
 */
object SupportInitializer {
    fun init(context: Context) {
        PreferenceStore.init(context)
    }
}
