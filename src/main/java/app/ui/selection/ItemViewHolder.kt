/*
 * Base holder that binds one item, the click callback for it, and whether it is selected.
 */
package app.ui.selection

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, onItemClickListener: (T) -> Unit, selected: Boolean)
}
