/*
 * Pairs a log directory supplier with one process-wide probe list: pending is static, so every
 * sink's register appends to the same list, duplicates included, and the copy-on-write list lets
 * readers iterate while probes are added.
 */
package app.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

/** Keeps the registered probes; logDirSupplier gives its log directory. */
public final class DiagnosticSink {
    public static final List pending = new CopyOnWriteArrayList();
    public final Function0 logDirSupplier;

    public DiagnosticSink(Function0 logDirSupplier) {
        this.logDirSupplier = logDirSupplier;
    }

    public void register(Function0 probe) {
        pending.add(probe);
    }
}
