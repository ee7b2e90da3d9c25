package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.net.Uri;

import errors.OidcErrors;

/**
 * The authorization in progress: the activity that started it, the values of its request and,
 * once the browser redirects back, the redirect URI with the authorization code.
 */
public class OidcParam {

    public Activity activity;
    public String clientId;
    public String redirectUri;
    public String scope;
    public String state;
    public String nonce;
    public String responseType;
    public String extraParams;
    public boolean autoLogin;
    public String cookies;

    /** The redirect URI received for this authorization, null until then. */
    public Uri authorizationResponse;

    /**
     * Values of an authorization request, copied from the app's OidcApi.AuthParams by
     * OidcParamsHelper.copyParamsTo.
     */
    public static class OidcParamConfig {
        public String clientId;
        public String extraParams;
        public String state;
        public String nonce;
        public String scope;
        public String responseType;
        public boolean autoLogin;
    }

    /**
     * An authorization URL to open, or the error met while building it. url and requestUrl are the
     * same URL.
     */
    public static class AuthUrl {
        public final OidcErrors error;
        public final String url;
        public final String requestUrl;

        public AuthUrl(OidcErrors error, String url) {
            this.error = error;
            this.url = url;
            this.requestUrl = url;
        }
    }
}
