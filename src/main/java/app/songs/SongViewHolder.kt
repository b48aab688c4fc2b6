/*
 * Holds one song row: the title view is looked up once, and each bind shows the song name and
 * sends debounced clicks to the callback.
 */
package app.songs

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.views.setDebouncedClickListener
import app.model.Song
import app.res.ids.ViewIds

class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: AppCompatTextView = itemView.findViewById(ViewIds.titleView)

    fun bind(song: Song, onItemClickListener: (Song) -> Unit) {
        // The listener is replaced on every bind because a recycled holder gets a new song, and
        // this lambda captures that song.
        itemView.setDebouncedClickListener {
            onItemClickListener(song)
        }
        titleView.text = song.name
    }
}
