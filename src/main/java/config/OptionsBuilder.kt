/*
 * Writes straight into the inherited values map.
 */
package config

/** Mutable options that [insertOption] fills. */
class OptionsBuilder : MutableOptions() {
    /**
     * Inserting an option again replaces its value but keeps its first position in the order.
     */
    fun <T> insertOption(option: Option<T>, value: T?) {
        values[option] = value
    }

    /**
     * from copies the entries, while the value objects stay shared with base.
     */
    companion object {
        /** A mutable copy of [base]. */
        @JvmStatic
        fun from(base: MutableOptions): OptionsBuilder =
            OptionsBuilder().also { it.values.putAll(base.values) }
    }
}
