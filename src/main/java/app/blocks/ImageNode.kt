/*
 * Leaf expression wrapping a named image constant that has no children and prints as image_<name>.
 */
package app.blocks

class ImageNode(val name: String, val image: LongArrayConstant) : Expression {
    override fun getChildren(): Array<TreeNode?> = arrayOf()
    override fun copy() = ImageNode(name, image.copy())
    override fun toString() = "image_${name}"
}
