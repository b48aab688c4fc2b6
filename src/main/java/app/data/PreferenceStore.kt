/*
 * Declares flag storage by key, and its companion's default factory wraps the app.support
 * preference store's value in BooleanPreferenceStore.
 */
package app.data

import app.support.PreferenceStore as BooleanPreferences
import app.support.OverridableLazy

interface PreferenceStore {
    fun setFlag(flag: Boolean, KEY: String)

    fun getFlag(KEY: String): Boolean

    companion object : OverridableLazy<PreferenceStore>({
        BooleanPreferenceStore(BooleanPreferences.value)
    })
}
