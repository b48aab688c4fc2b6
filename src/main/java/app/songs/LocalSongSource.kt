package app.songs

import android.content.Context
import app.model.Song
import app.repository.SongRepository
import app.support.ioToMainSingle
import y9.t_2

class LocalSongSource : SongSource {

    /**
     * The repository is fetched once for each source instance.
     */
    private val repository = SongRepository.provider

    override fun loadSongs(context: Context): t_2<List<Song>> {
        return repository.observeSongs(context)
            .ioToMainSingle()
    }
}
