package com.lanretix.android.lola.client.oidc;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import errors.OidcErrors;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sdk.OidcApi;
import util.AppLog;
import util.StringUtils;

/**
 * The token side of the OIDC client (LOLa): exchanges the authorization code of the last redirect
 * for tokens at {issuer}/token, refreshes them there, and revokes them at {issuer}/revoke. The
 * issuer, the redirect URI and the client id come from configure; the tokens are kept in memory
 * for the session.
 */
public final class AppVerifier {

    /**
     * The answer of a token call: its code, a detail text for a failure, and the tokens on success.
     */
    public static final class Session {
        public final OidcErrors errors;
        public final String detail;
        public final Outcome outcome;

        Session(OidcErrors errors, String detail, Outcome outcome) {
            this.errors = errors;
            this.detail = detail;
            this.outcome = outcome;
        }
    }

    /**
     * The tokens of a successful token call; expiresIn is in seconds.
     */
    public static final class Outcome {
        public final String accessToken;
        public final String idToken;
        public final String refreshToken;
        public final long expiresIn;
        public final String scope;

        Outcome(String accessToken, String idToken, String refreshToken, long expiresIn, String scope) {
            this.accessToken = accessToken;
            this.idToken = idToken;
            this.refreshToken = refreshToken;
            this.expiresIn = expiresIn;
            this.scope = scope;
        }
    }

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private Context context;
    private String issuer;
    private String redirectUri;
    private String clientId;

    private Outcome current;
    private long expiresAt;

    private AppVerifier() {
    }

    public static AppVerifier create() {
        return new AppVerifier();
    }

    /**
     * Sets where the client signs in: redirectUri is the URI the authorization server sends the
     * browser back to, issuer the base URL of the server.
     */
    public synchronized OidcErrors configure(Context context, String redirectUri, String issuer, String clientId) {
        if (context == null || !StringUtils.isNotEmpty(redirectUri) || !StringUtils.isNotEmpty(issuer)
                || !StringUtils.isNotEmpty(clientId)) {
            return OidcErrors.INVALID_PARAM;
        }
        this.context = context;
        this.redirectUri = redirectUri;
        this.issuer = OidcManager.trimSlash(issuer);
        this.clientId = clientId;
        OidcManager.getInstance().configure(this.issuer, redirectUri);
        return OidcErrors.VALID;
    }

    public synchronized boolean isReady() {
        return issuer != null && clientId != null;
    }

    /**
     * Exchanges the code of the redirect held by OidcManager for tokens.
     */
    public Session startSession() {
        OidcParam param = OidcManager.getInstance().getOidcParam();
        Uri response = param != null ? param.authorizationResponse : null;
        String code = response != null ? response.getQueryParameter("code") : null;
        if (!isReady()) {
            return new Session(OidcErrors.NOT_CONFIGURED, null, null);
        }
        if (code == null) {
            return new Session(OidcErrors.INVALID_PARAM, "no authorization code", null);
        }
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", redirectUri)
                .add("client_id", clientId)
                .build();
        return requestToken(body);
    }

    /**
     * Gets new tokens with the refresh token of the session.
     */
    public Session refreshSession() {
        Outcome outcome = current;
        if (!isReady()) {
            return new Session(OidcErrors.NOT_CONFIGURED, null, null);
        }
        if (outcome == null || !StringUtils.isNotEmpty(outcome.refreshToken)) {
            return new Session(OidcErrors.NO_SESSION, "no refresh token", null);
        }
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", outcome.refreshToken)
                .add("client_id", clientId)
                .build();
        return requestToken(body);
    }

    /**
     * Revokes the tokens of the session at the server (token may name another token) and forgets
     * them; the session ends even when the server can't be reached.
     */
    public OidcErrors revokeSession(String token) {
        Outcome outcome = current;
        synchronized (this) {
            current = null;
            expiresAt = 0;
        }
        String revoked = StringUtils.isNotEmpty(token) ? token : outcome != null ? outcome.refreshToken : null;
        if (!isReady()) {
            return OidcErrors.NOT_CONFIGURED;
        }
        if (revoked == null) {
            return OidcErrors.VALID;
        }
        Request request = new Request.Builder()
                .url(issuer + "/revoke")
                .post(new FormBody.Builder().add("token", revoked).add("client_id", clientId).build())
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            return response.isSuccessful() ? OidcErrors.VALID : OidcErrors.SERVER_ERROR;
        } catch (IOException e) {
            AppLog.warn("revoke: " + e.getMessage());
            return OidcErrors.NETWORK_ERROR;
        }
    }

    /**
     * Drops the tokens of the session without telling the server.
     */
    public synchronized OidcErrors abortSession() {
        current = null;
        expiresAt = 0;
        return OidcErrors.VALID;
    }

    public synchronized OidcApi.SessionResult getSessionState() {
        if (current == null) {
            return new OidcApi.SessionResult(null, OidcErrors.NO_SESSION.resultFor("09"));
        }
        return new OidcApi.SessionResult(
                new OidcApi.Session(current.idToken, current.scope, expiresAt),
                OidcErrors.VALID.resultFor("09"));
    }

    private Session requestToken(FormBody body) {
        Request request = new Request.Builder().url(issuer + "/token").post(body).build();
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (!response.isSuccessful() || json.has("error")) {
                return new Session(OidcErrors.AUTHORIZATION_ERROR,
                        json.optString("error", "http " + response.code()), null);
            }
            Outcome outcome = new Outcome(
                    json.optString("access_token", null),
                    json.optString("id_token", null),
                    json.optString("refresh_token", current != null ? current.refreshToken : null),
                    json.optLong("expires_in", 0),
                    json.optString("scope", null));
            if (outcome.accessToken == null) {
                return new Session(OidcErrors.SERVER_ERROR, "no access_token", null);
            }
            synchronized (this) {
                current = outcome;
                expiresAt = System.currentTimeMillis() + outcome.expiresIn * 1000;
            }
            return new Session(OidcErrors.SUCCESS, null, outcome);
        } catch (IOException e) {
            AppLog.warn("token: " + e.getMessage());
            return new Session(OidcErrors.NETWORK_ERROR, e.getMessage(), null);
        } catch (JSONException e) {
            return new Session(OidcErrors.SERVER_ERROR, e.getMessage(), null);
        }
    }
}
