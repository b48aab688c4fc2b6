/*
 * Marks a type as inflexible or as its upper or lower flexible bound.
 */
package app.typeattributes

enum class Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
