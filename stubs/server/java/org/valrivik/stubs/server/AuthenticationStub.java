package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.valrivik.plugin.authentication.thrift.AuthStatusCode;
import org.valrivik.plugin.authentication.thrift.AuthenticationLoginRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationLoginResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationLogoutRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationLogoutResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationScopeRequest;
import org.valrivik.plugin.authentication.thrift.AuthenticationScopeResponse;
import org.valrivik.plugin.authentication.thrift.AuthenticationUserAttribute;
import org.valrivik.plugin.authentication.thrift.BiometricAuthResponse;
import org.valrivik.plugin.authentication.thrift.UserAttributesRequest;
import org.valrivik.plugin.authentication.thrift.UserAttributesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain sign-in stand-in (the real sign-in is not rebuilt). It accepts the accounts listed in
 * authentication.accounts of the data file ({"username", "password", optional "secondFactor" code,
 * "attributes": {name: value}}), issues refresh tokens and session ids, opens sessions from refresh
 * tokens, ends them on logout, and serves the web login page and the institution logo. An account
 * may also list "secondFactorScopes" (opening a session for one of them needs the code too) and
 * give a "biometricReason" (its attributes are only shown once the session was confirmed on the
 * device, after a 401 carrying that reason in X-PC-AUTH-REASON).
 */
public class AuthenticationStub extends PluginService {
    /** Sessions the user confirmed on the device (performedBiometricAuth). */
    private final Set<String> confirmedSessions = new HashSet<>();

    public AuthenticationStub() {
        super("authentication");
        method("getRefreshToken", AuthenticationLoginRequest.ADAPTER, AuthenticationLoginResponse.ADAPTER, this::getRefreshToken);
        method("getSessionForScope", AuthenticationScopeRequest.ADAPTER, AuthenticationScopeResponse.ADAPTER, this::getSessionForScope);
        method("destroySession", AuthenticationLogoutRequest.ADAPTER, AuthenticationLogoutResponse.ADAPTER, this::destroySession);
        method("getUserAttributes", UserAttributesRequest.ADAPTER, UserAttributesResponse.ADAPTER, this::getUserAttributes);
        method("performedBiometricAuth", null, BiometricAuthResponse.ADAPTER, this::performedBiometricAuth);
    }

    /** OK with a new refresh token and session; BAD_CREDENTIALS; or SECOND_FACTOR_REQUIRED while the account's code is not given. */
    private AuthenticationLoginResponse getRefreshToken(Exchange ex, AuthenticationLoginRequest request) {
        AuthStatusCode status = check(ex.store, request.username, request.password, request.secondFactor);
        AuthenticationLoginResponse.Builder response = new AuthenticationLoginResponse.Builder().statusCode(status);
        if (status == AuthStatusCode.OK) {
            String refreshToken = ex.store.newRefreshToken(request.username);
            response.refreshToken(refreshToken).sessionId(ex.store.newSession(refreshToken));
        }
        return response.build();
    }

    /**
     * A new session for a valid refresh token, else BAD_CREDENTIALS; SECOND_FACTOR_REQUIRED for a
     * scope of the account's secondFactorScopes while its code is not given.
     */
    private AuthenticationScopeResponse getSessionForScope(Exchange ex, AuthenticationScopeRequest request) {
        JsonObject account = ex.store.account(ex.store.userForRefreshToken(request.refreshToken));
        if (account == null) {
            return new AuthenticationScopeResponse.Builder().statusCode(AuthStatusCode.BAD_CREDENTIALS).build();
        }
        String code = str(account, "secondFactor");
        if (code != null && !code.equals(request.secondFactor) && account.has("secondFactorScopes")
                && account.getAsJsonArray("secondFactorScopes").contains(new JsonPrimitive(request.scope))) {
            return new AuthenticationScopeResponse.Builder().statusCode(AuthStatusCode.SECOND_FACTOR_REQUIRED).build();
        }
        String session = ex.store.newSession(request.refreshToken);
        return new AuthenticationScopeResponse.Builder()
                .statusCode(AuthStatusCode.OK)
                .sessionId(session)
                .refreshToken(request.refreshToken)
                .build();
    }

    private AuthenticationLogoutResponse destroySession(Exchange ex, AuthenticationLogoutRequest request) {
        boolean signedOut = request.code != null && ex.store.signOut(request.code);
        return new AuthenticationLogoutResponse.Builder()
                .status(signedOut ? AuthStatusCode.OK : AuthStatusCode.BAD_CREDENTIALS)
                .build();
    }

