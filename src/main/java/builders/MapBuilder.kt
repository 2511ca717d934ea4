/*
 * Wraps an insertion-ordered map that put fills until isReadOnly is set; containsKey, get and size
 * still work after that.
 */
package builders

/** A map that [put] fills until [isReadOnly] freezes it; after that every change throws. */
class MapBuilder<K, V>(capacity: Int) {
    private val map = LinkedHashMap<K, V>(capacity)

    var isReadOnly = false
        set(value) {
            // The check runs before the write, so once the map is frozen even setting true again
            // throws, and the flag can never go back to false.
            checkIsMutable()
            field = value
        }

    val size: Int get() = map.size

    fun checkIsMutable() {
        if (isReadOnly) throw UnsupportedOperationException("MapBuilder is read-only")
    }

    fun put(key: K, value: V): V? {
        checkIsMutable()
        return map.put(key, value)
    }

    fun containsKey(key: K): Boolean = map.containsKey(key)

    operator fun get(key: K): V? = map[key]

    companion object {
        /** One frozen empty instance. */
        @JvmField
        val Empty = MapBuilder<Any?, Any?>(0).also { it.isReadOnly = true }
    }
}
