/*
 * Serializable, childless expression naming a button port; toString shows only portId, so name and
 * portName never appear.
 */
package app.blocks

import java.io.Serializable

class ButtonPort(val name: String, val portId: String, val portName: String) : Expression,
  Serializable {
  override fun getChildren(): Array<TreeNode?> = arrayOf()

  override fun copy(): ButtonPort = ButtonPort(name, portId, portName)

  override fun toString() = "button_$portId"
}
