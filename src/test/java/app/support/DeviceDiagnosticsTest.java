/*
 * Reads the device report through the getDeviceDiagnostics call and checks its keys for a wifi
 * network, no active network, a system proxy and two device categories set with Robolectric
 * qualifiers. The pruning tests fill the sink's log folder with empty files of known modification
 * times, run VaultMaintenanceTask job 0 to its end and count what is left.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import registry.ServiceRegistry;

public class DeviceDiagnosticsTest extends AppTest {
    private static Map diagnostics() throws InterruptedException {
        return (Map) call("getDeviceDiagnostics", null).value;
    }

    @Test
    public void activeWifiNetworkIsReported() throws InterruptedException {
        ConnectivityManager connectivityManager = VpnPlugin.connectivityManager();
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets wifi capabilities without a VPN transport.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), wifi);
        Map diagnostics = diagnostics();
        assertEquals("wifi", diagnostics.get("network_type"));
        assertEquals(true, diagnostics.get("network_connected"));
        assertEquals(false, diagnostics.get("network_vpn_present"));
        assertEquals(false, diagnostics.get("system_proxy_configured"));
        assertEquals("none", diagnostics.get("system_proxy_mode"));
        assertNull(diagnostics.get("system_proxy_owner"));
        assertEquals("phone", diagnostics.get("device_category"));
        // The test expects the SDK level Robolectric runs it under to be 35.
        assertEquals(35, diagnostics.get("api_level"));
    }

    @Test
    public void noActiveNetworkLeavesNetworkKeysNull() throws InterruptedException {
        // With no active network, the network keys stay in the map with null values, except
        // network_connected, which is false.
        shadowOf(VpnPlugin.connectivityManager()).setActiveNetworkInfo(null);
        Map diagnostics = diagnostics();
        assertEquals(false, diagnostics.get("network_connected"));
        assertTrue(diagnostics.containsKey("network_vpn_present"));
        assertNull(diagnostics.get("network_vpn_present"));
        assertNull(diagnostics.get("network_type"));
    }

    @Test
    public void systemProxyIsReported() throws InterruptedException {
        // A direct proxy on the default network must be reported as manual mode with an owner that
        // can't be attributed.
        shadowOf(VpnPlugin.connectivityManager()).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.test", 8080));
        Map diagnostics = diagnostics();
        assertEquals(true, diagnostics.get("system_proxy_configured"));
        assertEquals("manual", diagnostics.get("system_proxy_mode"));
        assertEquals("other_or_unattributed", diagnostics.get("system_proxy_owner"));
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionIsTv() throws InterruptedException {
        assertEquals("tv", diagnostics().get("device_category"));
    }

    /**
     * sw600dp gives a smallest width of 600dp, which the test expects to be reported as tablet.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreenIsTablet() throws InterruptedException {
        assertEquals("tablet", diagnostics().get("device_category"));
    }

    private static File[] pruneLogs(int count) throws IOException, InterruptedException {
        File logDir = (File) ServiceRegistry.current().logDirSupplier.invoke();
        for (int i = 0; i < count; i++) {
            File file = new File(logDir, "log" + i);
            assertTrue(file.createNewFile());
            // Times start from a fixed base and are one second apart, so log0 is the oldest; whole
            // seconds keep the order on file systems that store coarse times.
            file.setLastModified(1_600_000_000_000L + i * 1000L);
        }
        // Runs the job directly and to its end, so the listing below sees the finished prune.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new VaultMaintenanceTask(ServiceRegistry.current(), null, 0));
        return logDir.listFiles();
    }

    @Test
    public void pruningKeepsTheNewest500Logs() throws IOException, InterruptedException {
        File[] left = pruneLogs(520);
        assertEquals(500, left.length);
        File logDir = left[0].getParentFile();
        // Of 520 files the 500 newest stay, so log0 to log19 are deleted: log19 is gone and log20
        // remains.
        assertFalse(new File(logDir, "log19").exists());
        assertTrue(new File(logDir, "log20").exists());
    }

    @Test
    public void pruningKeeps500Logs() throws IOException, InterruptedException {
        // With exactly 500 files, nothing is deleted.
        assertEquals(500, pruneLogs(500).length);
    }
}
