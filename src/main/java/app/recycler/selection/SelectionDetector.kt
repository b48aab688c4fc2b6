package app.recycler.selection

import y9.m_2

interface SelectionDetector {

    fun getEvents(): m_2<SelectionEvent>
    /**
     * The range holds item positions, with both ends inclusive.
     */
    fun select(range: IntRange)
}
