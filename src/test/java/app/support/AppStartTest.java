/*
 * Checks the app's start under Robolectric: one device-report probe is registered, the network
 * callback is in place, and running the init and registration jobs again changes neither. Other
 * tests cover a missing sink, a failed callback registration and its retry, the callback's records
 * in networkStates, VaultMaintenanceTask job 1 as a state test, and an unknown method.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import com.appshub.bettbox.BettboxApplication;

import diagnostics.DiagnosticProbe;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import registry.ServiceRegistry;

import vpn.VpnServiceMarker;
import vpn.VpnTaskState;

public class AppStartTest extends AppTest {
    /**
     * Unlike VpnPlugin.launch, this runs the job to its end before returning, so the assertions
     * see its effects.
     */
    private static Object launch(Function2 job) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, job);
    }

    @Test
    public void startRunsStartUpJobsOnce() throws InterruptedException {
        DiagnosticSink sink = ServiceRegistry.current();
        // The application's onCreate has already run for this test, leaving only the one probe
        // that job 1 registered.
        assertEquals(1, DiagnosticSink.pending.size());
        assertEquals(11, ((DiagnosticProbe) DiagnosticSink.pending.get(0)).id);
        ConnectivityManager connectivityManager = VpnPlugin.connectivityManager();
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().contains(VpnPlugin.networkCallback));

        // Running init and callback registration a second time keeps the same sink and a single
        // callback.
        launch(new DeviceDiagnostics(2, null, 2));
        launch(new DeviceDiagnostics(2, null, 3));
        assertSame(sink, ServiceRegistry.current());
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
    }

    @Test
    public void probeIsNotRegisteredWithoutSink() throws InterruptedException {
        // With the sink gone, the job returns null and pending keeps only the start-up probe.
        ServiceRegistry.instance = null;
        assertNull(launch(new DeviceDiagnostics(2, null, 1)));
        assertEquals(1, DiagnosticSink.pending.size());
    }

    @Test
    public void failedCallbackRegistrationIsLoggedAndRetried() throws InterruptedException {
        ConnectivityManager connectivityManager = VpnPlugin.connectivityManager();
        connectivityManager.unregisterNetworkCallback(VpnPlugin.networkCallback);
        VpnPlugin.callbackRegistered.set(false);
        BettboxApplication application = BettboxApplication.instance;
        // A null instance makes AppContextProvider.get throw inside the job, so the registration
        // fails.
        BettboxApplication.instance = null;
        launch(new DeviceDiagnostics(2, null, 3));
        // Restored before asserting, so the retry below and later code have the application.
        BettboxApplication.instance = application;
        assertFalse(VpnPlugin.callbackRegistered.get());
        assertEquals(1, ShadowLog.getLogsForTag("VpnPlugin").size());

        // The flag stayed false, so this run registers the callback.
        launch(new DeviceDiagnostics(2, null, 3));
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().contains(VpnPlugin.networkCallback));
    }

    @Test
    public void callbackKeepsNetworkStates() {
        // onAvailable stores an entry even if the capabilities lookup for this made-up network
        // gives null.
        Network network = ShadowNetwork.newInstance(7);
        VpnPlugin.networkCallback.onAvailable(network);
        assertTrue(VpnPlugin.networkStates.containsKey(network));
        VpnPlugin.networkCallback.onLost(network);
        assertFalse(VpnPlugin.networkStates.containsKey(network));
    }

    @Test
    public void onlyVpnServiceMarkerFailsTheStateTest() {
        assertEquals(false, new VaultMaintenanceTask(1, null).invoke(new VpnServiceMarker(), null));
        assertEquals(true, new VaultMaintenanceTask(1, null).invoke(new VpnTaskState(), null));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws InterruptedException {
        assertTrue(call("noSuchMethod", null).notImplemented);
    }
}
