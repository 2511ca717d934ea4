package L3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Kotlin's runtime: array helpers. */
public final class h_2 {
    private h_2() {
    }

    /** A new list of the array's items. */
    public static List l(Object[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /** The array as a list. */
    public static List b(Object[] array) {
        return Arrays.asList(array);
    }

    /** A copy of the bytes from index from up to, not including, index to. */
    public static byte[] g(byte[] array, int from, int to) {
        return Arrays.copyOfRange(array, from, to);
    }
}
