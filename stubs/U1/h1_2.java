package U1;

/** Stand-in for Kotlin's runtime: makes and checks failed results. */
public final class h1_2 {
    private h1_2() {
    }

    public static K3.c a(Throwable exception) {
        return new K3.c(exception);
    }

    /** Throws the failure's Throwable when the result is one. */
    public static void b(Object result) {
        if (result instanceof K3.c) {
            h1_2.<RuntimeException>rethrow(((K3.c) result).a);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
