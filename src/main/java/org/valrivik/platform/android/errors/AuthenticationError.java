package org.valrivik.platform.android.errors;

import java.io.IOException;

/**
 * The server answered that the user must authenticate (HTTP 401, or a call's own auth check),
 * and silent re-authentication did not help. An IOException so OkHttp interceptors can throw it.
 */
public class AuthenticationError extends IOException {
    public AuthenticationError() {
        super("Authentication needed");
    }
}
