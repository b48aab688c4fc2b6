/*
 * Row holder that sends debounced clicks on its item view to an optional callback; a null callback
 * makes clicks do nothing.
 */
package ui.instruction

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.editor.views.setDebouncedClickListener

class ClickableViewHolder(
    itemView: View,
    clickListener: (() -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setDebouncedClickListener { clickListener?.invoke() }
    }
}
