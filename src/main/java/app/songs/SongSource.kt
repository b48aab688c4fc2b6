package app.songs

import android.content.Context
import app.model.Song
import app.support.OverridableLazy
import y9.t_2

interface SongSource {

    fun loadSongs(context: Context): t_2<List<Song>>

    /**
     * Builds a LocalSongSource lazily on first use, unless it is overridden.
     */
    companion object Default : OverridableLazy<SongSource>({ LocalSongSource() })
}
