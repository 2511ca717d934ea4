package O3;

/** Stand-in for Kotlin's runtime: the marker a step returns when it suspends. */
public enum a_2 {
    COROUTINE_SUSPENDED
}
