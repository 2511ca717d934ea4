package W3;

/** Stand-in for Kotlin's runtime: a two-argument function. */
public interface p_2 {
    Object f(Object obj, Object obj2);
}
