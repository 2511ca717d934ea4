/*
 * Reads the package's signing info, hashes the first signer's encoded certificate with SHA-256 and
 * turns the 32 digest bytes into 64 hex characters.
 */
package security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import kotlin.jvm.functions.Function0;

/** Probe 2, the only one: lower-case hex SHA-256 of the app's first current signing certificate. */
public final class SignatureProbe implements Function0 {
    public final int id;
    private final Context context;

    public SignatureProbe(int id, Context context) {
        this.id = id;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        try {
            Signature[] signers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo.getApkContentsSigners();
            // With no certificate, signers[0] throws and the caller records null.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a Byte as two lower-case digits and a negative one in its unsigned
                // form, so (byte) -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every failure, the empty-signer case included, leaves as an IllegalStateException
            // that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}
