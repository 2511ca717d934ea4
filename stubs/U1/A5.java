package U1;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for Kotlin's runtime: closes a resource after the work that used it. */
public final class A5 {
    private A5() {
    }

    /** Closes the resource; with a cause, a failure to close is added to it as suppressed. */
    public static void a(Closeable resource, Throwable cause) throws IOException {
        if (resource == null) {
            return;
        }
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable th) {
            cause.addSuppressed(th);
        }
    }
}
