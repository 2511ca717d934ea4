package K3;

/** Stand-in for Kotlin's runtime: a failed result, holding its Throwable. */
public final class c {
    public final Throwable a;

    public c(Throwable exception) {
        this.a = exception;
    }
}
