/*
 * Single-select adapter that pushes each selection into one linked adapter of the same item type,
 * which then redraws fully.
 */
package app.ui.selection

class LinkedSingleSelectAdapter<Item>(private val items: List<Item>,
                                      selectedItem: Item?,
                                      onClick: (Item) -> Unit,
                                      viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<Item>)
    : SingleSelectAdapter<Item>(items, selectedItem, onClick, viewHolderFactory) {

    private var linkedAdapter: LinkedSingleSelectAdapter<Item>? = null

    override fun selectItem(selectedItem: Item) {
        val oldPos = selectedPosition
        selectedPosition = items.indexOf(selectedItem)
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)

        // updateSelection sends no change notices, hence the full refresh. An item absent from the
        // linked list leaves it with no selection. updateSelection does not call back, so two
        // adapters linked to each other do not loop.
        linkedAdapter?.updateSelection(selectedItem)
        linkedAdapter?.notifyDataSetChanged()
    }

    fun setLinkedAdapter(_linkedAdapter: LinkedSingleSelectAdapter<Item>){
        this.linkedAdapter = _linkedAdapter
    }
}
