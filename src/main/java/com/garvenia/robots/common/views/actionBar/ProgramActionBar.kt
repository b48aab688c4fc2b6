/*
 * Program editor action bar: five image buttons forward their view id to the inherited click
 * listener, and callers toggle the run/stop buttons and dim undo/redo from controller state.
 */
package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.daftmobile.Skribots.v2.R
import app.editor.views.setDebouncedClickListener
import app.program.RobotController
import app.res.ids.ViewIds

class ProgramActionBar(context: Context, attrs: AttributeSet?) : ConnectionActionBar(context, attrs) {
    init {
        inflateLayout(R.layout.action_bar_program)
        setupButtonListeners2()
    }

    private fun setupButtonListeners2() {
        findViewById<AppCompatImageView>(ViewIds.menuButton)?.run {
            // All buttons share one listener and pass their own view id, so the receiver tells
            // them apart by id; a null listener ignores the click.
            setDebouncedClickListener { mButtonClickListener?.invoke(it.id) }
        }
        findViewById<AppCompatImageView>(ViewIds.undoButton)?.run {
            setDebouncedClickListener { mButtonClickListener?.invoke(it.id) }
        }
        findViewById<AppCompatImageView>(ViewIds.redoButton)?.run {
            setDebouncedClickListener { mButtonClickListener?.invoke(it.id) }
        }
        // Run and stop both get listeners even though updateState shows only one of them at a
        // time.
        findViewById<AppCompatImageView>(ViewIds.runStateButton)?.run {
            setDebouncedClickListener { mButtonClickListener?.invoke(it.id) }
        }
        findViewById<AppCompatImageView>(ViewIds.stopStateButton)?.run {
            setDebouncedClickListener { mButtonClickListener?.invoke(it.id) }
        }
    }

    override fun updateTitle(name: String) {
        setTitle(name)
    }

    /**
     * RUN shows the run button and hides stop, STOP does the reverse; any other state leaves both
     * unchanged.
     */
    fun updateState(state: RobotController.NavbarState) {
        when (state) {
            RobotController.NavbarState.RUN -> {
                findViewById<View>(ViewIds.runStateButton)?.visibility = View.VISIBLE
                findViewById<View>(ViewIds.stopStateButton)?.visibility = View.GONE
            }
            RobotController.NavbarState.STOP -> {
                findViewById<View>(ViewIds.runStateButton)?.visibility = View.GONE
                findViewById<View>(ViewIds.stopStateButton)?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * first controls undo and second redo; false keeps a button visible at half alpha but
     * disabled, e.g. (true, false) gives full undo and a dimmed, inert redo.
     */
    fun updateButtonVisibility(v: Pair<Boolean, Boolean>) {
        findViewById<AppCompatImageView>(ViewIds.undoButton)?.alpha = if (v.first) 1f else 0.5f
        findViewById<AppCompatImageView>(ViewIds.undoButton)?.isEnabled = v.first
        findViewById<AppCompatImageView>(ViewIds.redoButton)?.alpha = if (v.second) 1f else 0.5f
        findViewById<AppCompatImageView>(ViewIds.redoButton)?.isEnabled = v.second
    }
}
