/*
 * Shows one project as a card in a RecyclerView list. Each holder finds its views and builds its
 * popup menu once. bind then fills the title, icon and card colour for the current project and
 * connects the click and menu callbacks to that project. When the holder is reused for another
 * row, bind runs again and replaces the callbacks, so they always refer to the project now shown.
 */
package app.newproject

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.editor.views.setDebouncedClickListener
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R

class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView = itemView.findViewById<AppCompatTextView>(ViewIds.project_name)
    private val iconView = itemView.findViewById<AppCompatImageView>(ViewIds.project_icon)
    /**
     * The item layout's root must be a CardView, or this cast throws when the holder is built.
     */
    private val cardView = itemView as CardView

    /**
     * Built once per holder, so the menu is reused across binds and only its item listener
     * changes.
     */
    private val overflowMenu = createOverflowMenu(itemView.findViewById<AppCompatImageView>(ViewIds.project_overflow_menu))

    fun bind(
        project: Project,
        onItemClickListener: (Project) -> Unit,
        onOverflowClickListener: (project: Project, menuItemId: Int) -> Unit
    ) {
        // Set again on each bind so the click reports the project now bound, not one from an
        // earlier row.
        itemView.setDebouncedClickListener { onItemClickListener(project) }

        overflowMenu.setOnMenuItemClickListener {
            onOverflowItemClick(onOverflowClickListener, project, it)
        }

        titleView.text = project.name

        // Programs take their colour from the robot type, while Block and ExampleBlock take it
        // from the project type. Block uses the robot's blockIcon, and the other two use its
        // listIcon.
        if (project.projectType == ProjectType.Program) {
            iconView.setImageResource(project.robotType.listIcon)
            this.cardView.setCardBackgroundColor(this.cardColorForBlock(project.robotType))
        } else if (project.projectType == ProjectType.Block) {
            iconView.setImageResource(project.robotType.blockIcon)
            this.cardView.setCardBackgroundColor(this.cardColorForType(project.projectType))
        } else if (project.projectType == ProjectType.ExampleBlock) {
            iconView.setImageResource(project.robotType.listIcon)
            this.cardView.setCardBackgroundColor(this.cardColorForType(project.projectType))
        }
    }

    private fun onOverflowItemClick(
        onOverflowClickListener: (project: Project, menuItemId: Int) -> Unit,
        project: Project,
        item: MenuItem
    ): Boolean {
        onOverflowClickListener(project, item.itemId)
        // Returning true marks the menu click as handled.
        return true
    }

    private fun createOverflowMenu(anchor: View): PopupMenu =
        PopupMenu(itemView.context, anchor, Gravity.END).apply {
            // Tapping the anchor opens the menu, and the drag listener lets a press on the anchor
            // slide into the menu in one gesture.
            anchor.setDebouncedClickListener { show() }
            anchor.setOnTouchListener(dragToOpenListener)
            inflate(R.menu.project_tile_menu)
        }

    /**
     * Turns the colour resource from accentColor into a colour value for the current context.
     */
    private fun cardColorForType(@Suppress("SameParameterValue") projectType: ProjectType): Int =
            ContextCompat.getColor(itemView.context, projectType.accentColor)

    private fun cardColorForBlock(@Suppress("SameParameterValue") robotType: RobotType): Int =
            ContextCompat.getColor(itemView.context, robotType.accentColor)
}
