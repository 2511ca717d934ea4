/*
 * Exercises getProfileVaultKey through call, with KeyStoreStandIn registered as the
 * AndroidKeyStore provider around every test. A key comes back as 32 bytes and is kept wrapped in
 * a 64-byte file in the no-backup files directory, and that file starts with ProfileVault.HEADER.
 * A first call that demands an existing key, or a deleted wrap key, gives VAULT_KEY_MISSING; a
 * damaged file gives VAULT_KEY_CORRUPT.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.appshub.bettbox.BettboxApplication;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;

import keystore.KeyStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProfileVaultTest extends AppTest {
    @Before
    public void addDeviceKeyStore() {
        Security.addProvider(new KeyStoreStandIn());
    }

    @After
    public void removeDeviceKeyStore() {
        // Removal goes by the name the provider registers under, but KEYS is static and is not
        // emptied, so aliases made in one test remain for later ones.
        Security.removeProvider("AndroidKeyStore");
    }

    private static Answer vaultKey(boolean requireExisting) throws InterruptedException {
        return call("getProfileVaultKey", Map.of("requireExisting", requireExisting));
    }

    private static File wrappedFile() {
        return new File(BettboxApplication.instance.getNoBackupFilesDir(), "profile-vault/key.wrapped");
    }

    @Test
    public void firstCallCreatesTheKeyAndLaterCallsReadIt() throws Exception {
        byte[] key = (byte[]) vaultKey(false).value;
        assertEquals(32, key.length);
        byte[] stored = Files.readAllBytes(wrappedFile().toPath());
        assertEquals(64, stored.length);
        assertArrayEquals(ProfileVault.HEADER, Arrays.copyOf(stored, 4));
        assertArrayEquals(key, (byte[]) vaultKey(true).value);
    }

    @Test
    public void missingKeyIsRefused() throws Exception {
        assertEquals("VAULT_KEY_MISSING", vaultKey(true).errorCode);
        vaultKey(false);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The file remains but its wrap key is gone, so even requireExisting false reports missing
        // instead of making a new key over the old file.
        keyStore.deleteEntry("Cecil.ProfileVault.Wrap.v1");
        assertEquals("VAULT_KEY_MISSING", vaultKey(false).errorCode);
    }

    @Test
    public void corruptFileIsRefused() throws Exception {
        vaultKey(false);
        byte[] stored = Files.readAllBytes(wrappedFile().toPath());
        // This leaves the file one byte short of the 64 bytes the first test expects.
        Files.write(wrappedFile().toPath(), Arrays.copyOf(stored, 63));
        assertEquals("VAULT_KEY_CORRUPT", vaultKey(true).errorCode);
        // The file is full length again, but its first header byte no longer matches.
        stored[0] ^= 1;
        Files.write(wrappedFile().toPath(), stored);
        assertEquals("VAULT_KEY_CORRUPT", vaultKey(true).errorCode);
    }
}
