/*
 * Source of selection gesture events that also accepts the chosen range back.
 */
package app.recycler.selection

import io.reactivex.Observable

interface SelectionDetector {

    fun getEvents(): Observable<SelectionEvent>
    fun select(range: IntRange)
}
