package app.gripper

data class JoystickData(val left: Float, val right: Float, val force: Boolean) {
    fun isCentered() = left == 0.5f && right == 0.5f

    // force is not part of equality, only the axis values are compared
    override fun equals(other: Any?): Boolean =
        other is JoystickData && other.left.compareTo(left) == 0 && other.right.compareTo(right) == 0

    /**
     * Hashes the same two axes equals compares, so equal values hash alike.
     */
    override fun hashCode(): Int = left.hashCode() * 31 + right.hashCode()
}
