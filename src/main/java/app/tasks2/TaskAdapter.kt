/*
 * Shows a list of Task items in a RecyclerView, inflating task_item rows and passing each row's
 * task and the click callback to TaskViewHolder.bind. setTasks replaces the whole list and redraws
 * every row, while refresh only redraws the list it already holds.
 */
package app.tasks2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Task

class TaskAdapter(private val onItemClickListener: (Task) -> Unit) : RecyclerView.Adapter<TaskViewHolder>() {
    private val tasks: MutableList<Task> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.task_item, parent, false)
        return TaskViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(tasks[position], onItemClickListener)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    /**
     * Rebinds every row without changing the stored list.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    fun setTasks(data: List<Task>) {
        tasks.clear()
        tasks.addAll(data)
        notifyDataSetChanged()
    }
}
