/*
 * Feeds a RecyclerView with projects chosen by type filters and a name query. allProjects keeps
 * every project, and filteredProjects holds the subset that is shown. filter rebuilds that subset,
 * and setProjects reapplies the last filter to new data. Positions and item counts always refer to
 * filteredProjects.
 */
package app.newproject

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.model.Project
import app.model.ProjectType
import com.daftmobile.Skribots.v2.R

class ProjectsAdapter(
    private val onItemClickListener: (Project) -> Unit,
    private val onOverflowClickListener: (project: Project, menuItemId: Int) -> Unit
) : RecyclerView.Adapter<ProjectViewHolder>() {

    val allProjects = ArrayList<Project>()
    private val filteredProjects = ArrayList<Project>()
    /**
     * Holds a mix of ProjectType values and robot types; with both this and query empty, every
     * project except the examples is shown.
     */
    private var projectTypes: ArrayList<Any> = ArrayList()
    private var query: String = ""

    fun filter(projectTypes: List<Any>, query: String) {
        // Saving a copy of the filter and query lets setProjects apply them again later.
        this.projectTypes = ArrayList(projectTypes)
        this.query = query
        filteredProjects.clear()
        // Keeps a project when no types are selected and it is not an example, or its Block or
        // ExampleBlock type is selected, or for any other type its robot type is selected.
        // Example: with only ProjectType.Block selected, a Program is hidden even if its robot
        // matches.
        val filteredItems = allProjects.filterNot {
            val type = it.projectType
            !(
                // Hide example projects
                (projectTypes.isEmpty() && type != ProjectType.ExampleBlock)
                // Show selected project types
                || type == ProjectType.Block && this.projectTypes.contains(ProjectType.Block)
                || type == ProjectType.ExampleBlock && this.projectTypes.contains(ProjectType.ExampleBlock)
                || projectTypes.contains(it.robotType) && type != ProjectType.Block && type != ProjectType.ExampleBlock
            )
        }.filter {
            // Name matching ignores case, and a blank query such as "  " keeps every project.
            it.name.contains(query, true) || query.isBlank()
        }
        filteredProjects.addAll(filteredItems)
        // The subset may change completely, so all rows are redrawn.
        notifyDataSetChanged()
    }

    fun setProjects(data: List<Project>) {
        allProjects.clear()
        allProjects.addAll(data)
        // Reapplying the stored filter keeps the list filtered after a reload.
        filter(projectTypes, query)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        holder.bind(
            filteredProjects[position],
            onItemClickListener,
            onOverflowClickListener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProjectViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.project_item, parent, false)
        )

    override fun getItemCount() = filteredProjects.size
}
