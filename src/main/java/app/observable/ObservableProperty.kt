/*
 * Holds one value behind Kotlin property delegation: subclasses can veto a write in beforeChange
 * and react to it in afterChange. Each write runs the veto check, then the store, then the
 * notification.
 */
package app.observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value = initialValue

    protected open fun beforeChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V
    ) = true


    protected open fun afterChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V
    ) {}


    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): V {
        return this.value
    }


    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: V
    ) {
        val oldValue = this.value
        // A false result leaves the stored value untouched and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }
}
