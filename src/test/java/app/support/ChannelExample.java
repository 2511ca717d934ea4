/*
 * Prints one line per channel method so the answers of a full run can be read in the output, for
 * example getClipboardImage -> 3 bytes.
 */
package app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Map;

import keystore.KeyStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The example: plays the Flutter engine (and, with the key store stand-in, the device). The app
 * starts from its manifest, the activity is launched, and each channel method is sent once.
 */
public class ChannelExample extends AppTest {
    @Test
    public void sendEachMethodOnce() throws Exception {
        Security.addProvider(new KeyStoreStandIn());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            File image = new File(activity.getCacheDir(), "clip.png");
            Files.write(image.toPath(), new byte[] {1, 2, 3});
            // The clipboard holds a three-byte file before the clipboard call runs.
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("image", Uri.fromFile(image)));
            send("getPackages", Map.of("forceRefresh", false));
            // The app's own package is installed, so an icon exists.
            send("getPackageIcon", Map.of("packageName", activity.getPackageName()));
            send("getClipboardImage", null);
            send("getDeviceDiagnostics", null);
            send("getProfileVaultKey", Map.of("requireExisting", false));
            send("noSuchMethod", null);
        } finally {
            // Removing the provider in finally keeps it from reaching other tests even when a send
            // fails.
            Security.removeProvider("AndroidKeyStore");
        }
    }

    private static void send(String method, Object arguments) throws InterruptedException {
        Answer answer = call(method, arguments);
        // The checks run in order: not implemented, then an error code, then byte arrays by
        // length, and anything else through String.valueOf, which prints a null value as the word
        // null.
        String text = answer.notImplemented ? "not implemented"
                : answer.errorCode != null ? "error " + answer.errorCode
                : answer.value instanceof byte[] ? ((byte[]) answer.value).length + " bytes"
                : String.valueOf(answer.value);
        System.out.println(method + " -> " + text);
    }
}
