/*
 * Lists the two GPIO operation kinds as plain enum constants.
 */
package gpio

enum class GpioOperation {
    GPIO_SET,
    RETURN_GPIO
}
