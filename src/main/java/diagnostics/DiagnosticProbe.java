package diagnostics;

import android.content.Context;

import app.support.DeviceDiagnostics;

import common.AppContextProvider;

import java.util.regex.Pattern;

/**
 * A probe picked by $$changed. Probe 8 gives the virtual environment hint, and 11 the device report
 * (the map of DeviceDiagnostics job 0).
 */
public final class DiagnosticProbe implements W3.a_2 {
    public final int $$changed;

    public DiagnosticProbe(int id) {
        this.$$changed = id;
    }

    @Override
    public final Object a() {
        if (this.$$changed == 8) {
            Context context = AppContextProvider.get();
            String dataDir = context.getApplicationInfo().dataDir;
            String packageName = context.getPackageName();
            // An installed app's own data lives in /data/user/<n>/<package> or /data/data/<package>;
            // anywhere else hints at a cloning or virtual environment.
            if (dataDir.matches("/data/user/\\d+/" + Pattern.quote(packageName))
                    || dataDir.equals("/data/data/" + packageName)) {
                return null;
            }
            return "nonstandard_data_dir";
        }
        return new DeviceDiagnostics(2, null, 0).f(new e4.t_2(), e4.t_2.END);
    }
}
