/*
 * Offers melodies for a melody block and writes the chosen one to the bound MelodyViewModel.
 * Unlike the fixed-list choosers, items arrive through a Single. If the shared companion list is
 * empty, songs are fetched from SongSource and mapped to MelodyItems. Otherwise the list is
 * returned directly. bindViewModel must run before observeItems and applyResult, since both read
 * the lateinit melodyViewModel to preselect or update the melody with a matching id.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.blocks.MelodyNode
import app.blocks.viewmodel.MelodyViewModel
import app.data.SongSource
import io.reactivex.Single
import app.picker.MelodyItem
import app.support.configureGrid
import com.daftmobile.Skribots.v2.R

class MelodyChooser : MelodyPicker {

    override fun getType() = ItemSelector.ItemType.MELODY

    private var selectedItem: MelodyItem? = null

    override fun getSelectedItem() = selectedItem

    override fun setSelectedItem(item: MelodyItem) {
        selectedItem = item
    }

    override fun getTitleResId() = R.string.change_melody_title

    private lateinit var melodyViewModel: MelodyViewModel

    override fun applyResult() {
        melodyViewModel.setMelody(selectedItem?.melody ?: return)
    }

    override fun attachTo(view: RecyclerView) {
        configureGrid(view, false)
    }

    // Songs are loaded once; later calls reuse the cached melodies.
    override fun observeItems(context: Context): Single<List<MelodyItem>> = when {
        // The shared list starts as MelodyViewModel.melodies. If SongSource returns no songs, the
        // list stays empty and the next call fetches again.
        melodies.isEmpty() -> SongSource.value.observeSongs(context)
            .map {
                // Each index is the song's position in the loaded list, so the third song gets
                // index 2.
                it.mapIndexed { index, song ->
                    MelodyItem(index, MelodyNode(song.id, song.name, song.longRanges))
                }
            }
            .doOnSuccess { loaded ->
                melodies.clear()
                // Replaces the shared list's contents instead of appending, so repeated loads
                // leave no duplicates for any instance.
                melodies.addAll(loaded)
                // Preselection waits for the load, so getSelectedItem is stale until the Single
                // succeeds.
                selectedItem = melodies.firstOrNull { item ->
                    item.melody.id == melodyViewModel.melody.id
                }
            }
        else -> {
            // On this path the preselection runs right away, before anything subscribes.
            selectedItem = melodies.firstOrNull { item ->
                item.melody.id == melodyViewModel.melody.id
            }
            Single.just(melodies)
        }
    }

    override fun bindViewModel(viewModel: MelodyViewModel) {
        melodyViewModel = viewModel
    }

    companion object {

        private val melodies = ArrayList(
            MelodyViewModel.melodies
                .mapIndexed { index: Int, source: MelodyNode -> MelodyItem(index, source) }
        )
    }
}
