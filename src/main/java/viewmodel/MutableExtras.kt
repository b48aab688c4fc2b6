/*
 * Creation extras that start with the entries of another set and then let callers add or replace
 * values by key.
 */
package viewmodel

class MutableExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    fun <T> set(key: Key<T>, t: T) {
        map[key] = t
    }
}
