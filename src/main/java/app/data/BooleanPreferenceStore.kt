/*
 * Stores boolean flags by key in the app.support preference store, and a flag never written reads
 * back as true.
 */
package app.data

import app.support.PreferenceStore as BooleanPreferences

class BooleanPreferenceStore(
    private val booleanPreferences: BooleanPreferences
) : PreferenceStore {
    override fun setFlag(flag: Boolean, KEY: String) {
        booleanPreferences.putBoolean(KEY, flag)
    }

    override fun getFlag(KEY: String): Boolean {
        return booleanPreferences.getBoolean(KEY, true)
    }
}
