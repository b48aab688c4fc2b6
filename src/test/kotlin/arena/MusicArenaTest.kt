/*
 * Opens the music tab, checks that the piano keys are shown, then opens the song library from its
 * button. It expects six songs, with "Heartbeat" second. Tapping that row must finish the library,
 * and its title must reach the arena once the library's result is handed back.
 */
package arena

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.musicLibrary.MusicLibraryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppHarness

/** The arena's music tab: the piano keys and the song library, which returns the chosen song. */
@RunWith(RobolectricTestRunner::class)
class MusicArenaTest : ArenaTest() {

    @Test
    fun theLibraryListsTheBundledSongsAndReturnsTheChosenOne() {
        val arena = ArenaSteps.openTab(robot, R.id.arena_music_check)
        assertTrue(arena.findViewById<View>(R.id.music_keys).isShown)

        arena.findViewById<View>(R.id.music_library_button).performClick()
        val library = AppHarness.openNext() as MusicLibraryActivity
        val songs = library.findViewById<RecyclerView>(R.id.songs_recycler)
        // The count is polled because the adapter is filled only after the library opens; idling
        // afterwards lays out the rows so a view holder exists for position 1.
        assertTrue(AppHarness.waitFor { songs.adapter!!.itemCount == 6 })
        AppHarness.idle()
        val second = songs.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Heartbeat", second.findViewById<TextView>(R.id.titleView).text)
        second.performClick()

        assertTrue(library.isFinishing)
        // The finishing library's result is handed to the arena explicitly, and only then is the
        // arena's song name read.
        AppHarness.returnResult(library, arena)
        assertEquals("Heartbeat", arena.findViewById<TextView>(R.id.music_song_name).text)
    }
}
