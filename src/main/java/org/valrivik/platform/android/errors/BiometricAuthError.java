package org.valrivik.platform.android.errors;

/**
 * The request needs the user to confirm with biometrics or the screen lock. reason is shown to
 * the user. Unchecked, like SecondFactorNeededError.
 */
public class BiometricAuthError extends RuntimeException {
    public final String reason;

    public BiometricAuthError(String reason) {
        super("Biometric authentication needed: " + reason);
        this.reason = reason;
    }
}
