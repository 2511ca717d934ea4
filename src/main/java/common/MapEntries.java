/*
 * Fills report maps one entry at a time.
 */
package common;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class MapEntries {
    private MapEntries() {
    }

    /** Puts the probe's value under the key, or null when the probe throws. */
    public static void putCatching(LinkedHashMap map, String key, Function0 probe) {
        Object value;
        try {
            value = probe.invoke();
        } catch (Throwable th) {
            value = null;
        }
        map.put(key, value);
    }
}
