/*
 * Publishes one DiagnosticSink in a volatile field, so a sink set on one thread is seen by readers
 * on others. init builds the sink, stores it and starts log pruning on the IO dispatcher without
 * waiting for it to finish.
 */
package registry;

import app.support.DiagnosticSink;
import app.support.VaultMaintenanceTask;

import common.AppContextProvider;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/** Holds the current DiagnosticSink. */
public final class ServiceRegistry {
    public static volatile DiagnosticSink instance;

    private ServiceRegistry() {
    }

    /** Makes the sink, logging to a folder under the app's files dir, and prunes that folder on IO. */
    public static void init() {
        DiagnosticSink sink = new DiagnosticSink(() -> {
            File logDir = new File(AppContextProvider.get().getFilesDir(), "logs");
            // mkdirs does nothing for a folder that already exists, so every call of the supplier
            // yields the same folder.
            logDir.mkdirs();
            return logDir;
        });
        instance = sink;
        // Returns at once; tests that need the pruned result run this job with runBlocking
        // instead.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new VaultMaintenanceTask(sink, null, 0));
    }

    /** The current sink, or null before init. */
    public static DiagnosticSink current() {
        return instance;
    }
}
