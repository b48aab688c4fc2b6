/*
 * Turns touches on one key image into a stream of MusicData. Pressing emits the note for the key's
 * index, and releasing or cancelling emits MusicData.minKey.
 */
package com.garvenia.robots.screens.arena.music

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import app.musicdata.MusicData
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

class KeyView(context: Context?, attrs: AttributeSet?) : AppCompatImageView(context!!, attrs) {

	/**
	 * Starts at MusicData.minKey, so subscribers see the empty value before any touch.
	 */
	private val eventSubject = BehaviorSubject.createDefault(MusicData.minKey)
	private var keyIndex: Int = 0
	val events: Observable<MusicData> = eventSubject

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The tag must be a numeric string; anything else throws when the view attaches.
		keyIndex = (tag as String).toInt()
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		val action = event?.action
		when {
			action == MotionEvent.ACTION_DOWN -> eventSubject.onNext(MusicData.create(keyIndex))
			action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL -> eventSubject.onNext(MusicData.minKey)
		}
		// Consumes every event, including moves, which emit nothing, so the view keeps receiving
		// the release.
		return true
	}
}
