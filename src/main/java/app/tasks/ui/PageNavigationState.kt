package app.tasks.ui

import xa.a_2
import y9.m_2

class PageNavigationState {

    /**
     * These flags equal what the first branch passes for a list of more than one page.
     */
    private val prevButtonSubject: a_2<Boolean> = a_2.Y0(false)
    private val pageIndicatorSubject: a_2<Boolean> = a_2.Y0(true)
    private val nextButtonSubject: a_2<Boolean> = a_2.Y0(true)

    val pageIndicatorVisibility: m_2<Boolean> = pageIndicatorSubject.x()
    val prevButtonVisibility: m_2<Boolean> = prevButtonSubject.x()
    val nextButtonVisibility: m_2<Boolean> = nextButtonSubject.x()

    /**
     * Returns true only on the last index when it is not 0. For pagesCount 3, positions 0, 1 and 2
     * give false, false and true. With one page, position 0 takes the first branch: next is false
     * and the result is false.
     */
    fun updateButtons(currentPosition: Int, pagesCount: Int): Boolean {
        return if (currentPosition == 0) {
            prevButtonSubject.d(false)
            nextButtonSubject.d(currentPosition != (pagesCount - 1))
            pageIndicatorSubject.d(true)
            false
        } else if (currentPosition == (pagesCount - 1)) {
            prevButtonSubject.d(currentPosition != 0)
            pageIndicatorSubject.d(false)
            nextButtonSubject.d(false)
            true
        } else {
            prevButtonSubject.d(true)
            pageIndicatorSubject.d(true)
            nextButtonSubject.d(true)
            false
        }
    }
}
