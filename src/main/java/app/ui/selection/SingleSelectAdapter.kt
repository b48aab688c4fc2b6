/*
 * RecyclerView adapter that tracks one selected position, delegates holder creation to a factory,
 * and tells each bound holder whether it is selected. A click runs the caller's callback first,
 * then moves the selection and refreshes all rows.
 */
package app.ui.selection

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class SingleSelectAdapter<Item>(items: List<Item>,
                                     selectedItem: Item?,
                                     private val onClick: (Item) -> Unit,
                                     private val viewHolderFactory: ViewHolderFactory<Item>)
    : RecyclerView.Adapter<ItemViewHolder<Item>>() {

    private val items = items
    /**
     * indexOf gives -1 for a null or absent item, meaning no row is selected; with duplicates, the
     * first match wins.
     */
    var selectedPosition = items.indexOf(selectedItem)

    private val itemClickListener: (Item) -> Unit = { item ->
        onClick(item)
        selectItem(item)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder<Item>, position: Int) {
        holder.bind(items[position], itemClickListener, selectedPosition == position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Item> {
        return viewHolderFactory.createViewHolder(parent, viewType)
    }

    open fun selectItem(selectedItem: Item) {
        val oldPos = selectedPosition
        selectedPosition = items.indexOf(selectedItem)
        notifyItemChanged(oldPos)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Changes the position without notifying, so the caller must refresh the adapter.
     */
    fun updateSelection(newSelectedItem: Item?) {
        selectedPosition = items.indexOf(newSelectedItem)
    }

    override fun getItemCount() = items.size

    interface ViewHolderFactory<T> {
        fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>
    }
}
