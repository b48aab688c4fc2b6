/*
 * Shows songs in a RecyclerView: each row is inflated from song_item and bound through a
 * SongViewHolder, and every row shares the one click callback.
 */
package app.songs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Song
import com.daftmobile.Skribots.v2.R

class SongAdapter(
    private val onItemClickListener: (Song) -> Unit
) : RecyclerView.Adapter<SongViewHolder>() {

    private val songs = arrayListOf<Song>()

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val song = songs[position]
        holder.bind(song, onItemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder =
        SongViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent, false)
        )

    /**
     * Replaces the whole list and redraws every row; the items are copied into this adapter's own
     * list, so later edits to data stay hidden until setSongs runs again.
     */
    fun setSongs(data: List<Song>) {
        songs.clear()
        songs.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return songs.size
    }
}
