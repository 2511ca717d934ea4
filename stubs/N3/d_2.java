package N3;

/** Stand-in for Kotlin's coroutine runtime: a continuation, resumed with a value or a K3.c failure. */
public interface d_2<T> {
    /** Resumes with the awaited value, or with a K3.c failure. */
    void e(Object result);
}
