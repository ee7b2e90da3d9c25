package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import errors.OidcErrors;
import util.AppLog;
import util.StringUtils;

/**
 * The authorization flow of the OIDC client (LOLa): it opens the authorization endpoint of the
 * configured issuer in Chrome's Custom Tabs (OidcCustomTabsActivity) or, without Chrome, in a
 * WebView (OidcWebViewActivity), and hands the redirect back to the caller's AuthCallback.
 * The state of the flow is read and changed under stateLock; the prepared flag under networkLock.
 */
public final class OidcManager {

    public enum AuthenticationState {
        NOT_EXECUTING,
        BEFORE_DISPLAYING_BROWSER,
        AFTER_DISPLAYING_BROWSER,
        DISPLAYING_BROWSER_CUSTOMTABS,
        DISPLAYING_BROWSER_WEBVIEW,
        CANCELING
    }

    /**
     * Whether OidcCustomTabsActivity has been resumed once since the tab was opened; a second
     * resume means the user came back without a redirect.
     */
    public enum PendingState {
        INIT,
        WAIT_CANCEL
    }

    public interface AuthCallback {
        void onFailure(AuthResult authResult);

        void onSuccess(Uri uri);
    }

    /**
     * Told when the browser page comes to the front or leaves it.
     */
    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

    /**
     * A failed authorization: the code and, when the server refused it, its error and
     * error_description.
     */
    public static final class AuthResult {
        public final OidcErrors code;
        public final String error;
        public final String errorDescription;

        public AuthResult(OidcErrors code, String error, String errorDescription) {
            this.code = code;
            this.error = error;
            this.errorDescription = errorDescription;
        }
    }

    /** Query parameter by which the server asks to send the request again. */
    public static final String RETRY_PARAMETER = "retry";

    public static final String EXTRA_AUTHENTICATION_URL = "com.lanretix.android.lola.oidcAuthenticationUrl";
    public static final String EXTRA_CUSTOM_TABS_FINISH = "com.lanretix.android.lola.oidcCustomTabsFinish";
    public static final String EXTRA_WEBVIEW_START_URL = "com.lanretix.android.lola.oidcWebViewStartUrl";
    public static final String EXTRA_WEBVIEW_REDIRECT_URL = "com.lanretix.android.lola.oidcWebViewRedirectUrl";

    private static final OidcManager INSTANCE = new OidcManager();

    public final Object stateLock = new Object();
    public final Object networkLock = new Object();

    private AuthenticationState authenticationState = AuthenticationState.NOT_EXECUTING;
    private PendingState pendingState = PendingState.INIT;
    private boolean prepared;
    private OidcParam oidcParam;
    private AuthCallback authCallback;
    private ForegroundListener foregroundListener;

    /** Set by AppVerifier.configure: the issuer (authorization server) and the redirect URI. */
    private String issuer;
    private String redirectUri;

    private OidcManager() {
    }

    public static OidcManager getInstance() {
        return INSTANCE;
    }

    //region state

    public AuthenticationState getAuthenticationState() {
        return authenticationState;
    }

    public void setAuthenticationState(AuthenticationState authenticationState) {
        AppLog.debug("AuthenticationState " + this.authenticationState + " -> " + authenticationState);
        this.authenticationState = authenticationState;
    }

    public PendingState getPendingState() {
        return pendingState;
    }

