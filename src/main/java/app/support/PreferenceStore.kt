/*
 * Stores boolean flags in a private SharedPreferences file named after the app package, behind an
 * interface. The companion hands the SharedPreferenceStore constructor to ContextProvider.
 */
package app.support

import android.content.Context

interface PreferenceStore {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)

    private class SharedPreferenceStore(context: Context) : PreferenceStore {
        private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return preferences.getBoolean(key, defaultValue)
        }

        override fun putBoolean(key: String, value: Boolean) {
            // apply updates memory at once and writes to disk later, so a getBoolean right
            // afterwards already sees the new value.
            preferences.edit().putBoolean(key, value).apply()
        }
    }

    companion object : ContextProvider<PreferenceStore>(::SharedPreferenceStore)
}
