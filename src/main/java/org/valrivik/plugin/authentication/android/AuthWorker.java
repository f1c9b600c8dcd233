/*
 * Registers, on creation, how each authentication service call class is executed. For every class,
 * bindCall receives a GenericInMemoryCache sized by MEMORY_CACHE_MAX_SIZE. Its factory lambda
 * turns a request object into an ObservableThriftCall, which wraps a supplier of a new client
 * call, the worker's context and thrift request info, and a predicate that marks a response
 * invalid. The user-attributes and biometric calls reject any status other than OK and also flag
 * BAD_CREDENTIALS through setCheckAuthError. The refresh-token, scope-session and destroy-session
 * calls never reject a response.
 */
package org.valrivik.plugin.authentication.android;

import android.os.Bundle;

import java.util.function.Function;

import org.valrivik.platform.android.cache.GenericInMemoryCache;
import org.valrivik.platform.android.core.ValriVikWorker;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.plugin.authentication.thrift.AuthStatusCode;
import org.valrivik.plugin.authentication.thrift.AuthenticationLoginRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationLogoutRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationScopeRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationServiceClient;
import org.valrivik.plugin.authentication.thrift.BiometricAuthResponse;
import org.valrivik.plugin.authentication.thrift.UserAttributesRequest;
import org.valrivik.plugin.authentication.thrift.UserAttributesResponse;

public class AuthWorker extends ValriVikWorker {

    /**
     * Size passed to each of the five in-memory caches, one per bound call class.
     */
    private final static int MEMORY_CACHE_MAX_SIZE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindCall(AuthenticationServiceClient.GetUserAttributesCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> {
                    // The supplier casts the request to UserAttributesRequest, so a request of
                    // another type fails with ClassCastException when the client call is built.
                    ObservableThriftCall call = new ObservableThriftCall<>(
                            getContext(),
                            () -> new AuthenticationServiceClient.GetUserAttributesCall((UserAttributesRequest) request, getDummyCallback()),
                            getThriftRequestInfo(),
                            response -> AuthStatusCode.OK != response.statusCode,
                            request
                    );
                    // The cast fixes the lambda's parameter type, because call is a raw
                    // ObservableThriftCall. BAD_CREDENTIALS is reported as an auth error, on top
                    // of being invalid under the predicate above.
                    call.setCheckAuthError((Function<UserAttributesResponse, Boolean>) response -> response.statusCode == AuthStatusCode.BAD_CREDENTIALS);
                    return call;
                }
        ));

        bindCall(AuthenticationServiceClient.GetRefreshTokenCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new AuthenticationServiceClient.GetRefreshTokenCall((AuthenticationLoginRequest) request, getDummyCallback()),
                        getThriftRequestInfo(),
                        response -> false, // never treated as an invalid response
                        request
                )
        ));

        bindCall(AuthenticationServiceClient.GetSessionForScopeCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new AuthenticationServiceClient.GetSessionForScopeCall((AuthenticationScopeRequest) request, getDummyCallback()),
                        getThriftRequestInfo(),
                        response -> false, // never treated as an invalid response
                        request
                )
        ));

        bindCall(AuthenticationServiceClient.PerformedBiometricAuthCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> {
                    // The biometric client call takes only the callback; the request object is
                    // passed only to ObservableThriftCall itself.
                    ObservableThriftCall call = new ObservableThriftCall<>(
                            getContext(),
                            () -> new AuthenticationServiceClient.PerformedBiometricAuthCall(getDummyCallback()),
                            getThriftRequestInfo(),
                            response -> AuthStatusCode.OK != response.statusCode,
                            request
                    );
                    call.setCheckAuthError((Function<BiometricAuthResponse, Boolean>) response -> response.statusCode == AuthStatusCode.BAD_CREDENTIALS);
                    return call;
                }
        ));

        // Any response to a destroy-session call is accepted, whatever its status.
        bindCall(AuthenticationServiceClient.DestroySessionCall.class, new GenericInMemoryCache<>(
                MEMORY_CACHE_MAX_SIZE,
                request -> new ObservableThriftCall<>(
                        getContext(),
                        () -> new AuthenticationServiceClient.DestroySessionCall((AuthenticationLogoutRequest) request, getDummyCallback()),
                        getThriftRequestInfo(),
                        response -> false,
                        request
                )
        ));
    }
}
