/*
 * An instruction that refers to another project by a fixed id, holds a mutable display name and
 * has no children of its own.
 */
package app.blocks

class ProjectReference(id: String, projectName: String, next: Instruction?) : Instruction(next) {
    override fun getChildren(): Array<out TreeNode?> =
        arrayOf<TreeNode>()

    override fun copy(): ProjectReference {
        return ProjectReference(projectId, projectName, next?.copy())
    }

    val projectId: String = id
    var projectName: String = projectName

    override fun toString(): String {
        return "program-reference_$projectId"
    }
}
