package h4;

/** Stand-in for Kotlin's coroutine runtime: a flow collector. */
public interface e_2 {
}
