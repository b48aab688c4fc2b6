package app.model

import app.blocks.BlockProgram
import app.blocks.Instruction
import java.util.Date

/**
 * Being a data class, equals compares user_variables by array reference, not by its contents.
 */
data class Project(
  val id: String,
  val name: String,
  val lastModified: Date,
  val program: BlockProgram,
  val irq: BlockProgram,
  val robot: Robot,
  val projectType: ProjectType,
  val robotType: RobotType,
  var configString: String = "H \n",
  var user_variables: Array<String>? = emptyArray()
) {
  /**
   * Read once at construction: the program's first subtree (null for an empty program). As a body property it is left out of equals, hashCode and copy.
   */
  private val firstStep: Instruction? = program.getSubtrees().firstOrNull()

  /** Replaces the board configuration text (the "H ..." device list). */
  fun update(config: String) {
    configString = config
  }
}
