package config

/** A key of options, equal by name and value class. */
data class Option<T>(val name: String, val valueClass: Class<T>, val token: Any?)
