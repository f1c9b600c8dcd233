/*
 * Adds two raw-request hooks to RequestInfo: a call preprocessor, null by default, and an extra
 * auth-error test, false by default.
 */
package org.valrivik.platform.android.io;

import androidx.annotation.Nullable;

import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;

public abstract class RawRequestInfo extends RequestInfo {
    public @Nullable Consumer<Call> callPreprocessor() {
        return null;
    }
    public boolean checkAuthError(Response response) {
        return false;
    }
}
