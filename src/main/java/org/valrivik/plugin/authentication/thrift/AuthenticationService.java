package org.valrivik.plugin.authentication.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

/**
 * Asynchronous API: each method returns at once and reports its result or failure only through the
 * callback.
 */
public interface AuthenticationService {
    /**
     * Gets a new refresh token that can be used to get scope-specific tokens.
     */
    void getRefreshToken(AuthenticationLoginRequest request, ServiceMethodCallback<AuthenticationLoginResponse> callback);

    /**
     * Gets a new session Id for a specific scope.
     */
    void getSessionForScope(AuthenticationScopeRequest request, ServiceMethodCallback<AuthenticationScopeResponse> callback);

    /**
     * Destroys the session.
     */
    void destroySession(AuthenticationLogoutRequest request, ServiceMethodCallback<AuthenticationLogoutResponse> callback);

    /**
     * Fetches user attributes for the given request.
     */
    void getUserAttributes(UserAttributesRequest request, ServiceMethodCallback<UserAttributesResponse> callback);

    /**
     * Indicates to the authentication service that a biometric authentication
     * was performed locally on the phone.
     */
    void performedBiometricAuth(ServiceMethodCallback<BiometricAuthResponse> callback);
}
