/*
 * Shows the song library in a grid and hands the picked song back to the caller. Songs load from
 * SongSource into a SongAdapter on every start. A click on an item sets that song as the activity
 * result and closes the screen.
 */
package com.garvenia.robots.screens.arena.musicLibrary

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import app.errors.ToastErrorHandler
import app.model.Song
import app.support.configureGrid
import app.songs.SongAdapter
import app.songs.SongSource

class MusicLibraryActivity : PairingHost() {

	private val songViewModel: SongSource = SongSource.getInstance()
	/**
	 * Each onStart adds a subscription here, and all of them are disposed together only in
	 * onDestroy.
	 */
	private val disposables = CompositeDisposable()
	private val adapterHolder = lazy { SongAdapter(::onSongItemClicked) }
	private val adapter by adapterHolder

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_music_library)
		setupRecycler()
	}

	override fun onDestroy() {
		super.onDestroy()
		disposables.dispose()
	}

	override fun onStart() {
		super.onStart()
		loadSongs()
	}

	override fun setupActionBar() {
		super.setupActionBar()
		findViewById<SimpleActionBar>(R.id.actionBar)?.apply {
			setButtonClickListener(::onActionBarButtonClicked)
			setLeftButtonVisible(true)
			setTitle(R.string.Music_library)
		}
	}

	private fun loadSongs() {
		val disposable = songViewModel.loadSongs(this)
			.subscribe(::showSongs, ToastErrorHandler(this)::handle)
		disposables.add(disposable)
	}

	private fun showSongs(songs: List<Song>) {
		adapter.setSongs(songs)
	}

	private fun onSongItemClicked(song: Song) {
		val result = Intent().apply {
			// The song goes back under this key with RESULT_OK; leaving without a pick sets no
			// result here.
			putExtra("--song--", song)
		}
		setResult(RESULT_OK, result)
		finish()
	}

	private fun setupRecycler() {
		findViewById<RecyclerView>(R.id.songs_recycler).also {
			// The first access here creates the adapter lazily.
			it.adapter = adapter
			it.configureGrid(true)
		}
	}

	companion object
}
