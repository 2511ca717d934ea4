/*
 * Writes at Android's error level; prefix and message are joined with nothing between them.
 */
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Writes one error line, prefix then message, under the tag. */
    public static void error(String prefix, String message, String tag) {
        Log.e(tag, prefix + message);
    }
}
