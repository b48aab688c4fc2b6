/*
 * Looks up a title and its info pages by name in the full info map loaded from InfoRepository,
 * wrapped by ioToMainSingle. An unknown name yields an empty title and an empty page list rather
 * than an error. The map is loaded again on every observeInfo call.
 */
package tutorial

import android.content.Context
import app.data.InfoRepository
import app.support.OverridableLazy
import app.support.ioToMainSingle
import app.info.DeviceInfo.InfoItem
import io.reactivex.Single

interface InfoProvider {

    fun observeInfo(context: Context?, name: String): Single<Pair<String, List<InfoItem>>>

    class InfoProviderImpl : InfoProvider {

        private val cache = InfoRepository.provider.get()

        private fun getAllInfo(context: Context?): Single<Map<String, Pair<String, List<InfoItem>>>> {
            return ioToMainSingle(cache.loadInfo(context))
        }

        // Matches the key exactly, and since map keys are unique at most one entry is found.
        private fun findInfoByName(displayName: String, info: Map<String, Pair<String, List<InfoItem>>>): Pair<String, List<InfoItem>>? {
            return info
                .filterKeys { key -> key == displayName }
                .values.firstOrNull()
        }

        override fun observeInfo(context: Context?, name: String): Single<Pair<String, List<InfoItem>>> {
            // A missing entry maps to an empty pair, which InfoDialog shows as a blank title and
            // no pages.
            return getAllInfo(context)
                .map { info ->
                    findInfoByName(name, info) ?: Pair("", emptyList<InfoItem>())
                }
        }
    }

    /**
     * InfoDialog obtains its provider through InfoProvider.get() on this companion, and by default
     * that is an InfoProviderImpl.
     */
    companion object ProviderFactory : OverridableLazy<InfoProvider>({ InfoProviderImpl() })
}
