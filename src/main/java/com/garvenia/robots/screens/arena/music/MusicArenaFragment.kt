/*
 * Shows the music tab's page and lets the user choose a song. The library button starts
 * MusicLibraryActivity for a result under SONG_REQUEST, and onActivityResult writes the returned
 * song's name into music_song_name. Nothing is stored: the name lives only in the view.
 */
package com.garvenia.robots.screens.arena.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.editor.views.setDebouncedClickListener
import app.model.Song
import app.project.BaseFragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.musicLibrary.MusicLibraryActivity

/**
 * The page of ArenaActivity's music tab: the piano keys (KeyView) and the song library
 * (MusicLibraryActivity), whose chosen song is shown beside its button.
 */
class MusicArenaFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_music_arena, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.music_library_button).setDebouncedClickListener {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with request code 301.
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(requireContext(), MusicLibraryActivity::class.java), SONG_REQUEST)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // MusicLibraryActivity returns the chosen song under "--song--".
        val song = data?.getParcelableExtra<Song>("--song--")
        // A cancelled pick, a result without a song or any other request code leaves the shown
        // name unchanged.
        if (requestCode == SONG_REQUEST && resultCode == Activity.RESULT_OK && song != null) {
            // view is null once the fragment's view is destroyed; the name is then dropped rather
            // than set.
            view?.findViewById<TextView>(R.id.music_song_name)?.text = song.name
        }
    }

    private companion object {
        const val SONG_REQUEST = 301
    }
}
