/*
 * The private constructor makes INSTANCE the only object, so all code locking on it shares one
 * monitor; HEADER and AAD are fixed byte arrays built once when the class loads.
 */
package app.support;

import java.nio.charset.StandardCharsets;

/**
 * The profile vault's lock object and the constants of its wrapped key file. Changing HEADER or AAD
 * makes every stored key unreadable.
 */
public final class ProfileVault {
    public static final ProfileVault INSTANCE = new ProfileVault();
    public static final byte[] HEADER = {'P', 'V', 'K', 1};
    public static final byte[] AAD = "profile-vault/key.wrapped/v1".getBytes(StandardCharsets.UTF_8);

    private ProfileVault() {
    }
}
