/*
 * Declares the song source, and the companion's default factory creates a SongLoader that reads
 * the bundled songs.
 */
package app.data

import android.content.Context
import app.model.Song
import app.support.OverridableLazy
import io.reactivex.Single

interface SongSource {
    fun observeSongs(context: Context?): Single<List<Song>>

    companion object : OverridableLazy<SongSource>({
        SongLoader()
    })
}
