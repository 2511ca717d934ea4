/*
 * A parameterless function whose result depends on id: 8 checks where the app's data directory
 * lies, and every other id runs DeviceDiagnostics job 0 to its end and returns its result.
 */
package diagnostics;

import android.content.Context;

import app.support.DeviceDiagnostics;

import common.AppContextProvider;

import java.util.regex.Pattern;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;

/**
 * A probe picked by id. Probe 8 gives the virtual environment hint, and 11 the device report
 * (the map of DeviceDiagnostics job 0).
 */
public final class DiagnosticProbe implements Function0 {
    public final int id;

    public DiagnosticProbe(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        if (this.id == 8) {
            Context context = AppContextProvider.get();
            String dataDir = context.getApplicationInfo().dataDir;
            // The name is quoted below so its dots match only dots: for a.b under user 0,
            // /data/user/0/a.b matches but /data/user/0/aXb does not, and a match returns null.
            String packageName = context.getPackageName();
            // An installed app's own data lives in /data/user/<n>/<package> or /data/data/<package>;
            // anywhere else hints at a cloning or virtual environment.
            if (dataDir.matches("/data/user/\\d+/" + Pattern.quote(packageName))
                    || dataDir.equals("/data/data/" + packageName)) {
                return null;
            }
            return "nonstandard_data_dir";
        }
        try {
            // Blocks the caller until the report is built; the checked InterruptedException is
            // wrapped because invoke cannot declare it.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new DeviceDiagnostics(2, null, 0));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
