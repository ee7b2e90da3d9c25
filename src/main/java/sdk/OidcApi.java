package sdk;

import android.net.Uri;

/**
 * Public types of the OIDC client (LOLa): the parameters the app passes, the results and the
 * listeners that receive them on the main thread.
 */
public final class OidcApi {

    private OidcApi() {
    }

    /**
     * Parameters of an authorization request as the app gives them.
     */
    public static class AuthParams {
        public String clientId;
        public String extraParams;
        public String state;
        public String nonce;
        public String scope;
        public String responseType;
        public boolean autoLogin = true;
    }

    /**
     * Options of a token request; the authorization itself is held by OidcManager.
     */
    public static class RequestParams {
    }

    /**
     * The answer of a call: its code (OidcErrors), the number of the call (mode) and, for an
     * authorization error, what the server said.
     */
    public static final class Result {
        private final int code;
        private final String mode;
        private final String message;
        private final String error;
        private final String errorDescription;

        public Result(int code, String mode, String message, String error, String errorDescription) {
            this.code = code;
            this.mode = mode;
            this.message = message;
            this.error = error;
            this.errorDescription = errorDescription;
        }

        public int code() {
            return code;
        }

        public String mode() {
            return mode;
        }

        public String message() {
            return message;
        }

        public String error() {
            return error;
        }

        public String errorDescription() {
            return errorDescription;
        }

        @Override
        public String toString() {
            return "Result(code=" + code + ", mode=" + mode + ", message=" + message
                    + ", error=" + error + ")";
        }
    }

    /**
     * The state of the token session: the session (null when there is none) and the result of the
     * call.
     */
    public static final class SessionResult {
        public final Session session;
        public final Result result;

        public SessionResult(Session session, Result result) {
            this.session = session;
            this.result = result;
        }
    }

    /**
     * What is known of the signed-in session.
     */
    public static final class Session {
        public final String idToken;
        public final String scope;
        public final long expiresAt;

        public Session(String idToken, String scope, long expiresAt) {
            this.idToken = idToken;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }
    }

    public interface ResultListener {
        void onSuccess(String accessToken, String idToken, String refreshToken, long expiresIn, String scope);

        void onFailure(Result result);
    }

    public interface RedirectListener {
        void onSuccess(Uri uri);

        void onFailure(Result result);
    }

    /**
     * Told when the browser for the authorization has been opened.
     */
    public interface StartListener {
        void onStart();
    }
}
