/*
 * Fills one task row with the title and overview text, an image loaded by Picasso, and an action
 * button whose background and label depend on the completion flag in TaskStorage. The click
 * listener is set again on every bind, so it calls back with the row's current task.
 */
package app.tasks2

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.RoundedImageView
import com.garvenia.robots.model.Task
import com.squareup.picasso.Picasso

class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<AppCompatTextView>(ViewIds.taskTitle)
    private val overviewView = itemView.findViewById<AppCompatTextView>(ViewIds.taskOverview)
    private val imageView = itemView.findViewById<RoundedImageView>(ViewIds.taskImage)
    private val actionView = itemView.findViewById<AppCompatTextView>(ViewIds.taskAction)

    fun bind(task: Task, onItemClickListener: (Task) -> Unit) {
        actionView?.setDebouncedClickListener {
            onItemClickListener(task)
        }

        titleView.text = task.title ?: ""
        overviewView.text = task.overview ?: ""
        // Rows are recycled, so a row without an image cancels any pending Picasso load and clears
        // the picture, which keeps a previous task's image from showing.
        if (imageView == null || task.image.isNullOrBlank()) {
            imageView?.let { Picasso.get().cancelRequest(it) }
            imageView?.setImageResource(0)
        } else {
            Picasso.get().load(task.image).into(imageView)
        }

        // A task with no stored flag counts as not completed and shows Start.
        val completed = TaskStorage.isCompleted(itemView.context, task.id)
        actionView.setBackgroundResource(if (completed) R.drawable.task_item_rectangle_completed else R.drawable.task_item_rectangle)
        actionView.setText(if (completed) R.string.Completed else R.string.Start)
    }
}
