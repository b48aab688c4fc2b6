package app.data

import android.content.Context
import app.model.Song
import app.support.OverridableLazy
import y9.t_2

interface SongSource {
    fun observeSongs(context: Context?): t_2<List<Song>>

    /**
     * The companion supplies a SongLoader as the default instance.
     */
    companion object : OverridableLazy<SongSource>({
        SongLoader()
    })
}
