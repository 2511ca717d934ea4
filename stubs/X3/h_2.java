package X3;

import java.util.Objects;

/** Stand-in for Kotlin's runtime: intrinsics. */
public final class h_2 {
    private h_2() {
    }

    /** Null-safe equals. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
