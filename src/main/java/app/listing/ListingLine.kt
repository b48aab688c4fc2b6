package app.listing

/**
 * One line of the program listing produced by [ProgramWriter].
 *
 * Each line consists of a [name] (the instruction mnemonic, e.g. `"V"`, `"J"`) and a
 * list of [references] that reference positions of other lines in the listing.
 */
class ListingLine(
    private val name: String,
    private val references: List<NodeIndex>
) {
    /**
     * Renders this line as a single text listing entry using [indexer] to resolve
     * reference positions.
     *
     * A null position renders as `"0"`.
     */
    fun format(indexer: Indexer): String {
        // Positions are resolved at format time rather than construction. For example, J with one
        // reference at position 4 renders as J 4.
        val refs = references.map { indexer.positionOf(it)?.toString() ?: "0" }
        return (listOf(name) + refs).joinToString(" ")
    }

    /**
     * This shows only the reference count, not the resolved positions.
     */
    override fun toString() = "$name (${references.size} REFERENCES)"
}
