/*
 * Turns selection gesture events into a selected item range, highlights it and sends each new
 * range back to the detector. The first UPDATE builds the block ranges around the touched position
 * and keeps the touched block as anchor; later UPDATEs stretch the selection from that anchor to
 * the block under the position. EDIT grows or shrinks an existing selection by a whole block, and
 * CANCEL resets it. rangeSubject holds the current range and is the source of selectedRange.
 */
package app.recycler.selection

import kotlin.math.abs
import ui.blocks.BlockSequence
import io.reactivex.subjects.BehaviorSubject

class SelectionManager(
    private val rectCalculator: RectCalculator,
    itemsHelper: BlockSequence,
    selectionDetector: SelectionDetector
) : SelectionRangeSource {

    /**
     * Falls back to IntRange.EMPTY when value gives null.
     */
    override val selectedRange get() = rangeSubject.value ?: IntRange.EMPTY

    /**
     * Starts with EMPTY, so the subscription in init sends EMPTY to the detector at once.
     */
    private val rangeSubject = BehaviorSubject.createDefault(IntRange.EMPTY)
    private val rangeBuilder = ItemRangeBuilder(itemsHelper)
    private var ranges: List<IntRange>? = null
    private var currentRange = IntRange.EMPTY

    init {
        selectionDetector.getEvents()
            .distinctUntilChanged { last, current ->
                isSameEvent(last, current)
            }
            .subscribe { event ->
                dispatchEvent(event)
            }
        rangeSubject.subscribe {
            selectionDetector.select(it)
        }
    }

    private fun IntRange.containsRange(range: IntRange) =
        contains(range.first) && contains(range.last)

    private fun isSameEvent(last: SelectionEvent, current: SelectionEvent) =
        findRangeFor(last).let { it != null && it == findRangeFor(current) }
                && last.direction == current.direction
                && last.type == current.type

    /**
     * Inside the selection 0..9, block 3..5 is nearer the start (3 < 4) and gives 6..9, while
     * block 5..7 gives 0..4; outside it, block 10..12 gives 0..12.
     */
    private fun calculateChangedRange(editedRange: IntRange): IntRange {
        return if (selectedRange.containsRange(editedRange)) {
            if (isCloserToStart(editedRange))
                editedRange.run {
                    last + 1..selectedRange.last
                }
            else editedRange.run {
                selectedRange.first..first - 1
            }
        }
        else if (editedRange.first < selectedRange.first)
            editedRange.run {
                first..selectedRange.last
            }
        else selectedRange.run {
            first..editedRange.last
        }
    }

    private fun handleEdit(position: Int) {
        // EDIT does nothing until an UPDATE has built the ranges, or when the position lies in no
        // block.
        val blockRange = ranges?.findRangeAt(position) ?: return
        if (selectedRange == blockRange)
            return
        val changedRange = calculateChangedRange(blockRange)
        rectCalculator.highlight(changedRange.first, changedRange.last)
        rangeSubject.onNext(changedRange)
    }

    private fun List<IntRange>.findRangeAt(position: Int): IntRange? {
        return find { range -> position in range }
    }

    private fun dispatchEvent(event: SelectionEvent) {
        when (event.type) {
            SelectionEvent.EventType.UPDATE -> handleUpdate(event.position)
            SelectionEvent.EventType.EDIT -> handleEdit(event.position)
            SelectionEvent.EventType.CANCEL -> reset()
            else -> {
            }
        }
    }

    private fun isNonEmpty(range: IntRange) = !range.isEmpty()

    private fun isCloserToStart(editedRange: IntRange): Boolean {
        return abs(editedRange.first - selectedRange.first) < abs(editedRange.last - selectedRange.last)
    }

    private fun findRangeFor(event: SelectionEvent): IntRange? {
        return ranges?.findRangeAt(event.position)
    }

    private fun handleUpdate(position: Int) {
        // Ranges are built once per gesture and reused until reset.
        val range = ranges ?: rangeBuilder.getRangesAround(position)
        range.findRangeAt(position)?.let {
            if (ranges == null) {
                ranges = range
                currentRange = it
            }
            // With anchor block 4..6 and current block 10..11 the selection is 4..11; moving back
            // to block 0..2 gives 0..6.
            val start = Math.min(currentRange.first, it.first)
            val end = Math.max(currentRange.last, it.last)
            rectCalculator.highlight(start, end)
            rangeSubject.onNext(start..end)
        }
    }

    fun reset() {
        // Clearing ranges makes the next UPDATE rebuild them and pick a new anchor.
        currentRange = IntRange.EMPTY
        ranges = null
        rangeSubject.onNext(IntRange.EMPTY)
        rectCalculator.clear()
    }

    /**
     * Removes only the drawing; the selected range is kept for highlightSelection.
     */
    fun clearHighlight() {
        rectCalculator.clear()
    }

    fun highlightSelection() {
        if (isNonEmpty(selectedRange))
            rectCalculator.highlight(selectedRange.first, selectedRange.last)
    }
}
