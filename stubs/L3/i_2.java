package L3;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Kotlin's runtime: list helpers. */
public final class i_2 {
    private i_2() {
    }

    /** A new list of the first n items, or of all of them when there are fewer. */
    public static List o(int n, List list) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }
}
