package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import diagnostics.DiagnosticProbe;

import org.junit.Test;

import registry.ServiceRegistry;

public class AppStartTest extends AppTest {
    @Test
    public void startRunsStartUpJobs() {
        assertNotNull(ServiceRegistry.current());
        assertEquals(1, DiagnosticSink.pending.size());
        assertEquals(11, ((DiagnosticProbe) DiagnosticSink.pending.get(0)).$$changed);
        assertTrue(shadowOf(VpnPlugin.connectivityManager()).getNetworkCallbacks().contains(VpnPlugin.networkCallback));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws InterruptedException {
        assertTrue(call("noSuchMethod", null).notImplemented);
    }
}