    public void setPendingState(PendingState pendingState) {
        this.pendingState = pendingState;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public OidcParam getOidcParam() {
        return oidcParam;
    }

    public void releaseOidcParam() {
        oidcParam = null;
    }

    void configure(String issuer, String redirectUri) {
        this.issuer = issuer;
        this.redirectUri = redirectUri;
    }

    String getIssuer() {
        return issuer;
    }

    String getRedirectUri() {
        return redirectUri;
    }

    public boolean hasForegroundListener() {
        return foregroundListener != null;
    }

    //endregion

    //region flow

    /**
     * Opens the authorization page for config. The result comes to callback: the redirect URI on
     * success, an AuthResult otherwise. listener (may be null) hears when the page comes to the
     * front or leaves it.
     */
    public void start(Activity activity, String cookies, OidcParam.OidcParamConfig config,
                      AuthCallback callback, ForegroundListener listener) {
        AppLog.enter("");
        authCallback = callback;
        foregroundListener = listener;

        OidcParam param = new OidcParam();
        param.activity = activity;
        param.cookies = cookies;
        param.redirectUri = redirectUri;
        param.clientId = config != null ? config.clientId : null;
        param.scope = config != null ? config.scope : null;
        param.state = config != null ? config.state : null;
        param.nonce = config != null ? config.nonce : null;
        param.responseType = config != null && StringUtils.isNotEmpty(config.responseType) ? config.responseType : "code";
        param.extraParams = config != null ? config.extraParams : null;
        param.autoLogin = config == null || config.autoLogin;
        oidcParam = param;

        if (activity == null || !StringUtils.isNotEmpty(issuer) || !StringUtils.isNotEmpty(param.clientId)
                || !StringUtils.isNotEmpty(param.redirectUri) || !StringUtils.isNotEmpty(param.scope)) {
            AppLog.exit("invalid parameter");
            notifyFailure(OidcErrors.INVALID_PARAM, null, null);
            return;
        }
        String url = buildAuthorizationUrl(param, false);
        synchronized (stateLock) {
            if (AuthenticationState.CANCELING == authenticationState) {
                AppLog.exit("canceling");
                notifyFailure(OidcErrors.CANCELED, null, null);
                return;
            }
            pendingState = PendingState.INIT;
            if (ChromeChecker.isChromeInstalled(activity)) {
                authenticationState = AuthenticationState.DISPLAYING_BROWSER_CUSTOMTABS;
                Intent intent = new Intent(activity, OidcCustomTabsActivity.class);
                intent.putExtra(EXTRA_AUTHENTICATION_URL, url);
                activity.startActivity(intent);
            } else {
                authenticationState = AuthenticationState.DISPLAYING_BROWSER_WEBVIEW;
                Intent intent = new Intent(activity, OidcWebViewActivity.class);
                intent.putExtra(EXTRA_WEBVIEW_START_URL, url);
                intent.putExtra(EXTRA_WEBVIEW_REDIRECT_URL, param.redirectUri);
                activity.startActivity(intent);
            }
        }
        AppLog.exit(url);
    }

    /**
     * {issuer}/authorize with the OIDC parameters of param; a retry asks the server to show the
     * login again (prompt=login).
     */
    String buildAuthorizationUrl(OidcParam param, boolean retry) {
        Uri.Builder builder = Uri.parse(trimSlash(issuer) + "/authorize").buildUpon()
                .appendQueryParameter("response_type", param.responseType)
                .appendQueryParameter("client_id", param.clientId)
                .appendQueryParameter("redirect_uri", param.redirectUri)
                .appendQueryParameter("scope", param.scope);
        if (StringUtils.isNotEmpty(param.state)) {
            builder.appendQueryParameter("state", param.state);
        }
        if (StringUtils.isNotEmpty(param.nonce)) {
            builder.appendQueryParameter("nonce", param.nonce);
        }
        if (StringUtils.isNotEmpty(param.extraParams)) {
            builder.appendQueryParameter("extra", param.extraParams);
        }
        if (retry || !param.autoLogin) {
            builder.appendQueryParameter("prompt", "login");
        }
        return builder.build().toString();
    }

    static String trimSlash(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * True when the redirect asks for the request to be sent again (retry=1).
     */
    public boolean isRetryRequired(Uri uri) {
        return uri != null && uri.getQueryParameter(RETRY_PARAMETER) != null;
    }

    /**
     * The authorization URL to send again after a retry redirect.
     */
    public OidcParam.AuthUrl buildRequestUrl(Uri uri) {
        OidcParam param = oidcParam;
        if (param == null || !StringUtils.isNotEmpty(issuer)) {
            return new OidcParam.AuthUrl(OidcErrors.RETRY_FAILED, null);
        }
        return new OidcParam.AuthUrl(OidcErrors.RETRY_URL_READY, buildAuthorizationUrl(param, true));
    }

    /**
     * The redirect of the authorization: an error parameter, a missing code or a foreign state
     * ends the flow with AUTHORIZATION_ERROR; otherwise the caller gets the URI.
     */
    public void handleRedirect(Uri uri) {
        AppLog.enter(String.valueOf(uri));
        OidcParam param = oidcParam;
        if (uri == null) {
            notifyFailure(OidcErrors.CANCELED, null, null);
        } else if (uri.getQueryParameter("error") != null) {
            notifyFailure(OidcErrors.AUTHORIZATION_ERROR, uri.getQueryParameter("error"),
                    uri.getQueryParameter("error_description"));
        } else if (param == null) {
            notifyFailure(OidcErrors.NOT_EXECUTING, null, null);
        } else if (StringUtils.isNotEmpty(param.state) && !param.state.equals(uri.getQueryParameter("state"))) {
            notifyFailure(OidcErrors.AUTHORIZATION_ERROR, "invalid_state", "state does not match");
        } else if (uri.getQueryParameter("code") == null) {
            notifyFailure(OidcErrors.AUTHORIZATION_ERROR, "invalid_response", "no code");
        } else {
            param.authorizationResponse = uri;
            AuthCallback callback = authCallback;
            authCallback = null;
            if (callback != null) {
                callback.onSuccess(uri);
            }
        }
        AppLog.exit("");
    }

    public void onForegroundChanged(boolean foreground) {
        synchronized (stateLock) {
            if (foreground && AuthenticationState.BEFORE_DISPLAYING_BROWSER == authenticationState) {
                authenticationState = AuthenticationState.AFTER_DISPLAYING_BROWSER;
            }
        }
        ForegroundListener listener = foregroundListener;
        if (listener != null) {
            listener.onForegroundChanged(foreground);
        }
    }

    public void onUserCancel() {
        notifyFailure(OidcErrors.CANCELED, null, null);
    }

    public void failCustomTabsLaunch() {
        notifyFailure(OidcErrors.BROWSER_LAUNCH_FAILED, null, null);
    }

    public void failForegroundConfig() {
        notifyFailure(OidcErrors.BROWSER_LAUNCH_FAILED, null, null);
    }

    public void failWebViewLaunch() {
        notifyFailure(OidcErrors.WEBVIEW_LAUNCH_FAILED, null, null);
    }

    public void retryFailed(OidcErrors error) {
        notifyFailure(error != null ? error : OidcErrors.RETRY_FAILED, null, null);
    }

    /**
     * Brings the running OidcCustomTabsActivity back with the finish extra, which ends the tab.
     */
    public void finishCustomTabs() {
        OidcParam param = oidcParam;
        if (param == null || param.activity == null) {
            AppLog.warn("finishCustomTabs: no activity");
            return;
        }
        Intent intent = new Intent(param.activity, OidcCustomTabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CUSTOM_TABS_FINISH, true);
        param.activity.startActivity(intent);
    }

    /**
     * Sends a new intent to the running OidcWebViewActivity, which it takes as a cancel.
     */
    public void launchWebView() {
        OidcParam param = oidcParam;
        if (param == null || param.activity == null) {
            AppLog.warn("launchWebView: no activity");
            return;
        }
        Intent intent = new Intent(param.activity, OidcWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        param.activity.startActivity(intent);
    }

    private void notifyFailure(OidcErrors code, String error, String errorDescription) {
        AppLog.info("authorization failed: " + code + " " + error);
        AuthCallback callback = authCallback;
        authCallback = null;
        if (callback != null) {
            callback.onFailure(new AuthResult(code, error, errorDescription));
        }
    }

    //endregion
}
