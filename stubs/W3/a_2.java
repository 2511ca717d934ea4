package W3;

/** Stand-in for Kotlin's runtime: a no-argument function. */
public interface a_2 {
    Object a();
}
