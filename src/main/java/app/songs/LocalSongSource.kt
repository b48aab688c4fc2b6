/*
 * Loads songs by asking the data-layer song source, imported here as SongRepository, and applying
 * ioToMainSingle to the Single it returns.
 */
package app.songs

import android.content.Context
import app.model.Song
import app.data.SongSource as SongRepository
import app.support.ioToMainSingle
import io.reactivex.Single

class LocalSongSource : SongSource {

    private val repository = SongRepository.value

    override fun loadSongs(context: Context): Single<List<Song>> {
        return repository.observeSongs(context)
            .ioToMainSingle()
    }
}
