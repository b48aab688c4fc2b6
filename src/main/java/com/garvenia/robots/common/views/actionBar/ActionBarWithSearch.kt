/*
 * Action bar whose search field pushes every text change into a subject; while attached, changes
 * are deduplicated and debounced on the main thread before reaching the registered listener.
 */
package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.daftmobile.Skribots.v2.R
import java.util.concurrent.TimeUnit
import app.res.ids.ViewIds
import app.support.TextWatcherUtils
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class ActionBarWithSearch(context: Context, attrs: AttributeSet?) : ConnectionActionBar(context, attrs) {
    private val querySubject: BehaviorSubject<String> = BehaviorSubject.create<String>()
    /**
     * BehaviorSubject replays the latest query, so each reattach delivers the last text to the
     * listener again after the debounce.
     */
    private val queryObservable: Observable<String> = querySubject.distinctUntilChanged()

    init {
        inflateLayout(R.layout.action_bar_with_search)
        bindSearchText()
    }

    private fun bindSearchText() {
        val text = findViewById<AppCompatEditText>(ViewIds.searchInput)
        text?.run {
            TextWatcherUtils.onTextChanged(this) { querySubject.onNext(it) }
        }
    }

    fun getSearchQuery(): String? {
        return findViewById<AppCompatEditText>(ViewIds.searchInput)?.text?.toString()
    }

    private var searchSubscription: Disposable? = null
    private var debouncedSearchListener: ((String) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the last query in a 500 ms quiet window is delivered: typing "r", "ro", "rob"
        // quickly fires once with "rob".
        searchSubscription = queryObservable.observeOn(AndroidSchedulers.mainThread())
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { debouncedSearchListener?.invoke(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Delivery stops here, but the subject keeps receiving text and holding the latest value.
        searchSubscription?.dispose()
    }

    fun setDebouncedSearchListener(listener: (String) -> Unit) {
        // Read at emission time, so it may be set or replaced before or after attachment.
        debouncedSearchListener = listener
    }
}