    /** OK for a valid session, which counts as confirmed from then on; else BAD_CREDENTIALS. */
    private BiometricAuthResponse performedBiometricAuth(Exchange ex, Object none) {
        if (ex.username() == null) {
            return new BiometricAuthResponse.Builder().statusCode(AuthStatusCode.BAD_CREDENTIALS).build();
        }
        confirmedSessions.add(ex.header("X-PC-AUTH-PCSESSID"));
        return new BiometricAuthResponse.Builder().statusCode(AuthStatusCode.OK).build();
    }

    /**
     * The session's user's attributes in the order asked ("" where the account has none), plus
     * the others as name/value pairs when asked for; BAD_CREDENTIALS without a valid session; 401
     * with the account's biometricReason while the session is not confirmed.
     */
    private UserAttributesResponse getUserAttributes(Exchange ex, UserAttributesRequest request) {
        JsonObject account = ex.store.account(ex.username());
        if (account == null) {
            return new UserAttributesResponse.Builder().statusCode(AuthStatusCode.BAD_CREDENTIALS).build();
        }
        String reason = str(account, "biometricReason");
        if (reason != null && !confirmedSessions.contains(ex.header("X-PC-AUTH-PCSESSID"))) {
            throw new HttpError(Reply.status(401).header("X-PC-AUTH-REASON", reason).header("X-PC-AUTH-SCOPE", pluginId()));
        }
        JsonObject attributes = account.has("attributes") ? account.getAsJsonObject("attributes") : new JsonObject();
        List<String> values = new ArrayList<>();
        for (String name : request.attributeNames) {
            values.add(str(attributes, name, ""));
        }
        List<AuthenticationUserAttribute> additional = null;
        if (Boolean.TRUE.equals(request.requestAdditionalAttributes)) {
            additional = new ArrayList<>();
            for (Map.Entry<String, JsonElement> a : attributes.entrySet()) {
                if (!request.attributeNames.contains(a.getKey())) {
                    additional.add(new AuthenticationUserAttribute.Builder().name(a.getKey()).value(a.getValue().getAsString()).build());
                }
            }
        }
        return new UserAttributesResponse.Builder()
                .statusCode(AuthStatusCode.OK)
                .userAttributes(values)
                .additionalAttributes(additional)
                .build();
    }

    /**
     * Web login (WebLoginFragment, ExternalLoginFragment): action=start_authentication shows a
     * form; its POST (action=web_login) ends at <scheme>://authentication.plugin.valrivik.org/callback
     * with ?code=<refresh token>, or ?error=access_denied when cancelled. Also get_institution_logo.
     */
    @Override
    public Reply raw(Exchange ex) throws IOException {
        String callback = SCHEME + "://authentication.plugin.valrivik.org/callback";
        switch (String.valueOf(ex.param("action"))) {
            case "start_authentication":
                return loginPage(null);
            case "web_login": {
                String username = ex.param("username");
                if (ex.param("cancel") != null) {
                    return Reply.redirect(callback + "?error=access_denied");
                }
                AuthStatusCode status = check(ex.store, username, ex.param("password"), ex.param("second_factor"));
                if (status == AuthStatusCode.OK) {
                    return Reply.redirect(callback + "?code=" + encode(ex.store.newRefreshToken(username)));
                }
                return loginPage(status == AuthStatusCode.BAD_CREDENTIALS ? "Wrong user name or password" : "Second factor code required");
            }
            case "get_institution_logo":
                return Reply.file(ex.store.file(str(ex.store.section(pluginId()), "institutionLogo")));
            default:
                return Reply.notFound();
        }
    }

    private static AuthStatusCode check(Store store, String username, String password, String secondFactor) {
        JsonObject account = store.account(username);
        if (account == null || password == null || !password.equals(str(account, "password"))) {
            return AuthStatusCode.BAD_CREDENTIALS;
        }
        String code = str(account, "secondFactor");
        if (code != null && !code.equals(secondFactor)) {
            return AuthStatusCode.SECOND_FACTOR_REQUIRED;
        }
        return AuthStatusCode.OK;
    }

    private static Reply loginPage(String error) {
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><body>"
                + (error != null ? "<p>" + error + "</p>" : "")
                + "<form method=\"post\" action=\"?action=web_login\">"
                + "<input name=\"username\" placeholder=\"User name\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<input name=\"second_factor\" placeholder=\"Code (if asked)\">"
                + "<button type=\"submit\">Log in</button><button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button>"
                + "</form></body></html>");
    }
}
