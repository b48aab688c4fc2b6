/*
 * Small numeric helpers that bound a value to a range and convert angles between radians and
 * degrees.
 */
package app.graphics

import kotlin.math.PI

fun <T : Number> clamp(value: T, start: T, end: T): T where T : Comparable<T> = value.coerceAtLeast(start).coerceAtMost(end)

fun radiansToDegrees(radians: Float) = radians * 180F / PI.toFloat()

fun degreesToRadians(degrees: Float) = degrees / 180F * PI.toFloat()
