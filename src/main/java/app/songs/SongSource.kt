/*
 * Describes where songs come from; the companion is an OverridableLazy built with a factory that
 * makes a LocalSongSource.
 */
package app.songs

import android.content.Context
import app.model.Song
import app.support.OverridableLazy
import io.reactivex.Single

interface SongSource {

    fun loadSongs(context: Context): Single<List<Song>>

    companion object Default : OverridableLazy<SongSource>({ LocalSongSource() })
}
