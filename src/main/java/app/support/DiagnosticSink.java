package app.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the registered probes; logDirSupplier gives its log directory. */
public final class DiagnosticSink {
    public static final List pending = new CopyOnWriteArrayList();
    public final W3.a_2 logDirSupplier;

    public DiagnosticSink(W3.a_2 logDirSupplier) {
        this.logDirSupplier = logDirSupplier;
    }

    public void register(W3.a_2 probe) {
        pending.add(probe);
    }
}
