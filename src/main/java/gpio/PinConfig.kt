package gpio

/**
 * Pairs a pin number with its PinType and an edit flag exposed only through isEdit.
 */
class PinConfig(val pinType: PinType, val pin: Int, private val edit : Boolean) {
    fun isEdit(): Boolean {
        return edit
    }
}
