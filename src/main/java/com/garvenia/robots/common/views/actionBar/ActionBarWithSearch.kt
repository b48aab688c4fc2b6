package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.daftmobile.Skribots.v2.R
import java.util.concurrent.TimeUnit
import app.res.ids.ViewIds
import app.support.TextWatcherUtils

class ActionBarWithSearch(context: Context, attrs: AttributeSet?) : ConnectionActionBar(context, attrs) {
    private val querySubject: xa.a_2<String> = xa.a_2.X0<String>()
    private val queryObservable: y9.m_2<String> = querySubject.x()

    init {
        inflateLayout(R.layout.action_bar_with_search)
        bindSearchText()
    }

    private fun bindSearchText() {
        val text = findViewById<AppCompatEditText>(ViewIds.searchInput)
        text?.run {
            // Every text change is forwarded, including clearing the field.
            TextWatcherUtils.onTextChanged(this) { querySubject.d(it) }
        }
    }

    /**
     * Reads the current text directly, and returns null when the layout has no search input.
     */
    fun getSearchQuery(): String? {
        return findViewById<AppCompatEditText>(ViewIds.searchInput)?.text?.toString()
    }

    private var searchSubscription: ba.c_2? = null
    private var debouncedSearchListener: ((String) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed on attach with a 500 ms argument. The listener is looked up on each delivery,
        // so setting it later still takes effect.
        searchSubscription = queryObservable.k0(aa.a_2.a())
                .r(500, TimeUnit.MILLISECONDS, aa.a_2.a())
                .y0 { debouncedSearchListener?.invoke(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposed on detach so the listener is not called while detached. Attaching again creates
        // a new subscription.
        searchSubscription?.l()
    }

    fun setDebouncedSearchListener(listener: (String) -> Unit) {
        debouncedSearchListener = listener
    }
}
