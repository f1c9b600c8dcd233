package org.valrivik.platform.android.errors;

/**
 * Silent authentication needs a second factor from the user. Unchecked, so it passes the cache
 * fallback of the IOException paths and reaches RequestObserver.onError as is.
 */
public class SecondFactorNeededError extends RuntimeException {
    public SecondFactorNeededError() {
        super("Second factor needed");
    }
}
