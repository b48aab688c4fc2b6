/*
 * Holds the visibility of a pager's previous button, page indicator and next button in
 * BehaviorSubjects, so new subscribers get the latest state at once, and repeated values are
 * filtered out. updateButtons is the only writer and sets all three flags on every call.
 */
package app.tasks.ui

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

class PageNavigationState {

    private val prevButtonSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val pageIndicatorSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val nextButtonSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    val pageIndicatorVisibility: Observable<Boolean> = pageIndicatorSubject.distinctUntilChanged()
    val prevButtonVisibility: Observable<Boolean> = prevButtonSubject.distinctUntilChanged()
    val nextButtonVisibility: Observable<Boolean> = nextButtonSubject.distinctUntilChanged()

    /**
     * Returns true only on the last page. With 3 pages, position 0 hides prev, position 2 hides
     * the indicator and next, and 1 shows all three. With a single page, the first branch wins:
     * next is hidden but the result is false.
     */
    fun updateButtons(currentPosition: Int, pagesCount: Int): Boolean {
        return if (currentPosition == 0) {
            prevButtonSubject.onNext(false)
            nextButtonSubject.onNext(currentPosition != (pagesCount - 1))
            pageIndicatorSubject.onNext(true)
            false
        } else if (currentPosition == (pagesCount - 1)) {
            prevButtonSubject.onNext(currentPosition != 0)
            pageIndicatorSubject.onNext(false)
            nextButtonSubject.onNext(false)
            true
        } else {
            prevButtonSubject.onNext(true)
            pageIndicatorSubject.onNext(true)
            nextButtonSubject.onNext(true)
            false
        }
    }
}
