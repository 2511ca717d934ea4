/*
 * Drives the plugin's package, icon and clipboard calls through AppTest.call against Robolectric's
 * package manager and clipboard. install registers a package with a fixed label and returns the
 * map the plugin should list for it; icon also checks that each answer begins with the PNG
 * signature.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.appshub.bettbox.BettboxApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStorageTest extends AppTest {
    private static Map<String, String> install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel makes loadLabel return this exact text.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(BettboxApplication.instance.getPackageManager()).installPackage(info);
        // Map.of is equal to the plugin's HashMap entry with the same pairs, so contains works on
        // the answer list.
        return Map.of("packageName", packageName, "label", label);
    }

    private static List packages(boolean forceRefresh) throws InterruptedException {
        return (List) call("getPackages", Map.of("forceRefresh", forceRefresh)).value;
    }

    private static byte[] icon(Map<String, Object> arguments) throws InterruptedException {
        byte[] icon = (byte[]) call("getPackageIcon", arguments).value;
        assertArrayEquals("not a PNG", new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        return icon;
    }

    @Test
    public void packagesAreKeptUntilRefreshed() throws InterruptedException {
        Map<String, String> one = install("test.one", "One");
        Map<String, String> two = install("test.two", "Two");
        assertTrue(packages(false).containsAll(List.of(one, two)));
        Map<String, String> three = install("test.three", "Three");
        // The list cached by the first call doesn't have the package installed later.
        assertFalse(packages(false).contains(three));
        // forceRefresh reloads the list and picks up the new package.
        assertTrue(packages(true).contains(three));
    }

    @Test
    public void unknownPackagesGetTheDefaultIcon() throws InterruptedException {
        install("test.one", "One");
        icon(Map.of("packageName", "test.one"));
        // A call without packageName and a call for an unknown package with forceRefresh must give
        // the same bytes.
        assertArrayEquals(icon(Map.of()), icon(Map.of("packageName", "test.unknown", "forceRefresh", true)));
    }

    @Test
    public void clipboardImageIsRead() throws Exception {
        // Creating the activity sets VpnPlugin.instance.activity, which getClipboardImage needs.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard is still empty, so the answer is null.
        assertNull(call("getClipboardImage", null).value);

        File image = new File(activity.getCacheDir(), "clip.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.fromFile(image)));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) call("getClipboardImage", null).value);

        // A uri to a file that doesn't exist makes the read fail, and the call answers with an
        // error code instead of a value.
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        assertEquals("TICKET_CLIPBOARD_IMAGE", call("getClipboardImage", null).errorCode);
    }
}
