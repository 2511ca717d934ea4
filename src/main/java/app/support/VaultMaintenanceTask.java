/*
 * Runs one of three coroutine bodies, with content holding the input: a DiagnosticSink, a Boolean,
 * or the argument the lambda is invoked with. Pruning deletes log files beyond 500 in
 * FileAgeComparator order. The vault job reads or creates a 32-byte key, wrapped by a key in the
 * Android Keystore and stored through AtomicFile. The last job tests the type of a VpnTaskState.
 * The vault job holds the ProfileVault monitor and an exclusive lock on key.lock across its whole
 * read-or-create sequence, so two callers cannot both create a key.
 */
package app.support;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import common.AppContextProvider;

import comparators.FileAgeComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function2;

import vpn.VpnServiceMarker;
import vpn.VpnTaskState;

/**
 * Runs one of three jobs picked by id. Job 0 prunes the log directory of a DiagnosticSink,
 * job 1 loads or creates the profile vault key with a Boolean requireExisting as content, and job
 * 2 tests a VpnTaskState.
 */
public final class VaultMaintenanceTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the job: the three-argument constructor sets 0 or 1, and the two-argument one always
     * sets 2.
     */
    public final int id;
    /**
     * Per-job input: a DiagnosticSink for 0, a Boolean requireExisting for 1, and for 2 the invoke
     * argument. For job 2, create assigns the value after construction, so the field cannot be
     * final.
     */
    public Object content;

    public VaultMaintenanceTask(int arity, Continuation continuation) {
        super(arity, continuation);
        // This constructor serves only job 2, whose content is set later in create.
        this.id = 2;
    }

    /**
     * Always gives SuspendLambda arity 2 and stores content untyped. The casts in create and
     * invokeSuspend enforce its type and fail with ClassCastException on a mismatch.
     */
    public VaultMaintenanceTask(Object content, Continuation continuation, int id) {
        super(2, continuation);
        this.id = id;
        this.content = content;
    }

    /**
     * Id 0 discards the body's result and returns Unit; ids 1 and 2 return it, either the vault
     * key bytes or a Boolean.
     */
    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.id) {
            case 0: {
                VaultMaintenanceTask vaultMaintenanceTask = (VaultMaintenanceTask) create(obj, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                vaultMaintenanceTask.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                return ((VaultMaintenanceTask) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((VaultMaintenanceTask) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    /**
     * Ids 0 and 1 carry this instance's content into the fresh one and ignore obj. Id 2 takes obj
     * as its content, so the job-2 lambda tests whatever value it is invoked with.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.id) {
            case 0:
                return new VaultMaintenanceTask((DiagnosticSink) this.content, continuation, 0);
            case 1:
                return new VaultMaintenanceTask((Boolean) this.content, continuation, 1);
            default: {
                VaultMaintenanceTask vaultMaintenanceTask = new VaultMaintenanceTask(2, continuation);
                vaultMaintenanceTask.content = obj;
                return vaultMaintenanceTask;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.id) {
                case 0: {
                    ResultKt.throwOnFailure(obj);
                    DiagnosticSink diagnosticSink = (DiagnosticSink) this.content;
                    File[] files = null;
                    try {
                        // logDirSupplier is invoked on each run, so the directory is resolved
                        // afresh. listFiles gives null for a missing or unreadable directory,
                        // which skips pruning.
                        File[] listFiles = ((File) diagnosticSink.logDirSupplier.invoke()).listFiles();
                        if (listFiles != null) {
                            // files stays null at 500 entries or fewer, so, for example, 480 files
                            // leave the directory untouched.
                            if (listFiles.length > 500) {
                                files = listFiles;
                            }
                            // Prune the directory down to 500 files.
                            if (files != null) {
                                FileAgeComparator fileAgeComparator = new FileAgeComparator(4);
                                Object[] sortedFiles;
                                if (files.length == 0) {
                                    sortedFiles = files;
                                } else {
                                    sortedFiles = Arrays.copyOf(files, files.length);
                                    if (sortedFiles.length > 1) {
                                        Arrays.sort(sortedFiles, fileAgeComparator);
                                    }
                                }
                                List sortedList = ArraysKt.asList(sortedFiles);
                                // Worked example: 523 files gives take(23), which deletes the
                                // first 23 sorted files and leaves 500. delete results are
                                // ignored, so a file that cannot be removed simply stays.
                                Iterator it = CollectionsKt.take(sortedList, files.length - 500).iterator();
                                while (it.hasNext()) {
                                    ((File) it.next()).delete();
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // Any failure while listing, sorting or deleting is caught and dropped, so
                        // pruning never fails the job, which still returns Unit.
                        ResultKt.createFailure(th);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    ResultKt.throwOnFailure(obj);
                    ProfileVault profileVault = ProfileVault.INSTANCE;
                    Context context = AppContextProvider.get();
                    boolean requireExisting = (Boolean) this.content;
                    // The monitor serializes callers in this process. FileChannel.lock throws
                    // OverlappingFileLockException when two threads of one JVM lock the same file,
                    // so the file lock alone guards only against other processes.
                    synchronized (profileVault) {
                        // getNoBackupFilesDir keeps the vault files out of automatic backup.
                        File vaultDir = new File(context.getNoBackupFilesDir(), "profile-vault");
                        if (!vaultDir.isDirectory() && !vaultDir.mkdirs()) {
                            throw new IllegalStateException("VAULT_STORAGE_UNAVAILABLE");
                        }
                        RandomAccessFile lockFile = new RandomAccessFile(new File(vaultDir, "key.lock"), "rw");
                        byte[] vaultKey;
                        try {
                            FileLock lock = lockFile.getChannel().lock();
                            try {
                                AtomicFile wrappedFile = new AtomicFile(new File(vaultDir, "key.wrapped"));
                                // A leftover key.wrapped.bak also counts as an existing key, since
                                // AtomicFile restores the base file from that backup when it
                                // reads.
                                boolean wrappedExists = wrappedFile.getBaseFile().exists()
                                        || new File(vaultDir, "key.wrapped.bak").exists();
                                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                keyStore.load(null);
                                if (wrappedExists) {
                                    // A wrapped file cannot be decrypted without its Keystore key,
                                    // so the job fails as missing instead of generating a new wrap
                                    // key.
                                    if (!keyStore.containsAlias("Cecil.ProfileVault.Wrap.v1")) {
                                        throw new IllegalStateException("VAULT_KEY_MISSING");
                                    }
                                    // Sizes are bounded before readFully, so an oversized file is
                                    // rejected without being read into memory. File.length is 0
                                    // for an absent .bak, so that test only fires when a backup
                                    // exists.
                                    if (wrappedFile.getBaseFile().length() > 4096L
                                            || new File(vaultDir, "key.wrapped.bak").length() > 4096L) {
                                        throw new IllegalStateException("VAULT_KEY_CORRUPT");
                                    }
                                    // Layout: 4-byte header, 12-byte IV, then the encrypted 32-byte key with its tag.
                                    byte[] wrapped = wrappedFile.readFully();
                                    // Worked size: 4 + 12 + 32 + 16 = 64, so any other length, or
                                    // a header mismatch, is reported as corrupt.
                                    if (wrapped.length != 64 || !Arrays.equals(ArraysKt.copyOfRange(wrapped, 0, 4), ProfileVault.HEADER)) {
                                        throw new IllegalStateException("VAULT_KEY_CORRUPT");
                                    }
                                    Key storedKey = keyStore.getKey("Cecil.ProfileVault.Wrap.v1", null);
                                    SecretKey wrapKey;
                                    if (storedKey instanceof SecretKey) {
                                        wrapKey = (SecretKey) storedKey;
                                    } else {
                                        wrapKey = null;
                                    }
                                    if (wrapKey == null) {
                                        throw new IllegalStateException("VAULT_KEY_UNAVAILABLE");
                                    }
                                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                    // The 128-bit tag length matches the 16 tag bytes counted
                                    // above, and bytes 4 to 15 are the IV.
                                    cipher.init(Cipher.DECRYPT_MODE, wrapKey, new GCMParameterSpec(128, ArraysKt.copyOfRange(wrapped, 4, 16)));
                                    // The same AAD is added when wrapping below. A different AAD,
                                    // a wrong key or an altered byte makes doFinal throw
                                    // AEADBadTagException instead of returning data.
                                    cipher.updateAAD(ProfileVault.AAD);
                                    vaultKey = cipher.doFinal(ArraysKt.copyOfRange(wrapped, 16, wrapped.length));
                                    if (vaultKey.length != 32) {
                                        throw new IllegalStateException("VAULT_KEY_CORRUPT");
                                    }
                                } else {
                                    // With no stored key and requireExisting true, the job fails
                                    // rather than creating one, so callers that only read never
                                    // create a key.
                                    if (requireExisting) {
                                        throw new IllegalStateException("VAULT_KEY_MISSING");
                                    }
                                    SecretKey wrapKey;
                                    if (keyStore.containsAlias("Cecil.ProfileVault.Wrap.v1")) {
                                        Key storedKey = keyStore.getKey("Cecil.ProfileVault.Wrap.v1", null);
                                        if (storedKey instanceof SecretKey) {
                                            wrapKey = (SecretKey) storedKey;
                                        } else {
                                            wrapKey = null;
                                        }
                                        if (wrapKey == null) {
                                            throw new IllegalStateException("VAULT_KEY_UNAVAILABLE");
                                        }
                                    } else {
                                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                                        // Randomized encryption makes the keystore pick the IV, which
                                        // is why encryption reads the IV back from the cipher instead
                                        // of supplying one.
                                        keyGenerator.init(new KeyGenParameterSpec.Builder("Cecil.ProfileVault.Wrap.v1",
                                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(256).setBlockModes("GCM")
                                                .setEncryptionPaddings("NoPadding")
                                                .setRandomizedEncryptionRequired(true).build());
                                        wrapKey = keyGenerator.generateKey();
                                    }
                                    vaultKey = new byte[32];
                                    new SecureRandom().nextBytes(vaultKey);
                                    try {
                                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                        cipher.init(Cipher.ENCRYPT_MODE, wrapKey);
                                        // Requiring a 12-byte IV keeps the file layout fixed, so
                                        // the reader's IV slice from 4 to 16 and its 64-byte
                                        // length check hold.
                                        if (cipher.getIV().length != 12) {
                                            throw new IllegalStateException("VAULT_PROTECTION_FAILED");
                                        }
                                        cipher.updateAAD(ProfileVault.AAD);
                                        byte[] header = ProfileVault.HEADER;
                                        byte[] iv = cipher.getIV();
                                        int ivLength = iv.length;
                                        byte[] prefix = Arrays.copyOf(header, 4 + ivLength);
                                        System.arraycopy(iv, 0, prefix, 4, ivLength);
                                        // doFinal returns the ciphertext with the 16-byte tag
                                        // appended, 48 bytes for the 32-byte key, which makes the
                                        // 64-byte file the reader expects.
                                        byte[] encrypted = cipher.doFinal(vaultKey);
                                        int prefixLength = prefix.length;
                                        int encryptedLength = encrypted.length;
                                        byte[] wrapped = Arrays.copyOf(prefix, prefixLength + encryptedLength);
                                        System.arraycopy(encrypted, 0, wrapped, prefixLength, encryptedLength);
                                        // The fd sync flushes the bytes before finishWrite commits
                                        // them. On any exception, failWrite abandons the write and
                                        // keeps the previous contents before the exception is
                                        // rethrown.
                                        FileOutputStream stream = wrappedFile.startWrite();
                                        try {
                                            stream.write(wrapped);
                                            stream.getFD().sync();
                                            wrappedFile.finishWrite(stream);
                                        } catch (Exception e) {
                                            wrappedFile.failWrite(stream);
                                            throw e;
                                        }
                                        // Reading the committed file back and comparing it
                                        // confirms the stored bytes before the key is returned; a
                                        // mismatch fails as storage unavailable.
                                        if (!Arrays.equals(wrappedFile.readFully(), wrapped)) {
                                            throw new IllegalStateException("VAULT_STORAGE_UNAVAILABLE");
                                        }
                                    } catch (Exception e) {
                                        // On any failure the in-memory key is zeroed before
                                        // rethrowing, so a key that was never stored does not stay
                                        // in the array.
                                        Arrays.fill(vaultKey, 0, 32, (byte) 0);
                                        throw e;
                                    }
                                }
                            } catch (Throwable th) {
                                // closeFinally releases the lock and attaches any release error as
                                // a suppressed exception to the original throwable; the file below
                                // is handled the same way.
                                AutoCloseableKt.closeFinally(lock, th);
                                throw th;
                            }
                            AutoCloseableKt.closeFinally(lock, null);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(lockFile, th);
                            throw th;
                        }
                        lockFile.close();
                        return vaultKey;
                    }
                }
                default: {
                    ResultKt.throwOnFailure(obj);
                    // Returns true for any value that is not a VpnServiceMarker, including null,
                    // because instanceof is false for null.
                    return !((VpnTaskState) this.content instanceof VpnServiceMarker);
                }
            }
        } catch (Throwable th) {
            // Checked exceptions, such as keystore and I/O errors, pass through unchanged even
            // though invokeSuspend declares none.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to the type parameter is unchecked after erasure, so the original throwable is
     * thrown as is. The RuntimeException return type only lets callers write throw
     * sneakyThrow(th), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
