/*
 * Stores values by Option in insertion order; this class only reads them, and OptionsBuilder
 * writes them.
 */
package config

/** Options with their values. */
open class MutableOptions {
    internal val values = LinkedHashMap<Option<*>, Any?>()

    fun containsOption(option: Option<*>): Boolean = values.containsKey(option)

    /**
     * Returns null both for an absent option and for one stored with null; only the overload with
     * a default tells the two apart.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> retrieveOption(option: Option<T>): T? = values[option] as T?

    /** The option's value, or [default] when the option is absent. */
    fun <T> retrieveOption(option: Option<T>, default: T?): T? =
        if (containsOption(option)) retrieveOption(option) else default
}
