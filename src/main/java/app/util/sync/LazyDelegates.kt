/*
 * Lets LazyValue and PendingValue act as `by` property delegates, so each property read calls
 * invoke().
 */
package app.util.sync

import kotlin.reflect.KProperty

operator fun <T> LazyValue<out T>.getValue(thisRef: Any?, p: KProperty<*>): T
        = invoke()

operator fun <T : Any> PendingValue<out T>.getValue(thisRef: Any?, p: KProperty<*>): T
        = invoke()
