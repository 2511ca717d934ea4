package collections

object ArrayUtils {
    /** A set of the items, in their order. */
    @JvmStatic
    fun <T> toSet(vararg items: T): Set<T> = items.toSet()
}
