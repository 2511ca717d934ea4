package U1;

import java.io.IOException;
import java.nio.channels.FileLock;

/** Stand-in for Kotlin's runtime: releases a file lock after the work that held it. */
public final class P5 {
    private P5() {
    }

    /** Releases the lock; with a cause, a failure to release is added to it as suppressed. */
    public static void a(FileLock lock, Throwable cause) throws IOException {
        A5.a(lock == null ? null : lock::close, cause);
    }
}
