/*
 * Data for one row of the projects table: serialized program and irq text, config string and
 * optional user variables.
 */
package app.db

data class ProjectDao(
    val id: String,
    val name: String,
    val lastModified: String,
    val serializedProgram: String,
    val serializedIrq: String,
    val robotId: String,
    val projectType: String,
    val robotType: String,
    var configString: String,
    var user_variables: Array<String>?
)
