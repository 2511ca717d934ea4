package K3;

/** Stand-in for Kotlin's runtime: reads results. */
public final class d_2 {
    private d_2() {
    }

    /** The failure's Throwable, or null when the result is not a failure. */
    public static Throwable a(Object result) {
        return result instanceof c ? ((c) result).a : null;
    }
}
