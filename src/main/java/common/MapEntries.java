package common;

import java.util.LinkedHashMap;

public final class MapEntries {
    private MapEntries() {
    }

    /** Puts the probe's value under the key, or null when the probe throws. */
    public static void putCatching(LinkedHashMap map, String key, W3.a_2 probe) {
        Object value;
        try {
            value = probe.a();
        } catch (Throwable th) {
            value = null;
        }
        map.put(key, value);
    }
}
