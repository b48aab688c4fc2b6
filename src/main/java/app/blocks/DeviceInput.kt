/*
 * Childless expression describing a device input by tag, id, color, pin and user name.
 */
package app.blocks

class DeviceInput(
        var tag_type: Char, var id: Int = -1,
        var color_id: Int = -1,
        var pin_number: Int = 0,
        var user_name: String = "DEVICE"
) : Expression {

	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy(): DeviceInput = DeviceInput(tag_type, id, color_id, pin_number, user_name)

	/**
	 * Joins all five fields with underscores; with tag 'b' and defaults it gives
	 * "devicein_b_-1_-1_0_DEVICE".
	 */
	override fun toString() = "devicein_${tag_type}_${id}_${color_id}_${pin_number}_${user_name}"

}
